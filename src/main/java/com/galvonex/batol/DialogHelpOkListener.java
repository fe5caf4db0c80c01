package com.galvonex.batol;

import android.widget.EditText;

/** OK button of the DialogActivity form of type 8. */
class DialogHelpOkListener extends DialogFourFieldClickListener {
	DialogHelpOkListener(DialogActivity activity, EditText one) {
		super(activity, 8, one);
	}
}
