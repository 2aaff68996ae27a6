// Stand-in for the Google IMA SDK (v3): an ads request.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public interface AdsRequest {
    void setAdsResponse(String adsResponse);

    void setAdDisplayContainer(AdDisplayContainer container);

    void setContentProgressProvider(ContentProgressProvider provider);
}
