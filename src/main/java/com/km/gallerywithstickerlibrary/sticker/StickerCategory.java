/*
 * One category from the index: a display name, a base address, and relative paths appended to base
 * to form the sticker-list JSON address (url) and the icon address (icon).
 */
package com.km.gallerywithstickerlibrary.sticker;

public class StickerCategory {
	String  name;
	String url;
	String base;
	String icon;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getBase() {
		return base;
	}
	public void setBase(String base) {
		this.base = base;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
}
