// Stand-in for the Google IMA SDK (v3): an ad service that serves no ad; the loader reports every request as an ad error.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public class ImaSdkFactory {
    private static ImaSdkFactory instance;

    public static ImaSdkFactory getInstance() {
        if (instance == null) {
            instance = new ImaSdkFactory();
        }
        return instance;
    }

    public AdsLoader createAdsLoader(Context context) {
        // The context is ignored, and the returned loader fetches nothing, unlike the SDK's
        // loader, which loads the requested ads.
        return new Loader();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        // Player and container are dropped, whereas the SDK's container uses them to show ads.
        return new AdDisplayContainer() {
            @Override
            public void setPlayer(VideoAdPlayer player) {
            }

            @Override
            public void setAdContainer(ViewGroup container) {
            }
        };
    }

    public AdsRequest createAdsRequest() {
        return new Request();
    }

    private static final class Request implements AdsRequest {
        String adsResponse;

        @Override
        public void setAdsResponse(String adsResponse) {
            this.adsResponse = adsResponse;
        }

        @Override
        public void setAdDisplayContainer(AdDisplayContainer container) {
        }

        @Override
        public void setContentProgressProvider(ContentProgressProvider provider) {
        }
    }

    private static final class Loader implements AdsLoader {
        private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            errorListeners.add(listener);
        }

        /**
         * The listener is discarded, so onAdsManagerLoaded never fires, unlike in the SDK.
         */
        @Override
        public void addAdsLoadedListener(AdsLoadedListener listener) {
        }

        @Override
        public void contentComplete() {
        }

        /** No ad is ever loaded: an empty request is invalid, any other gets an empty VAST response. */
        @Override
        public void requestAds(AdsRequest request) {
            String response = ((Request) request).adsResponse;
            final AdError error = response == null || response.isEmpty()
                    ? new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.INVALID_ARGUMENTS,
                    "Ads request must have an ad tag URL or an ads response.")
                    : new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE,
                    "No ads in the VAST response.");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                        listener.onAdError(new AdErrorEvent() {
                            @Override
                            public AdError getError() {
                                return error;
                            }
                        });
                    }
                }
            });
        }
    }
}
