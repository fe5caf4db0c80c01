package com.galvonex.batol;

import android.widget.EditText;

/** OK button of the DialogActivity form of type 2. */
class DialogTwoFieldClickListener extends DialogFourFieldClickListener {
	DialogTwoFieldClickListener(DialogActivity activity, EditText one, EditText two) {
		super(activity, 2, one, two);
	}
}
