package com.bralalia.android.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * A transformation that rounds the corners of your image.<br/>
 * Corner radius and margin can also be set.
 */
public class RoundedCornersTransformation implements Transformation {

    private final int radius;
    private final int margin;

    /**
     * Create the transformation.
     *
     * @param radius The corner radius (in pixels).
     * @param margin The desired margin size (in pixels).
     */
    public RoundedCornersTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLAMP stretches edge pixels, but the shader stays aligned to the source so the inset
        // rectangle shows the matching image region.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        RectF rectF = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // The source is recycled since a new bitmap replaces it; callers must not use it after
        // this.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
