/*
 * Defines the intent extra names a caller uses to configure the picker screens: the
 * single-selection keys read by GalleryTabActivity, plus keys for a multi-selection screen.
 */
package com.km.gallerywithstickerlibrary.gallery;

public class IntentKeys {

	// intent extras for single selection screen
	public static String titleExtra = "title_of_screen";
	public static String galleryEnableExtra = "gallery_enable";
	public static String flickrEnableExtra = "flickr_enable";
	public static String topBackgroundEnableExtra = "top_background_enable";
	public static String flickrSearchIconExtra = "flickr_search_icon";
	public static String selectedTabIconExtra = "selected_icon_for_gallery_tab";
	public static String selectedTopBackgroundIconExtra = "selected_icon_for_top_background_tab";
	/**
	 * Names the drawable extra applied to the category-button strip of the backgrounds tab.
	 */
	public static String bgImageExtra = "bg_image_of_top_background";
	public static String landscapeExtra = "landscape";

	// intent extras for multiselection screen
	public static String multiSelectionDoneIconExtra = "selector_for_mutliselection_done_btn";
	public static String minPhotoExtra = "min_photo";
	public static String maxPhotoExtra = "max_photo";
	public static String multiSelectionExtra = "multi_selection";

}
