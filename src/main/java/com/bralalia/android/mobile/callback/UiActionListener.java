package com.bralalia.android.mobile.callback;

/**
 * Callback interface for several UI actions
 */
public interface UiActionListener {

    /**
     * Callbacks for UI actions whose handling is left to the implementer: the left drawer, the
     * sliding panel's state and the right drawer.
     */
    public void toggleLeftDrawer();
    public void onPanelStateChanged();

    /**
     * Called for the right drawer, text changes and index changes.
     */
    public void toggleRightDrawer();
    public void onTextChanged(String text);
    public void onIndexChanged(int position);
}
