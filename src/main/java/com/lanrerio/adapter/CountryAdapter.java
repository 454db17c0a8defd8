/*
 * Shows country names in the same logo-free text rows as the sports list, since every row-building
 * step is inherited from SportAdapter unchanged.
 */
package com.lanrerio.adapter;

import android.content.Context;

import java.util.List;

/**
 * Adapter for the countries list: the same name rows as the sports list.
 */
public class CountryAdapter extends SportAdapter {

	public CountryAdapter(Context context, int resourceId, List<String> items) {
		super(context, resourceId, items);
	}
}
