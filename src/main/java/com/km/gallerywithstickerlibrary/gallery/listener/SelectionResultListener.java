package com.km.gallerywithstickerlibrary.gallery.listener;

/**
 * Receives the file path of the photo tapped in the device gallery.
 */
public interface SelectionResultListener {

	void onImagePicked(String imagePath);
}
