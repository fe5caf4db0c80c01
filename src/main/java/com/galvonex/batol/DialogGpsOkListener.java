package com.galvonex.batol;

import android.widget.EditText;

/** OK button of the DialogActivity form of type 7. */
class DialogGpsOkListener extends DialogFourFieldClickListener {
	DialogGpsOkListener(DialogActivity activity, EditText one) {
		super(activity, 7, one);
	}
}
