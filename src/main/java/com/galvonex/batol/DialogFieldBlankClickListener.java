package com.galvonex.batol;

import android.widget.EditText;

/** OK button of the DialogActivity form of type 8. */
class DialogFieldBlankClickListener extends DialogFourFieldClickListener {
	DialogFieldBlankClickListener(DialogActivity activity, EditText one) {
		super(activity, 8, one);
	}
}
