/*
 * Binds a list of FlickrPhoto items to grid rows inflated from a layout the caller supplies, which
 * must contain views with the ids flickrrow_thumbnail and flickrrow_title. ArrayAdapter holds the
 * list and serves getItem. getView fills each row from that item and leaves the thumbnail download
 * to the shared ImageLoader singleton.
 */
package com.km.gallerywithstickerlibrary.gallery.flickr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid rows of the Flickr tab: each row shows the photo's thumbnail, loaded through the image
 * loader, and its title.
 */
public class FlickrPhotoAdapter extends ArrayAdapter<FlickrPhoto> {
	private int rowLayout;
	private LayoutInflater inflater;

	public FlickrPhotoAdapter(Context context, int rowLayout,
			ArrayList<FlickrPhoto> photos) {
		super(context, rowLayout, photos);
		this.rowLayout = rowLayout;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the title and image are set on every call, not only after
		// inflating. Otherwise a reused row would keep the previous photo.
		if (convertView == null) {
			convertView = inflater.inflate(rowLayout, parent, false);
		}
		FlickrPhoto photo = getItem(position);
		ImageView thumbnail = (ImageView) convertView
				.findViewById(R.id.flickrrow_thumbnail);
		TextView title = (TextView) convertView
				.findViewById(R.id.flickrrow_title);
		title.setText(photo.getTitle());
		ImageLoader.getInstance().displayImage(photo.getThumbnailUrl(),
				thumbnail);
		return convertView;
	}
}
