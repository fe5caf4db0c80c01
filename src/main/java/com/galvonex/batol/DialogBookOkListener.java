package com.galvonex.batol;

import android.widget.EditText;

/** OK button of the DialogActivity form of type 3. */
class DialogBookOkListener extends DialogFourFieldClickListener {
	DialogBookOkListener(DialogActivity activity, EditText one, EditText two, EditText three) {
		super(activity, 3, one, two, three);
	}
}
