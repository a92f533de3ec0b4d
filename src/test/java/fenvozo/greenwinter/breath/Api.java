package fenvozo.greenwinter.breath;

import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Calls the replacement server through the app's own client, and so with the app's session. */
final class Api {
	private Api() {}

	/** The server's whole answer to one request. */
	static JSONObject ask(boolean post, String url, RequestParams params) {
		JSONObject[] answer = new JSONObject[1];
		XJsonHttpResponseHandler handler = new XJsonHttpResponseHandler(RuntimeEnvironment.getApplication()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				answer[0] = response;
			}
		};
		if (post) HttpUtil.post(url, params, handler);
		else HttpUtil.get(url, params, handler);
		MainLooperWait.until(url, () -> answer[0] != null, 10_000);
		return answer[0];
	}

	/** Request parameters from keys and values in turn; each value as its String.valueOf. */
	static RequestParams params(Object... keyValues) {
		RequestParams p = new RequestParams();
		for (int k = 0; k < keyValues.length; k += 2) p.put((String) keyValues[k], String.valueOf(keyValues[k + 1]));
		return p;
	}
}
