package io.vov.vitamio.a;

import android.content.Context;
import android.view.View;

/** Stand-in for the Vitamio video surface: a plain view. */
public class a_2 extends View {
	public a_2(Context context) {
		super(context);
	}
}
