package com.bralalia.android.mobile.callback;

import android.support.v7.widget.RecyclerView;

/**
 * Callback interface for recycler related actions
 */
public interface RecyclerListener {
    /**
     * Passes the RecyclerView a component has been attached to.
     */
    public void onRecyclerAttached(RecyclerView recyclerView);
}
