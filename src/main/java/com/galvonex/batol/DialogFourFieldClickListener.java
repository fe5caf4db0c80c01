package com.galvonex.batol;

import android.view.View;
import android.widget.EditText;

/**
 * OK button of a DialogActivity form: copies the fields, in order, into inputOne to inputFour and
 * returns them as the result of the form's type. The other forms' OK buttons differ only in their
 * field count and type.
 */
class DialogFourFieldClickListener implements View.OnClickListener {
	final DialogActivity activity;
	final int type;
	final EditText[] fields;

	DialogFourFieldClickListener(DialogActivity activity, EditText one, EditText two, EditText three, EditText four) {
		this(activity, 6, one, two, three, four);
	}

	DialogFourFieldClickListener(DialogActivity activity, int type, EditText... fields) {
		this.activity = activity;
		this.type = type;
		this.fields = fields;
	}

	public void onClick(View v) {
		String[] inputs = { "", "", "", "" };
		for (int i = 0; i < fields.length; i++) {
			inputs[i] = fields[i].getText().toString();
		}
		activity.inputOne = inputs[0];
		activity.inputTwo = inputs[1];
		activity.inputThree = inputs[2];
		activity.inputFour = inputs[3];
		activity.finishWithResult(type);
	}
}
