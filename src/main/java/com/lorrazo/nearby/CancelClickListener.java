/*
 * Cancel-button handler for the center chooser built by AddPointClickListener; its onClick does
 * nothing, so the choice and selectedIndex stay unchanged.
 */
package com.lorrazo.nearby;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener(AddPointClickListener addPointClickListener)
	{
		super();
		owner = addPointClickListener;
	}

	final AddPointClickListener owner;
	public final void onClick(DialogInterface dialog,
			int which) {
	}
}
