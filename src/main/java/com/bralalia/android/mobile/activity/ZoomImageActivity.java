/*
 * Full-screen viewer that reads an image URL from the imageURL extra, loads it through Picasso and
 * shows the bitmap in a GestureImageView added to lyt_zoom_image. Pause and resume are forwarded
 * to the application object.
 */
package com.bralalia.android.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.polites.android.GestureImageView;

public class ZoomImageActivity extends Activity {

	private String imageUrl;
	// Picasso keeps a target only weakly; this field keeps it until the image arrives.
	private Target imageTarget;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zoom_image);

        Intent passedIntent = getIntent();
        imageUrl = passedIntent.getStringExtra("imageURL");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		final GestureImageView imageView = new GestureImageView(this);
		// The bitmap is decoded as RGB_565, which uses two bytes per pixel instead of four and has
		// no alpha. Placeholder and error drawables are configured, but the target's prepare and
		// failure callbacks are empty, so the view shows nothing until a bitmap is delivered.
		Picasso.with(this)
				.load(imageUrl)

				.placeholder(R.drawable.blur_0)
				.error(R.drawable.blur_0)
				.config(Bitmap.Config.RGB_565)
				.into(imageTarget = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						imageView.setImageBitmap(bitmap);
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {

					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {

					}
				});

		imageView.setLayoutParams(params);
        ViewGroup lytZoomImage = (ViewGroup) findViewById(R.id.lyt_zoom_image);
        lytZoomImage.addView(imageView);
	}

    /**
     * Each pause and resume is passed to the application object with this activity as the
     * argument.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((TeleTangoApplication) getApplication()).onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TeleTangoApplication) getApplication()).onActivityResumed(this);
    }

}
