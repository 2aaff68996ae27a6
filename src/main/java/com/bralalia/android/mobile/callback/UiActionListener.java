package com.bralalia.android.mobile.callback;

/**
 * Callback interface for several UI actions
 */
public interface UiActionListener {

    /**
     * Callbacks for UI actions whose handling is left to the implementer.
     */
    public void onStart();
    public void onStop2();

    /**
     * Called for refresh, text changes and index changes.
     */
    public void onRefresh();
    public void onTextChanged(String text);
    public void onIndexChanged(int position);
}
