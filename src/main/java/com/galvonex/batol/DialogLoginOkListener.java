package com.galvonex.batol;

import android.widget.EditText;

/** OK button of the DialogActivity form of type 2. */
class DialogLoginOkListener extends DialogFourFieldClickListener {
	DialogLoginOkListener(DialogActivity activity, EditText one, EditText two) {
		super(activity, 2, one, two);
	}
}
