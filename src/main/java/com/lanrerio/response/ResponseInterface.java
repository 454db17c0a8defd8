/*
 * Callbacks used by BaseRequest; isCached is true when the object was parsed from a cached body
 * instead of a fresh network answer.
 */
package com.lanrerio.response;

import com.android.volley.VolleyError;

public interface ResponseInterface {
	public interface Listener<T>
	{
		public void onResponse(T object, boolean isCached);
	}
	
	public interface ErrorListener
	{
		public void onErrorResponse(VolleyError error);
	}
}
