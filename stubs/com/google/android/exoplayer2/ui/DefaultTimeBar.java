// Stand-in for ExoPlayer 2 (r2.5): a plain time bar; a touch at x scrubs to x/width of the player's duration.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class DefaultTimeBar extends View implements TimeBar {
    private final Paint paint = new Paint();
    private OnScrubListener listener;
    SimpleExoPlayer player;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setListener(OnScrubListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Duration comes from the player field set by SimpleExoPlayerView, not from setDuration as
        // in ExoPlayer's time bar; a touch at x 100 on a 400-pixel bar over 60,000 ms scrubs to
        // 15,000.
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        if (!isEnabled() || duration <= 0 || getWidth() == 0) {
            return false;
        }
        long scrubPosition = (long) (duration * Math.max(0, Math.min(1, event.getX() / getWidth())));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onScrubStart(this, scrubPosition);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onScrubMove(this, scrubPosition);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                if (listener != null) {
                    listener.onScrubStop(this, scrubPosition, event.getAction() == MotionEvent.ACTION_CANCEL);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int y = getHeight() / 2;
        paint.setStrokeWidth(Math.max(4, getHeight() / 4));
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, y, getWidth(), y, paint);
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        if (duration > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawLine(0, y, getWidth() * Math.min(1f, (float) player.getCurrentPosition() / duration), y, paint);
        }
    }
}
