/*
 * Describes one handler of app URLs: isMyUrl picks the URLs it accepts and gotoUrl opens one
 * within a Context.
 */
package com.lorrazo.ba.ctact;

import android.content.Context;

/** A handler of one kind of app URL, registered with AppUrlManager.registerParser. */
public interface AppUrlParserIntf {
	String getParserName();

	String getDescribe();

	String getSampleUrl();

	String getUrlProtocol();

	boolean isMyUrl(String url);

	/** true when the URL was handled. */
	boolean gotoUrl(Context context, String url);
}
