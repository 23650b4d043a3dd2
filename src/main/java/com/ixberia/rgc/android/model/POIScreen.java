/*
 * Holds points of interest in an initially empty, mutable list that ContentParser fills from point
 * children; GoogleMapsPinScreen inherits it and MapPinScreen reuses the Poi type.
 */
package com.ixberia.rgc.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Points of interest: a list, or the details of the only one.
 */
public class POIScreen extends Screen {

    /**
     * One point of interest.
     */
    public static class Poi {

        private String name;
        private String text;
        /**
         * The coordinates are stored exactly as ContentParser parsed them from the lat and lon
         * attributes.
         */
        private double lat;
        private double lon;

        public Poi(String name, String text, double lat, double lon) {
            this.name = name;
            this.text = text;
            this.lat = lat;
            this.lon = lon;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }

    /**
     * Returned live, so callers add points directly to it.
     */
    private List<Poi> pois = new ArrayList<Poi>();

    public POIScreen(String title) {
        super(title);
    }

    public List<Poi> getPois() {
        return pois;
    }
}
