package com.fenvozo.util;

import android.content.Context;
import android.content.Intent;

public class MStartActivity {

	/**
	 * Opens cls; safe from any thread (StartUpActivity calls it from a Timer).
	 */
	public static void go(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}
}
