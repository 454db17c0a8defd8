/*
 * Wraps a Volley GsonRequest so callers get a typed result through ResponseInterface listeners,
 * with a flag telling whether it came from the cache. The constructor builds the request at once.
 * execute queues it on the shared SnapfanRequestQueue, while executeFromCacheFirst answers from a
 * cached body when one exists. A network failure falls back to a cached body for the url, and a
 * token refresh rebuilds and reruns the request. mIsProcessing is raised when a run starts and
 * lowered on each delivery path.
 */
package com.lanrerio.request;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrerio.core.OAuth;
import com.lanrerio.core.SnapfanRequestQueue;
import com.lanrerio.response.BaseSuccesResponse;
import com.lanrerio.response.ResponseInterface;

import java.util.Map;

public class BaseRequest<T> {
	public static final String TAG = "BaseRequest";
	/**
	 * Replaced by each createRequest call, since the access token is baked into its URL when it is
	 * built.
	 */
	private GsonRequest<T> mRequest;
	private boolean mIsProcessing = false;
	private ResponseInterface.Listener<T> mListener;
	private ResponseInterface.ErrorListener mErrorListener;
	private Class<T> mClass;

	public boolean isProcessing() {
        return mIsProcessing;
    }
	
	/**
	 * Read once per build in createRequest; subclasses override it to let Volley cache this
	 * request's response.
	 */
	protected boolean shouldCache()
	{
		return false;
	}
	
	public BaseRequest (int method, String url, final Class<T> clazz, final ResponseInterface.Listener<T> listener, final ResponseInterface.ErrorListener errorListener)
	{
		this(method,url, clazz, listener, errorListener,null);
	}
	
	public BaseRequest (final int method,final String url, final Class<T> clazz, final ResponseInterface.Listener<T> listener, final ResponseInterface.ErrorListener errorListener, Map<String, String> params)
	{
		this.mClass = clazz;
		this.mIsProcessing = false;
		this.mListener = listener;
		this.mErrorListener = errorListener;
		createRequest(method,url,clazz, listener, errorListener,params);
	}
	
	public void createRequest (final int method,final String url, final Class<T> clazz, final ResponseInterface.Listener<T> listener, final ResponseInterface.ErrorListener errorListener, final Map<String, String> params)
	{
		// The path must already hold a query string, because the token is joined with '&'.
		// Example: '/games/images/5.json?instance=2&offset=0&limit=40&language=L' becomes apiRoot,
		// then that path, then '&access_token=' and the token OAuth holds at this moment.
		String tmpUrl = com.lanrerio.core.Constant.apiRoot() + url + "&access_token=" + OAuth.getInstance().getoAuthToken();
		mRequest = null;
		mRequest = new GsonRequest<T>(method , tmpUrl, clazz, new Response.Listener<T>()
			{
				@Override
				public void onResponse(T response)
				{
					Log.v("sqdljshfl", response.toString());
					// The callbacks read the fields, not the parameters, so they reach the
					// listeners stored by the constructor.
					if(mListener != null)
						mListener.onResponse(response,false);
					mIsProcessing = false;
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					
					// Looks up a cached body stored for the url as passed in. If one is found, it
					// is parsed with a new Gson and delivered with isCached true. Only when none
					// exists does the error go to the error listener.
					String response = SnapfanRequestQueue.getInstance().getCachedUrl(url);
					if (response != null)
					{
						GsonBuilder builder = new GsonBuilder();
						Gson gson = builder.create();
						T obj = gson.fromJson(response, clazz);
						if(mListener != null)
							mListener.onResponse(obj,true);
						
					}
					else {
						if(mErrorListener != null)
							mErrorListener.onErrorResponse(error);
					}
					
					mIsProcessing = false;
					
				}
			}, new OAuthListner() {
				
				@Override
				public void refreshToken() {
					Log.v("qsfdg", "refreshToken");
					// Queues a token request. Its success callback rebuilds this request so the
					// new token goes into the URL, then runs it again. A failing token call is
					// passed on as this request's error.
					OAuthRequest req = new OAuthRequest(new Response.Listener<BaseSuccesResponse>() {

						@Override
						public void onResponse(BaseSuccesResponse response) {
							Log.v("onResponse", "response : "+response.isSuccess());
							createRequest(method,url, clazz, listener, errorListener, params);
							execute();
						}
					},  new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if(mErrorListener != null)
								mErrorListener.onErrorResponse(error);
							mIsProcessing = false;							
						}
					});
					SnapfanRequestQueue.getInstance().getQueue().add(req);
				}
			});
		
		mRequest.setShouldCache(shouldCache());
		
		if (params != null)
			mRequest.setParams(params);
	}
	
	public Map<String, String> getParams ()
	{
		// Stays null when the wrapped request throws AuthFailureError.
		Map<String, String> params = null;
		try {
			params = mRequest.getParams();
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		return params;
	}
	
	public void setParams (Map<String, String> params)
	{
		if (mRequest != null)
			mRequest.setParams(params);
	}
	
	public void execute ()
	{
		if(mRequest != null)
		{
			mIsProcessing = true;
			// Drops any stored entry for the full URL first, so the answer comes from the network.
			SnapfanRequestQueue.getInstance().invalidateCache(mRequest.getUrl());
			SnapfanRequestQueue.getInstance().getQueue().add(mRequest);	
		}
	}
	
	public void executeFromCacheFirst ()
	{
		if(mRequest != null)
		{
			mIsProcessing = true;
			// A hit is parsed and delivered with isCached true on the calling thread, and nothing
			// is queued. A miss falls through to execute.
			String cachedRes = SnapfanRequestQueue.getInstance().getCachedUrl(mRequest.getUrl());
			if(cachedRes != null)
			{
				Gson gson = new Gson();
				T obj = gson.fromJson(cachedRes, mClass);
				if(mListener != null)
					mListener.onResponse(obj,true);
				mIsProcessing = false;
			}
			else{
				execute();
			}
		}
	}

	
	public void cancel ()
	{
		if(mRequest!= null)
		{
			// The filter accepts only this request, so the others in the shared queue go on.
			SnapfanRequestQueue.getInstance().getQueue().cancelAll(new RequestQueue.RequestFilter() {
				
				@Override
				public boolean apply(Request<?> request) {
					return request == mRequest;
				}
			});
		}
	}
	
	/**
	 * Handed to GsonRequest, which decides when refreshToken is called; BaseRequest answers by
	 * fetching a new token.
	 */
	public static interface OAuthListner
	{
		void refreshToken();
	}
	
}
