/*
 * Holds one sticker's image address, which the loader builds as base plus relative path.
 */
package com.km.gallerywithstickerlibrary.sticker;

public class Sticker {
	String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
