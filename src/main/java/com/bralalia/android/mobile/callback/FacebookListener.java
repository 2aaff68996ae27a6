package com.bralalia.android.mobile.callback;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

/**
 * Callback interface for facebook actions
 */
public interface FacebookListener {
    /**
     * Receives a Facebook request error, a response or a cancel, keyed by request id.
     */
    public void onFacebookError(int requestId, FacebookRequestError error);
    public void onFacebookResponse(int requestId, GraphResponse response);
    public void onFacebookCancel();
}
