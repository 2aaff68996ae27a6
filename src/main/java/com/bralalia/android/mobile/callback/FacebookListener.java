package com.bralalia.android.mobile.callback;

import com.facebook.m;
import com.facebook.t;

/**
 * Callback interface for facebook actions
 */
public interface FacebookListener {
    /**
     * Receives a Facebook result, a failure or a cancel, keyed by request id.
     */
    public void onFacebookResult(int requestId, m response);
    public void onFacebookFailure(int i, t error);
    public void onFacebookCancel();
}
