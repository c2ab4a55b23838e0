package com.km.gallerywithstickerlibrary.gallery.flickr;

/**
 * One Flickr search result: its title, the "_q" thumbnail URL shown in the grid and the "_c" URL
 * downloaded when it is picked. Id and owner make up the photo's page URL.
 */
public class FlickrPhoto {
	private String title;
	private String thumbnailUrl;
	private String downloadUrl;
	private String id;
	private String owner;

	public FlickrPhoto(String title, String thumbnailUrl, String downloadUrl) {
		this.title = title;
		this.thumbnailUrl = thumbnailUrl;
		this.downloadUrl = downloadUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
