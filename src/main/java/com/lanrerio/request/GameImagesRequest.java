/*
 * Requests one page of up to 40 images for a game, in the language id from HttpRequest, parsed
 * into GameImagesResponse.
 */
package com.lanrerio.request;

import com.android.volley.Request;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.response.GameImagesResponse;
import com.lanrerio.response.ResponseInterface;

public class GameImagesRequest extends BaseRequest<GameImagesResponse> {

	public GameImagesRequest(int gameId, ResponseInterface.Listener<GameImagesResponse> listener,
			ResponseInterface.ErrorListener errorListener) {
		// Shorthand for the first page at offset 0; offset 40 would ask for the second.
		this(0, gameId, listener, errorListener);
	}
	public GameImagesRequest(int offset, int gameId, ResponseInterface.Listener<GameImagesResponse> listener,
			ResponseInterface.ErrorListener errorListener) {
		super(Request.Method.GET, "/games/images/"+gameId+".json"+"?instance=2"+"&offset="+offset+"&limit=40"+"&language="+HttpRequest.getInstance().getLanguageId(), GameImagesResponse.class, listener, errorListener);
		
	}	
}
