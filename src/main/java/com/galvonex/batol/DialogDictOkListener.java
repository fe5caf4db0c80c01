package com.galvonex.batol;

import android.widget.EditText;

/** OK button of the DialogActivity form of type 5. */
class DialogDictOkListener extends DialogFourFieldClickListener {
	DialogDictOkListener(DialogActivity activity, EditText one) {
		super(activity, 5, one);
	}
}
