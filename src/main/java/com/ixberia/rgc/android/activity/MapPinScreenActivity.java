package com.ixberia.rgc.android.activity;

/**
 * Shows the pins of a map pin screen as a list, as the points of a POI screen are shown.
 */
public class MapPinScreenActivity extends POIScreenListActivity {
}
