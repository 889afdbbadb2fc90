/*
 * Points the shared LibHolder.targetClass slot at VoiceEngine during app init.
 */
package com.lorrazo.ba.lib_loader;

import com.lorrazo.voice.VoiceEngine;
import com.lorrazo.ba.util.LibHolder;

public class NettedVoiceLibLoader extends AppLibLoader {

	@Override
	public void onAppInit() {
		LibHolder.targetClass = VoiceEngine.class;
	}

}
