package com.galvonex.batol;

import android.widget.EditText;

/** OK button of the DialogActivity form of type 5. */
class DialogOneFieldSubmitListener extends DialogFourFieldClickListener {
	DialogOneFieldSubmitListener(DialogActivity activity, EditText one) {
		super(activity, 5, one);
	}
}
