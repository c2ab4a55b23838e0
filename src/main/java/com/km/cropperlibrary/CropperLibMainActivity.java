/*
 * Decodes the photo named by the intent, shows it in a CropView under a top bar built in code, and
 * hands the result back to the caller. onCreate builds everything; the two icons only end the
 * screen, and Done must run before finish so the caller finds the cut in CropResultHolder when its
 * result arrives.
 */
package com.km.cropperlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.cubephotos.processing.ImageLoader;

/**
 * Crop screen. The intent's data is the photo's file Uri; "extra_cropper_ratio" ("w:h") fixes
 * the frame's shape, and the top bar takes its icons, colour and title from the other extras.
 * Done leaves the cut photo in CropResultHolder.croppedBitmap and returns RESULT_OK; back, or a
 * photo that can't be read, returns RESULT_CANCELED.
 */
public class CropperLibMainActivity extends Activity {
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The photo is decoded at full size and turned upright, so the cut is in photo pixels.
        String photoPath = getIntent().getData().getPath();
        Bitmap photo = ImageLoader.correctOrientation(BitmapFactory.decodeFile(photoPath), photoPath);
        // The return matters: finish() does not stop onCreate, and everything below needs the
        // photo.
        if (photo == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The extra must be present and hold two numbers around a colon; "16:9" gives a 16 by 9
        // frame.
        String[] ratio = getIntent().getStringExtra("extra_cropper_ratio").split(":");
        cropView = new CropView(this, photo, Float.parseFloat(ratio[0]), Float.parseFloat(ratio[1]));
        cropView.setBackgroundColor(Color.BLACK);

        float density = getResources().getDisplayMetrics().density;
        // At density 2 the bar is 112 px high and each icon has 24 px padding.
        int barHeight = (int) (56 * density);
        int iconPadding = (int) (12 * density);

        LinearLayout topBar = new LinearLayout(this);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        // With no colour extra the bar is dark grey; the icon extras fall back to resource id 0.
        topBar.setBackgroundColor(getIntent().getIntExtra("top bar background", Color.DKGRAY));

        ImageView backView = new ImageView(this);
        backView.setImageResource(getIntent().getIntExtra("icon for back button", 0));
        backView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("title name"));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setSingleLine(true);

        ImageView doneView = new ImageView(this);
        doneView.setImageResource(getIntent().getIntExtra("icon for done button", 0));
        doneView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static field is written before setResult and finish, so the caller can read
                // it once RESULT_OK arrives.
                CropResultHolder.croppedBitmap = cropView.getCroppedBitmap();
                setResult(RESULT_OK);
                finish();
            }
        });

        topBar.addView(backView, new LinearLayout.LayoutParams(barHeight, barHeight));
        // Width 0 with weight 1 lets the title take what the two square icons leave.
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(doneView, new LinearLayout.LayoutParams(barHeight, barHeight));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(topBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
        // Height 0 with weight 1 gives the CropView everything below the bar; its onSizeChanged
        // then fits the photo to that area.
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        // The back icon calls this too, so both ways out give RESULT_CANCELED and leave the holder
        // untouched.
        setResult(RESULT_CANCELED);
        finish();
    }
}
