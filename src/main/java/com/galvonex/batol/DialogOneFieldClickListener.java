package com.galvonex.batol;

import android.widget.EditText;

/** OK button of the DialogActivity form of type 7. */
class DialogOneFieldClickListener extends DialogFourFieldClickListener {
	DialogOneFieldClickListener(DialogActivity activity, EditText one) {
		super(activity, 7, one);
	}
}
