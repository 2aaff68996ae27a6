// Stand-in for Google Play services Maps (com.google.android.gms.maps.SupportMapFragment): a plain map area; the map is handed over once the fragment is up.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapArea = new FrameLayout(inflater.getContext());
        mapArea.setBackgroundColor(Color.rgb(0xAA, 0xD3, 0xDF));
        return mapArea;
    }

    /** Like the real one, the callback comes later on the main thread, never inside this call. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
