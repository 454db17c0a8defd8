/*
 * Fetches an OAuth access token with the client-credentials grant and stores it in the OAuth
 * singleton, which BaseRequest reads when it builds each URL. It posts to get_token.json with
 * Basic authentication and parses the body as JSON. It then reports success or failure to its
 * listener as a BaseSuccesResponse. BaseRequest queues it when a token refresh is asked for, and
 * reruns its own request once this one answers.
 */
package com.lanrerio.request;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.lanrerio.core.OAuth;
import com.lanrerio.response.BaseSuccesResponse;
import com.lanrerio.snapfan.SnapfanApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthRequest extends Request<JSONObject>{

	private Response.Listener<BaseSuccesResponse> mListener;
	
	public OAuthRequest(Response.Listener<BaseSuccesResponse> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, com.lanrerio.core.Constant.apiRoot() + "/get_token.json", errorListener);
		this.mListener = listener;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		
		JSONObject resp = null;
		// Decodes the body with the platform default charset.
		String json = new String(response.data);
		
		try {
			resp = new JSONObject(json);
			return  Response.success(resp, getCacheEntry());
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON reaches the error listener as a parse error.
			return Response.error(new ParseError(e));
		}
			
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		Log.v("sdvf", "token respose received");
		
		BaseSuccesResponse rep = new BaseSuccesResponse();
		
		// The token is read from data.access_token. A body without data, or data without
		// access_token, is reported as success false, and the stored token is left as it was.
		if (response.has("data")) {
			try {
				JSONObject data = response.getJSONObject("data");
				OAuth.getInstance().setoAuthToken(data.getString("access_token"));
				// Persisted so the token outlives the process; this happens even when no listener
				// is set.
				OAuth.getInstance().save(SnapfanApplication.getAppContext());
			} catch (JSONException e) {
				e.printStackTrace();
				rep.setSuccess(false);
				if(mListener != null)
					mListener.onResponse(rep);
				return;
			}
			
			if (mListener != null)
			{
				rep.setSuccess(true);
				mListener.onResponse(rep);
			}
		}
		else
		{
			if (mListener != null)
			{
				rep.setSuccess(false);
				mListener.onResponse(rep);
			}
		}		
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", "client_credentials");
		return params;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		
        Map<String, String> headers = new HashMap<String, String>();
        
        String useridpass = "YOUR_CLIENT_ID" + ":" + "YOUR_CLIENT_SECRET";
        // NO_WRAP keeps the encoded value on one line, as a header value needs.
        String base64encoded = Base64.encodeToString(useridpass.getBytes(), Base64.NO_WRAP);
        String encodedHeader = "Basic " + base64encoded;
        headers.put("Authorization", encodedHeader);
        return headers;
     }
	
}
