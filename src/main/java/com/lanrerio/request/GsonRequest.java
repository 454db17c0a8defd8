/*
 * Sends one call through Volley and turns its JSON reply into an instance of clazz, cached under
 * SnapfanRequestQueue's token-free key. Volley calls parseNetworkResponse on a worker thread, then
 * deliverResponse or deliverError on the main thread. A 401 goes to the OAuth listener instead of
 * the error listener.
 */
package com.lanrerio.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.lanrerio.core.SnapfanRequestQueue;

import java.util.Map;

/**
 * A Volley request whose JSON reply is read by Gson into clazz. A 401 reply asks the OAuth
 * listener for a new token instead of reporting an error.
 */
public class GsonRequest<T> extends Request<T> {
	private final Gson mGson = new Gson();
	private final Class<T> mClass;
	private final Response.Listener<T> mListener;
	private final BaseRequest.OAuthListner mOAuthListener;
	private Map<String, String> mParams;

	public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener, BaseRequest.OAuthListner oAuthListener) {
		super(method, url, errorListener);
		this.mClass = clazz;
		this.mListener = listener;
		this.mOAuthListener = oAuthListener;
	}

	public void setParams(Map<String, String> params) {
		this.mParams = params;
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// Null until setParams is called, in which case Volley sends no form body.
		return mParams;
	}

	@Override
	public String getCacheKey() {
		return SnapfanRequestQueue.cacheKey(getUrl());
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset named in the Content-Type header, or UTF-8 when it names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// The cache entry's lifetime comes from the reply's HTTP cache headers.
			return Response.success(mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any failure, whether a bad charset or JSON that doesn't fit clazz, reaches the error
			// listener as a ParseError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (mListener != null)
			mListener.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		// A 401 with no OAuth listener falls through to the error listener; with one, the error
		// listener is not called.
		if (error.networkResponse != null && error.networkResponse.statusCode == 401 && mOAuthListener != null)
			mOAuthListener.refreshToken();
		else
			super.deliverError(error);
	}
}
