package com.bralalia.android.mobile.callback;

/**
 * Callback interface for search history related actions
 */
public interface SearchHistoryListener {
    /**
     * Each callback carries a message describing the change to the search history.
     */
    public void onHistoryCleared(String message);
    public void onHistoryUpdated(String message);
    public void onHistoryAdded(String message);
    public void onHistoryRemoved(String message);
}
