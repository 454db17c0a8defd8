/*
 * Gson target for the game images endpoint: the success flag from BaseSuccesResponse plus a data
 * page of images.
 */
package com.lanrerio.response;

import java.io.Serializable;

public class GameImagesResponse  extends BaseSuccesResponse implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	ImageListResponse data;

	public ImageListResponse getData() {
		return data;
	}
	
	public void setData(ImageListResponse data) {
		this.data = data;
	}	
}
