/*
 * Item handler for OptionPicker's dialog. The tapped position indexes the option list, so the list
 * must keep the order that was used to build the dialog texts.
 */
package com.lorrazo.common.helpers;

import android.content.DialogInterface;

import java.util.List;

final class OptionChoiceListener implements DialogInterface.OnClickListener {
	private final List<OptionPicker.Option> options;
	private final OptionPicker.OptionListener listener;

	OptionChoiceListener(List<OptionPicker.Option> options, OptionPicker.OptionListener listener) {
		this.options = options;
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.onOptionSelected(options.get(which));
	}
}
