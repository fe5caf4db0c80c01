package com.galvonex.batol;

import android.widget.EditText;

/** OK button of the DialogActivity form of type 4. */
class DialogStockOkListener extends DialogFourFieldClickListener {
	DialogStockOkListener(DialogActivity activity, EditText one, EditText two, EditText three) {
		super(activity, 4, one, two, three);
	}
}
