package com.ixberia.rgc.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Pins on a map of the app's own. It holds points like a POIScreen but is not one, as the two
 * open different screens.
 */
public class MapPinScreen extends Screen {

    /**
     * Shares only the point type, so instanceof POIScreen is false for this screen.
     */
    private List<POIScreen.Poi> pois = new ArrayList<POIScreen.Poi>();

    public MapPinScreen(String title) {
        super(title);
    }

    public List<POIScreen.Poi> getPois() {
        return pois;
    }
}
