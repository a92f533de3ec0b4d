package com.fenvozo.util;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * JSON reply handler of the app's screens; callers override onSuccess(int, Header[], JSONObject).
 */
public class XJsonHttpResponseHandler extends JsonHttpResponseHandler {

	public XJsonHttpResponseHandler(Context context) {
		super();
	}
}
