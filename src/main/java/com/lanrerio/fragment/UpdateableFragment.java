/*
 * Contract for fragments that can be told to reload their shown content.
 */
package com.lanrerio.fragment;

public interface UpdateableFragment {
	public void refreshFragment();
}
