/*
 * Base holder for a pluggable library: a static targetClass slot, set to VoiceEngine by the voice
 * loader, plus a context, a ready flag and a callback that receives ResultItem lists.
 */
package com.lorrazo.ba.util;

import android.content.Context;

import java.util.List;

public class LibHolder {
	public static Class<?> targetClass = null;
	public LibHolder.ResultCallback listener;
	protected Context context;
	protected boolean ready = false;
	
	public interface ResultCallback {
		public void onResult(List<ResultItem> resultItems);
	}
	
	public final void setContext(Context cont) {
		context = cont;
	}
	public static final class ResultItem {
		public String label;
		public int code;
	}
	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

}
