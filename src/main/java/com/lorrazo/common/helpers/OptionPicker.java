/*
 * Shows a titled dialog that lists the option texts. OptionChoiceListener maps the tapped position
 * back to its Option and passes that Option to the listener.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;

/**
 * A list of options in a dialog; the chosen one goes to the listener.
 */
public final class OptionPicker {
	public interface OptionListener {
		void onOptionSelected(Option option);
	}

	public static class Option {
		private final String text;
		private final String detail;

		/**
		 * @param detail may be null
		 */
		public Option(String text, String detail) {
			this.text = text;
			this.detail = detail;
		}

		public String getText() {
			return text;
		}

		public String getDetail() {
			return detail;
		}
	}

	public static void show(Activity activity, String title, List<Option> options, OptionListener listener) {
		// The texts are built in list order, so position i in the dialog is options.get(i). An
		// empty list gives a dialog with only its title.
		String[] texts = new String[options.size()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = options.get(i).getText();
		new AlertDialog.Builder(activity).setTitle(title)
				.setItems(texts, new OptionChoiceListener(options, listener)).show();
	}
}
