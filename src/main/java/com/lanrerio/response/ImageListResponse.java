/*
 * One page of image items, which Gson fills from the items key, alongside whatever
 * PaginatedResponse holds.
 */
package com.lanrerio.response;

import com.lanrerio.entity.ImageItemEntity;

import java.io.Serializable;

public class ImageListResponse extends PaginatedResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	ImageItemEntity[] items;
	public ImageItemEntity[] getItems() {
		return items;
	}
	public void setItems(ImageItemEntity[] items) {
		this.items = items;
	}

}
