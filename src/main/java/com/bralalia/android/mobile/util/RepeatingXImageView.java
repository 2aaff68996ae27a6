/*
 * Draws the zig_zag drawable repeated across the view's width, on top of the normal image.
 * onLayout decodes the tile and scales it to the view's height whenever the bounds change, and
 * onDraw uses that tile, so nothing extra is drawn before the first layout.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bralalia.android.thailand_tango.mobile.R;

public class RepeatingXImageView extends AppCompatImageView {

    Bitmap tile;
    Paint paint;

    public RepeatingXImageView(final Context context) {
        super(context);
    }

    public RepeatingXImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RepeatingXImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (tile != null) {
            // Steps by the tile width from x = 0: a 100-pixel view with a 30-pixel tile draws at
            // 0, 30, 60 and 90, and the last tile is clipped at the edge.
            for (int i = 0; i < getWidth(); i += tile.getWidth()) {
                canvas.drawBitmap(tile, i, 0, paint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        // b - t is the new height, so the tile is decoded again and stretched vertically only when
        // the size or position changed.
        if (changed) {
            paint = new Paint();
            tile = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.zig_zag);
            tile = Bitmap.createScaledBitmap(tile, tile.getWidth(), b - t, false);
        }
    }
}
