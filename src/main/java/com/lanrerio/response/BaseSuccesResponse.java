/*
 * Gson base for a reply's success flag; a reply without "success" leaves it false, the same as a
 * failed call.
 */
package com.lanrerio.response;

import java.io.Serializable;

/**
 * Gson fills success from the JSON key "success" that every server reply carries.
 */
public class BaseSuccesResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
