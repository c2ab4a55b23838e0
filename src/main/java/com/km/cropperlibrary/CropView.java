package com.km.cropperlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo fitted and centred, with a crop frame of a fixed ratio that a finger drags
 * around. The frame is kept in photo pixels and never leaves the photo.
 */
public class CropView extends View {
    private final Bitmap photo;
    private final RectF frame;
    private final RectF photoOnScreen = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float scale = 1f;
    private float lastX, lastY;

    /**
     * The first frame is the largest of ratioWidth:ratioHeight that fits in the photo, centred.
     * A 1600x900 photo at 1:1 gets columns 350 to 1250.
     */
    public CropView(Context context, Bitmap photo, float ratioWidth, float ratioHeight) {
        super(context);
        this.photo = photo;
        float width = photo.getWidth();
        float height = width * ratioHeight / ratioWidth;
        if (height > photo.getHeight()) {
            height = photo.getHeight();
            width = height * ratioWidth / ratioHeight;
        }
        float left = (photo.getWidth() - width) / 2;
        float top = (photo.getHeight() - height) / 2;
        frame = new RectF(left, top, left + width, top + height);

        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scale = Math.min((float) w / photo.getWidth(), (float) h / photo.getHeight());
        float left = (w - photo.getWidth() * scale) / 2;
        float top = (h - photo.getHeight() * scale) / 2;
        photoOnScreen.set(left, top, left + photo.getWidth() * scale, top + photo.getHeight() * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(photo, null, photoOnScreen, photoPaint);
        float left = photoOnScreen.left + frame.left * scale;
        float top = photoOnScreen.top + frame.top * scale;
        float right = photoOnScreen.left + frame.right * scale;
        float bottom = photoOnScreen.top + frame.bottom * scale;
        // The photo outside the frame is shaded.
        canvas.drawRect(photoOnScreen.left, photoOnScreen.top, photoOnScreen.right, top, shadePaint);
        canvas.drawRect(photoOnScreen.left, bottom, photoOnScreen.right, photoOnScreen.bottom, shadePaint);
        canvas.drawRect(photoOnScreen.left, top, left, bottom, shadePaint);
        canvas.drawRect(right, top, photoOnScreen.right, bottom, shadePaint);
        canvas.drawRect(left, top, right, bottom, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger move on screen moves the frame by the same distance over the photo.
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                dx = Math.max(-frame.left, Math.min(dx, photo.getWidth() - frame.right));
                dy = Math.max(-frame.top, Math.min(dy, photo.getHeight() - frame.bottom));
                frame.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Cuts the photo to the frame, at the photo's full resolution.
     */
    public Bitmap getCroppedBitmap() {
        Rect cut = new Rect();
        frame.round(cut);
        return Bitmap.createBitmap(photo, cut.left, cut.top,
                Math.min(cut.width(), photo.getWidth() - cut.left),
                Math.min(cut.height(), photo.getHeight() - cut.top));
    }
}
