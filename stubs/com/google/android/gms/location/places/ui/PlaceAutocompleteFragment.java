// Stand-in for Google Play services Places (com.google.android.gms.location.places.ui.PlaceAutocompleteFragment): a search box; Google's place search is not rebuilt, a run picks the place.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;

public class PlaceAutocompleteFragment extends Fragment {

    private PlaceSelectionListener listener;
    private TextView searchBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchBox = new TextView(inflater.getContext());
        searchBox.setHint("Search");
        searchBox.setBackgroundColor(Color.WHITE);
        searchBox.setTextColor(Color.BLACK);
        searchBox.setPadding(24, 24, 24, 24);
        return searchBox;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /** What the search overlay does when the user taps a result: the place goes to the listener. */
    public void pickPlace(String name, Place place) {
        if (searchBox != null) {
            searchBox.setText(name);
        }
        if (listener != null) {
            listener.onPlaceSelected(place);
        }
    }
}
