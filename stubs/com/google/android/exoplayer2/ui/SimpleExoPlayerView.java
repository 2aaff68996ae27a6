// Stand-in for ExoPlayer 2 (r2.5): the player view; draws no video, wires the layout's exo_play, exo_pause and exo_progress (controller ids) to the player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(final SimpleExoPlayer player) {
        this.player = player;
        final View play = findControl("exo_play");
        final View pause = findControl("exo_pause");
        final View progress = findControl("exo_progress");
        if (play != null) {
            play.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleExoPlayerView.this.player.setPlayWhenReady(true);
                }
            });
        }
        if (pause != null) {
            pause.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleExoPlayerView.this.player.setPlayWhenReady(false);
                }
            });
        }
        // Unlike ExoPlayer's view, no scrub listener is set here, so the time bar does not seek by
        // itself, and no video surface is made.
        if (progress instanceof DefaultTimeBar) {
            ((DefaultTimeBar) progress).player = player;
        }
    }

    private View findControl(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }
}
