// Stand-in for the Google IMA SDK (v3): where ads would be shown and by which player.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public interface AdDisplayContainer {
    void setPlayer(VideoAdPlayer player);

    void setAdContainer(ViewGroup container);
}
