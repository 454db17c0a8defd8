/*
 * Serializable holder pairing a file name with a CurrentGameInfo; it has no accessors.
 */
package com.lanrerio.entity;

import com.lanrerio.core.CurrentGameInfo;

import java.io.Serializable;

public class ImageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fileName;
	private CurrentGameInfo infos;
	
}
