/*
 * Gson fills the paging fields by name; only total is read back, and a missing key leaves it 0.
 */
package com.lanrerio.response;

import java.io.Serializable;

/**
 * Paging fields of a list reply, as Gson reads them from "offset", "limit" and "total".
 */
public class PaginatedResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	int offset;
	int limit;
	int total;

	public int getTotal() {
		return total;
	}
}
