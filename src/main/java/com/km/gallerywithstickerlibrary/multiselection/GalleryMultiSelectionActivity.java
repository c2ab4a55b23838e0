/*
 * Hosts a photo picker screen. It reads orientation, selection mode, min and max counts, a title
 * and a done icon from the launching intent, builds a MultiSelectionController over its views, and
 * returns chosen paths to the caller. The controller calls back into showSelectedCount,
 * finishWithPath for a single pick, or finishWithPaths for a multi pick; both finish methods set
 * RESULT_OK before finishing. The static resultCode is reset on each create and checked on each
 * resume, so other code that sets it to RESULT_OK makes this screen close when it comes back to
 * the front.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dexati.adclient.AdManager;
import com.km.gallerywithstickerlibrary.R;
import com.km.gallerywithstickerlibrary.gallery.IntentKeys;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

/**
 * Class will be used for Multiselection Activity
 * 
 *
 */
public class GalleryMultiSelectionActivity extends Activity  {

	// When set to RESULT_OK, the activity finishes on its next resume
	public static int resultCode = RESULT_CANCELED;
	private TextView stickerInfoView,photoCounterView;
	private LinearLayout galleryPhotoLayout;
	private LinearLayout bottomLayout;
	private HListView hListView;
	private MultiSelectionController selection;
	private int maxCount;
	private int minCount;
	private String title;
	private int doneImageRes;

	/**
	 * Only counts above one take the plural text; zero and one both use the singular text.
	 */
	public void showSelectedCount(int selectedCount) {
		if(selectedCount>1){
			photoCounterView.setText(selectedCount + getString(R.string.photos_are_selected));
		}else{
			photoCounterView.setText(selectedCount + getString(R.string.photo_is_selected));
		}

	}

	/**
	 * Single-selection exit: the picked path goes back under the extra key "path", and the
	 * activity closes with RESULT_OK.
	 */
	public void finishWithPath(String path) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isLandscape = getIntent().getBooleanExtra(
				IntentKeys.landscapeExtra, false);
		// Lock the orientation as requested by the caller
		if (isLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.gallery_lib_multiselection_activity);

		hListView = (HListView) findViewById(R.id.hListView1);
		galleryPhotoLayout = (LinearLayout) findViewById(R.id.layoutGalleryPhoto);
		bottomLayout = (LinearLayout) findViewById(R.id.scollBottom);
		stickerInfoView = (TextView)findViewById(R.id.textViewActivityStickerInfoSticker);
		photoCounterView = (TextView)findViewById(R.id.textview_photo_counter);

		boolean multiSelectionBool = getIntent().getBooleanExtra(
				IntentKeys.multiSelectionExtra, false);

		// Defaults when the caller sends no extras: at most 10 and at least 1 photo.
		maxCount = getIntent().getIntExtra(IntentKeys.maxPhotoExtra, 10);
		minCount = getIntent().getIntExtra(IntentKeys.minPhotoExtra, 1);
		title = getIntent().getStringExtra(IntentKeys.titleExtra);

		stickerInfoView.setText(title);

		doneImageRes = getIntent().getIntExtra(
				IntentKeys.multiSelectionDoneIconExtra,
				R.drawable.selector_done_btn);

		// Must come after setContentView and the view lookups, since the controller reads these
		// views and loads albums and the default album's photos inside its constructor.
		selection = new MultiSelectionController(
				GalleryMultiSelectionActivity.this, galleryPhotoLayout,
				hListView, bottomLayout, minCount, maxCount, isLandscape, doneImageRes);
		selection.setMultiSelect(multiSelectionBool);
		
		// In single mode the bottom strip holding the Done button is hidden, because a grid tap
		// returns its photo at once.
		if (!multiSelectionBool) {
			findViewById(R.id.scollBottom).setVisibility(
					View.GONE);
		}
		// Reset on each create so that a RESULT_OK left in the static field by an earlier instance
		// does not close this one on its first resume.
		resultCode = RESULT_CANCELED;
		if(AdManager.isAdReady(getApplication()))
			AdManager.showAd();
	}

	
	// On back, shows the ad when one is ready and closes the activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (AdManager.isAdReady(getApplication()))) {
			AdManager.showAd();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Multi-selection exit, reached from the controller's Done button once the minimum count is
	 * met; the list goes back under "arrayImage".
	 */
	public void finishWithPaths(ArrayList<String> paths) {
		Intent intent = new Intent();
		intent.putExtra("arrayImage", paths);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onClickCloseHint(View v){
		stickerInfoView.setVisibility(View.INVISIBLE);
	}

	// Clears the current selection and finishes if resultCode was set to RESULT_OK
	@Override
	protected void onResume() {
		// Runs on every resume, including the first, so a user returning to this screen starts
		// with an empty selection strip.
		selection.clearSelection();
		if (resultCode == RESULT_OK)
			finish();
		super.onResume();
	}

}
