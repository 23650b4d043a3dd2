package com.ixberia.rgc.android.model;

/**
 * Points shown on a map outside the app.
 */
public class GoogleMapsPinScreen extends POIScreen {

    /**
     * As a POIScreen subtype it passes every instanceof POIScreen test.
     */
    public GoogleMapsPinScreen(String title) {
        super(title);
    }
}
