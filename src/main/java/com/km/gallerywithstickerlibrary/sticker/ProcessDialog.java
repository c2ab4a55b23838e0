/*
 * Shows a full-screen, translucent busy dialog with a running frame animation as soon as it is
 * constructed, and dismiss stops the animation and closes the dialog.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.km.gallerywithstickerlibrary.R;

public class ProcessDialog {
	private Dialog dialog;
	private Activity activity;
	AnimationDrawable animation;
	public ProcessDialog(Activity activity) {
		this.activity = activity;
		setupDialog();
	}
	
	private void setupDialog(){
		dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = activity.getLayoutInflater().inflate(
				R.layout.gallery_lib_process_dialog, null);
		dialog.setContentView(view);
		// Back presses cannot close the dialog, so whoever creates it must call dismiss.
		dialog.setCancelable(false);
		ImageView imageView = (ImageView) dialog
				.findViewById(R.id.imageViewProcess);
		// The layout's imageViewProcess drawable must be an AnimationDrawable, otherwise this cast
		// throws before the dialog is shown.
		animation = (AnimationDrawable) imageView.getDrawable();
		animation.setCallback(imageView);
		animation.setVisible(true, true);
		animation.start();
		dialog.show();
	}
	
	public void dismiss() {
		if (animation != null) {
			animation.stop();
		}
		dialog.dismiss();
	}
}
