/*
 * Shows the handed-over point of interest in the text layout: its name as title, then its text and
 * coordinates.
 */
package com.ixberia.rgc.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.model.POIScreen;

/**
 * Shows one point of interest: its name, text and coordinates.
 */
public class POIDetailsScreenActivity extends ActionScreenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textscreen);
        // The data must be a POIScreen.Poi, which the list screen sets before opening this one.
        POIScreen.Poi poi = (POIScreen.Poi) acc.getNextActivityData();
        ((TextView) findViewById(R.id.navbarTitle)).setText(poi.getName());
        ((TextView) findViewById(R.id.text)).setText(poi.getText() + "\n\n" + poi.getLat() + ", " + poi.getLon());
    }
}
