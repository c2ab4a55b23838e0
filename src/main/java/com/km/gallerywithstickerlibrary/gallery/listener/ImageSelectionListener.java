package com.km.gallerywithstickerlibrary.gallery.listener;

/**
 * Receives the image chosen on a gallery screen. sourceUrl is the page the image came from, or
 * null when it has none; a null imagePath means the image could not be had.
 */
public interface ImageSelectionListener {

	void onImageSelected(String imagePath, String sourceUrl);
}
