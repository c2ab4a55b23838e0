/*
 * Lets the user fill six photo slots and choose a cube style and size, then hands off to the
 * system to apply the cube live wallpaper. Tapping a slot stores its index in selectedSlot and
 * opens the gallery (request 101). The returned path goes to the cropper at a 1:1 ratio (request
 * 102). The cropped bitmap is then scaled, saved through ImageSaver as "<slot>.png" and shown in
 * that slot. onCreate measures the screen width before restoreSelections, so the stored size can
 * be turned into a ratio, and reloads thumbnails from the cubewallpaper folder on external
 * storage. Style and size choices stay in fields until the set-wallpaper button writes them to
 * Settings and opens the live wallpaper picker.
 */
package com.km.cubephotos;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.cropperlibrary.CropResultHolder;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.cubephotos.livewallpaper.CubeWallpaperService;
import com.km.cubephotos.processing.AppConstants;
import com.km.cubephotos.processing.BitmapScaler;
import com.km.cubephotos.processing.ImageLoader;
import com.km.cubephotos.processing.ImageSaver;
import com.km.cubephotos.processing.Settings;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.gallery.IntentKeys;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class WallpaperSettingActivity extends AppCompatActivity {
    /**
     * Slot views indexed 0 to 5; each photo view has a matching clear button that is shown once
     * the slot holds a bitmap and hidden again when the slot is cleared.
     */
    private ImageView photoView0, photoView1, photoView2, photoView3, photoView4, photoView5;
    private ImageView clearPhotoView0, clearPhotoView1, clearPhotoView2, clearPhotoView3, clearPhotoView4, clearPhotoView5;
    /**
     * radioStyle1 to radioStyle6 map to styleIndex 0 to 5. They are checked by swapping the button
     * drawable by hand rather than through a RadioGroup, so every selection path must reset all
     * six first.
     */
    private RadioButton radioStyle1, radioStyle2, radioStyle3, radioStyle4, radioStyle5, radioStyle6;
    /**
     * Large, medium and small map to cubeSizeIndex 0, 1 and 2; each radio has a label whose colour
     * marks the chosen size.
     */
    private RadioButton cubeSizeLargeRadio, cubeSizeMediumRadio, cubeSizeSmallRadio;
    private TextView cubeSizeLargeLabel,cubeSizeMediumLabel,cubeSizeSmallLabel;
    private int screenWidth, screenHeight;
    /**
     * Cube size as a fraction of screen width, stored to Settings only when the wallpaper is set;
     * it stays 0 until restoreSelections or a size click assigns it.
     */
    private float sizeRatio;
    /**
     * Last cropped photo after scaling; showSelectedPhoto draws it into the slot named by
     * selectedSlot.
     */
    private Bitmap selectedBitmap;
    /**
     * selectedSlot is set by onClickPhotoSelect before the gallery opens and is read again when
     * the crop result arrives, so it names the file written for that pick.
     */
    private int selectedSlot,cubeSizeIndex;
    private int styleIndex = 0;

    /**
     * Shows a decoded thumbnail in a slot and reveals that slot's clear button. Null or recycled
     * bitmaps and slot numbers outside 0 to 5 leave the screen unchanged.
     */
    private void showPhotoBitmap(int slotId,Bitmap chosenBitmap)
    {
        if(chosenBitmap == null || chosenBitmap.isRecycled())
        {
            return;
        }
        switch (slotId)
        {
            case 0:
                photoView0.setImageBitmap(chosenBitmap);
                clearPhotoView0.setVisibility(View.VISIBLE);
                break;
            case 1:
                photoView1.setImageBitmap(chosenBitmap);
                clearPhotoView1.setVisibility(View.VISIBLE);
                break;
            case 2:
                photoView2.setImageBitmap(chosenBitmap);
                clearPhotoView2.setVisibility(View.VISIBLE);
                break;
            case 3:
                photoView3.setImageBitmap(chosenBitmap);
                clearPhotoView3.setVisibility(View.VISIBLE);
                break;
            case 4:
                photoView4.setImageBitmap(chosenBitmap);
                clearPhotoView4.setVisibility(View.VISIBLE);
                break;
            case 5:
                photoView5.setImageBitmap(chosenBitmap);
                clearPhotoView5.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Removes a slot's PNG from the cubewallpaper folder on external storage; if the file does not
     * exist nothing happens.
     */
    private void deletePhotoFile(int fileSlot)
    {
        String photoPath = Environment.getExternalStorageDirectory() + "/cubewallpaper/" + fileSlot + ".png";
        File photoFile = new File(photoPath);
        if (photoFile.exists())
        {
            photoFile.delete();
        }
    }

    /**
     * Must run after bindViews() and after screenWidth is measured, because it touches the views
     * and derives sizeRatio from the width. The stored style and size are both copied into their
     * fields here, so storing without a tap stores what shows.
     */
    private void restoreSelections() {

        resetStyleButtons();
        // The stored style is copied into styleIndex even when it falls outside 0 to 5; in that
        // case the default branch leaves all six buttons unchecked.
        switch (styleIndex = Settings.getSelectedStyle(this)) {
            case 0:
                radioStyle1.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;

            case 1:
                radioStyle2.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;

            case 2:
                radioStyle3.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;

            case 3:
                radioStyle4.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;

            case 4:
                radioStyle5.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;

            case 5:
                radioStyle6.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;

            default:
                break;

        }

        resetCubeSizeButtons();

        Log.e("Wallpaper","SetLast"+Settings.getSelectedWallpaperSize(this));
        // A stored size outside 0 to 2 matches no case, so no size button is checked and sizeRatio
        // keeps its previous value.
        cubeSizeIndex=Settings.getSelectedWallpaperSize(this);
        switch(cubeSizeIndex)
        {
            case 0:
                cubeSizeLargeRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                cubeSizeLargeLabel.setTextColor(getResources().getColor(R.color.colorAccent));

                // Integer division happens before the float cast: with screenWidth 1080, 540/1080
                // gives 0.5, and 1081 gives 540/1081, about 0.4995. A width of 0 would give 0f/0,
                // which is NaN.
                sizeRatio = ((float) (screenWidth / 2)) / screenWidth;

                break;

            case 1:
                cubeSizeMediumRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                cubeSizeMediumLabel.setTextColor(getResources().getColor(R.color.colorAccent));

                // With screenWidth 1080, 270/1080 gives 0.25.
                sizeRatio = ((float) (screenWidth / 4)) / screenWidth;


                break;

            case 2:
                cubeSizeSmallRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                cubeSizeSmallLabel.setTextColor(getResources().getColor(R.color.colorAccent));

                // With screenWidth 1080, 135/1080 gives 0.125.
                sizeRatio = ((float) (screenWidth / 8)) / screenWidth;


                break;
        }

    }

    /**
     * Looks up every slot, clear, style and size view; all later methods dereference these fields,
     * so this must run after setContentView and before anything that touches them.
     */
    private void bindViews() {

        photoView0 = (ImageView) findViewById(R.id.imgViewPhoto0);
        photoView1 = (ImageView) findViewById(R.id.imgViewPhoto1);
        photoView2 = (ImageView) findViewById(R.id.imgViewPhoto2);
        photoView3 = (ImageView) findViewById(R.id.imgViewPhoto3);
        photoView4 = (ImageView) findViewById(R.id.imgViewPhoto4);
        photoView5 = (ImageView) findViewById(R.id.imgViewPhoto5);

        clearPhotoView0 = (ImageView) findViewById(R.id.imgViewClearPhoto0);
        clearPhotoView1 = (ImageView) findViewById(R.id.imgViewClearPhoto1);
        clearPhotoView2 = (ImageView) findViewById(R.id.imgViewClearPhoto2);
        clearPhotoView3 = (ImageView) findViewById(R.id.imgViewClearPhoto3);
        clearPhotoView4 = (ImageView) findViewById(R.id.imgViewClearPhoto4);
        clearPhotoView5 = (ImageView) findViewById(R.id.imgViewClearPhoto5);


        radioStyle1 = (RadioButton) findViewById(R.id.radio_button_style1);
        radioStyle2 = (RadioButton) findViewById(R.id.radio_button_style2);
        radioStyle3 = (RadioButton) findViewById(R.id.radio_button_style3);
        radioStyle4 = (RadioButton) findViewById(R.id.radio_button_style4);
        radioStyle5 = (RadioButton) findViewById(R.id.radio_button_style5);
        radioStyle6 = (RadioButton) findViewById(R.id.radio_button_style6);

        cubeSizeLargeRadio = (RadioButton) findViewById(R.id.radioButtonWallpaperCubeSizeLarge);
        cubeSizeMediumRadio = (RadioButton) findViewById(R.id.radioButtonWallpaperCubeSizeMedium);
        cubeSizeSmallRadio = (RadioButton) findViewById(R.id.radioButtonWallpaperCubeSizeSmall);

        cubeSizeLargeLabel = (TextView) findViewById(R.id.txtViewWallpaperCubeSizeLarge);
        cubeSizeMediumLabel = (TextView) findViewById(R.id.txtViewWallpaperCubeSizeMedium);
        cubeSizeSmallLabel = (TextView) findViewById(R.id.txtViewWallpaperCubeSizeSmall);

    }

    /**
     * Opens the gallery with the Flickr source and top background turned off and the device
     * gallery on; the picked path comes back in onActivityResult under request code 101.
     */
    private void launchGalleryPicker() {
        Intent intent = new Intent()
                .setClass(this, GalleryTabActivity.class);
        intent.putExtra(IntentKeys.titleExtra, getString(R.string.select_a_photo));
        intent.putExtra(IntentKeys.flickrEnableExtra, false);
        intent.putExtra(IntentKeys.topBackgroundEnableExtra, false);
        intent.putExtra(IntentKeys.galleryEnableExtra, true);
        startActivityForResult(intent, 101);
    }

    /**
     * Same drawing as showPhotoBitmap, but it uses the freshly cropped selectedBitmap and the slot
     * recorded in selectedSlot.
     */
    private void showSelectedPhoto()
    {
        if(selectedBitmap == null || selectedBitmap.isRecycled())
        {
            return;
        }

        switch (selectedSlot)
        {
            case 0:
                photoView0.setImageBitmap(selectedBitmap);
                clearPhotoView0.setVisibility(View.VISIBLE);
                break;
            case 1:
                photoView1.setImageBitmap(selectedBitmap);
                clearPhotoView1.setVisibility(View.VISIBLE);
                break;
            case 2:
                photoView2.setImageBitmap(selectedBitmap);
                clearPhotoView2.setVisibility(View.VISIBLE);
                break;
            case 3:
                photoView3.setImageBitmap(selectedBitmap);
                clearPhotoView3.setVisibility(View.VISIBLE);
                break;
            case 4:
                photoView4.setImageBitmap(selectedBitmap);
                clearPhotoView4.setVisibility(View.VISIBLE);
                break;
            case 5:
                photoView5.setImageBitmap(selectedBitmap);
                clearPhotoView5.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Unchecks all six style buttons so that exactly one is checked after the caller marks its
     * choice.
     */
    private void resetStyleButtons() {
        radioStyle1.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        radioStyle2.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        radioStyle3.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        radioStyle4.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        radioStyle5.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        radioStyle6.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);

    }

    /**
     * Unchecks all three size buttons and greys their labels; callers then mark one size in the
     * accent colour.
     */
    private void resetCubeSizeButtons() {
        cubeSizeLargeRadio.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        cubeSizeMediumRadio.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        cubeSizeSmallRadio.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        cubeSizeLargeLabel.setTextColor(getResources().getColor(R.color.unselected_text_color));
        cubeSizeMediumLabel.setTextColor(getResources().getColor(R.color.unselected_text_color));
        cubeSizeSmallLabel.setTextColor(getResources().getColor(R.color.unselected_text_color));

    }

    /**
     * Rebuilds the slot thumbnails from the files already in the cubewallpaper folder, creating
     * the folder first when it is missing.
     */
    private void loadSavedPhotos()
    {
        String photoDirPath = Environment.getExternalStorageDirectory() + "/cubewallpaper";
        File photoDirectory = new File(photoDirPath);
        if (!photoDirectory.exists())
            photoDirectory.mkdirs();

        File[] photoFiles = photoDirectory.listFiles();
        int photoSlot;
        Bitmap photoBitmap;
        if(photoFiles != null && photoFiles.length > 0)
        {
            for(File photoFile:photoFiles)
            {
                    String filePath = photoFile.getAbsolutePath();
                    String fileName = photoFile.getName();
                    // Only "<integer>.<ext>" names are slot photos; ".nomedia" and any other file
                    // are skipped. Numbers outside 0 to 5 are parsed, but showPhotoBitmap ignores
                    // them.
                    if(!fileName.matches("\\d{1,9}\\.[^.]*"))
                    {
                        continue;
                    }
                    // The regex allows at most nine digits, so the parse stays within int range
                    // (999999999 is below 2147483647). For example, "3.png" gives slot 3 and
                    // "12.png" gives slot 12.
                    photoSlot = Integer.parseInt(fileName.substring(0,fileName.lastIndexOf(".")));
                    Log.e("CubeWallpaperService", filePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    // The thumbnail is loaded through ImageLoader with 100 by 100 arguments; a
                    // null result is dropped by showPhotoBitmap.
                    photoBitmap = ImageLoader.loadScaledBitmap(this, 100, 100, false, null, filePath);
                showPhotoBitmap(photoSlot,photoBitmap);
                }
        }
    }

    /**
     * Returns true when the cubewallpaper folder holds any file other than ".nomedia". Unlike
     * loadSavedPhotos, it does not check that names are numeric, so any stray file counts.
     */
    private boolean hasSavedPhotos()
    {
        boolean hasPhotos = false;

        String photoDir = (Environment.getExternalStorageDirectory() + "/cubewallpaper");
        File photoDirectory = new File(photoDir);

        if (!photoDirectory.exists())
            photoDirectory.mkdirs();

        File[] photoFiles = photoDirectory.listFiles();

        if(photoFiles != null && photoFiles.length > 0)
        {
            for(File photoFile:photoFiles)
            {
                if(!photoFile.getName().equals(".nomedia"))
                {
                    hasPhotos = true;
                    break;
                }
            }
        }

        return hasPhotos;
    }
    /**
     * Setting the wallpaper is blocked with a toast until at least one photo file exists. The
     * style, size index and ratio are written to Settings before the picker opens.
     */
    public void OnClickSetWallpaper(View view) {

        if (hasSavedPhotos()) {
            Settings.setSelectedStyle(this, styleIndex);
            Settings.setSelectedWallpaperSize(this,cubeSizeIndex);
            Settings.setSelectedWallpaperSizeRatio(this,sizeRatio);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            try {
                // Resets the current wallpaper to the system default before the live wallpaper
                // screen opens; an IOException is only printed and the flow goes on.
                wallpaperManager.clear();

            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent();
            // The direct change-live-wallpaper action and its component extra exist from API 16.
            // Older devices get the general live wallpaper chooser, where the user must find the
            // cube service.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                {
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(WallpaperSettingActivity.this, CubeWallpaperService.class));
            } else {
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            }
            startActivity(intent);
        }
        else
        {
            Toast.makeText(getBaseContext(), getString(R.string.label_select_image), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // Only successful results are handled; a cancelled gallery or cropper marks this
        // activity's own result as cancelled and leaves the slots as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // resultCode is already known to be OK here, so only a null intent reaches the
                    // toast branch.
                    if (resultCode == RESULT_OK && null != returnedIntent) {
                        String filePath = returnedIntent.getStringExtra("path");

                        // Collects every picked path in the shared list that onCreate resets each
                        // time this screen is created.
                        AppConstants.filePaths.add(filePath);

                        File pickedImage = new File(filePath);
                        Uri imageURI = Uri.fromFile(pickedImage);

                        Intent launchCropper = new Intent(this, CropperLibMainActivity.class);
                        launchCropper.putExtra("icon for back button", R.drawable.ic_arrow_back_black_24dp);
                        launchCropper.putExtra("icon for done button", R.drawable.ic_done_black_24dp);
                        // A 1:1 crop keeps each photo square, one per cube face.
                        launchCropper.putExtra("extra_cropper_ratio", "1:1");//square photo
                        launchCropper.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));
                        launchCropper.putExtra("title name", getString(R.string.title_crop_image));
                        launchCropper.setData(imageURI);
                        startActivityForResult(launchCropper, 102);//go to cropping library
                    } else {
                        Toast.makeText(this, getString(R.string.no_image_found), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 102:

                    if (CropResultHolder.croppedBitmap != null) {

                        // The cropper's static result is copied into a new mutable bitmap, so the
                        // scaling and saving below work on this activity's own copy.
                        selectedBitmap = CropResultHolder.croppedBitmap.copy(CropResultHolder.croppedBitmap.getConfig(), true);
                        // The scaled result replaces the copy, and that scaled bitmap is what gets
                        // saved and shown.
                        selectedBitmap = BitmapScaler.createScaledBitmap(selectedBitmap,1024, 1024,BitmapScaler.ScaleMode.FIT);
                        // The file name follows the slot, for example "2.png" for slot 2, which is
                        // the pattern loadSavedPhotos parses and deletePhotoFile removes.
                        ImageSaver.saveBitmap(selectedBitmap,selectedSlot + ".png",true,false);

                        showSelectedPhoto();
                        if (AdManager.isAdReady(getApplication())) {
                            AdManager.showAd();
                        }
                    }
                    else
                        {
                        Toast.makeText(this, getString(R.string.title_result), Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    break;
            }
        } else {
            setResult(RESULT_CANCELED);
        }

    }

    /**
     * Shows an interstitial if one is loaded, then lets the default back handling close the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * Records which slot was tapped before opening the gallery, because the crop result arrives
     * later and uses selectedSlot to choose the file name.
     */
    public void onClickPhotoSelect(View view)
    {
        switch (view.getId())
        {
            case R.id.imgViewPhoto0:
                selectedSlot = 0;
                launchGalleryPicker();
                break;
            case R.id.imgViewPhoto1:
                selectedSlot = 1;
                launchGalleryPicker();
                break;
            case R.id.imgViewPhoto2:
                selectedSlot = 2;
                launchGalleryPicker();
                break;
            case R.id.imgViewPhoto3:
                selectedSlot = 3;
                launchGalleryPicker();
                break;
            case R.id.imgViewPhoto4:
                selectedSlot = 4;
                launchGalleryPicker();
                break;
            case R.id.imgViewPhoto5:
                selectedSlot = 5;
                launchGalleryPicker();
                break;
        }
    }

    /**
     * Puts the add icon back in the slot, hides its clear button and deletes the slot's file.
     * hasSavedPhotos then stops counting the slot once no other files remain.
     */
    public void onClickRemovePhoto(View view)
    {
        switch (view.getId())
        {
            case R.id.imgViewClearPhoto0:
                photoView0.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView0.setVisibility(View.GONE);
                deletePhotoFile(0);
                break;
            case R.id.imgViewClearPhoto1:
                photoView1.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView1.setVisibility(View.GONE);
                deletePhotoFile(1);
                break;
            case R.id.imgViewClearPhoto2:
                photoView2.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView2.setVisibility(View.GONE);
                deletePhotoFile(2);
                break;
            case R.id.imgViewClearPhoto3:
                photoView3.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView3.setVisibility(View.GONE);
                deletePhotoFile(3);
                break;
            case R.id.imgViewClearPhoto4:
                photoView4.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView4.setVisibility(View.GONE);
                deletePhotoFile(4);
                break;
            case R.id.imgViewClearPhoto5:
                photoView5.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView5.setVisibility(View.GONE);
                deletePhotoFile(5);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_setting);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        // The shared path and bitmap lists are replaced with fresh empty lists each time the
        // screen is created, so nothing from an earlier visit is carried over.
        if (AppConstants.filePaths != null && AppConstants.filePaths.size() > 0) {
            AppConstants.filePaths.clear();
            AppConstants.filePaths = null;
        }

        if (AppConstants.cubeBitmaps != null && AppConstants.cubeBitmaps.size() > 0) {
            AppConstants.cubeBitmaps.clear();
            AppConstants.cubeBitmaps = null;
        }

        AppConstants.filePaths = new ArrayList<String>();
        AppConstants.cubeBitmaps = new ArrayList<Bitmap>();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        // The title is set as HTML so it shows in white, replacing the empty title set above.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + this.getString(R.string.wallpaper_settings_label) + "</font>"));

        // Order matters: views must be bound before restoreSelections and loadSavedPhotos touch
        // them, and screenWidth is already measured for the ratio.
        bindViews();
        restoreSelections();
        loadSavedPhotos();

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar's up arrow goes through onBackPressed, so it gets the same ad check as the
        // hardware back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each label or style image shares a case with its radio button, so tapping either one selects
     * it. Choices only change fields and drawables here; nothing is saved until
     * OnClickSetWallpaper.
     */
    public void onRadioButtonClicked(View view) {

        switch (view.getId()) {

            case R.id.txtViewWallpaperCubeSizeLarge:
            case R.id.radioButtonWallpaperCubeSizeLarge:
                resetCubeSizeButtons();
                cubeSizeIndex=0;
                cubeSizeLargeRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                cubeSizeLargeLabel.setTextColor(getResources().getColor(R.color.colorAccent));

                // Same ratio as restoreSelections uses for large: half the width, for example 0.5
                // at 1080 pixels.
                sizeRatio = ((float) (screenWidth / 2)) / screenWidth;

                break;

            case R.id.txtViewWallpaperCubeSizeMedium:
            case R.id.radioButtonWallpaperCubeSizeMedium:
                resetCubeSizeButtons();
                 cubeSizeIndex=1;
                cubeSizeMediumRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                cubeSizeMediumLabel.setTextColor(getResources().getColor(R.color.colorAccent));

                // Medium is a quarter of the width, for example 270/1080 = 0.25.
                sizeRatio = ((float) (screenWidth / 4)) / screenWidth;


                break;

            case R.id.txtViewWallpaperCubeSizeSmall:
            case R.id.radioButtonWallpaperCubeSizeSmall:
                resetCubeSizeButtons();
                 cubeSizeIndex=2;
                cubeSizeSmallRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                cubeSizeSmallLabel.setTextColor(getResources().getColor(R.color.colorAccent));

                // Small is an eighth of the width, for example 135/1080 = 0.125.
                sizeRatio = ((float) (screenWidth / 8)) / screenWidth;


                break;

            case R.id.imageview_style1:
            case R.id.radio_button_style1:
                // Every style case resets all six buttons before checking its own, keeping exactly
                // one checked; styleIndex is 0 based while the button names start at 1.
                resetStyleButtons();
                styleIndex = 0;
                radioStyle1.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);


                break;

            case R.id.imageview_style2:
            case R.id.radio_button_style2:
                resetStyleButtons();
                styleIndex = 1;
                radioStyle2.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);


                break;

            case R.id.imageview_style3:
            case R.id.radio_button_style3:
                resetStyleButtons();
                styleIndex = 2;
                radioStyle3.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);


                break;

            case R.id.imageview_style4:
            case R.id.radio_button_style4:
                resetStyleButtons();
                styleIndex = 3;
                radioStyle4.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);


                break;

            case R.id.imageview_style5:
            case R.id.radio_button_style5:
                resetStyleButtons();
                styleIndex = 4;
                radioStyle5.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);


                break;

            case R.id.imageview_style6:
            case R.id.radio_button_style6:
                resetStyleButtons();
                styleIndex = 5;
                radioStyle6.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);


                break;

        }
    }
}
