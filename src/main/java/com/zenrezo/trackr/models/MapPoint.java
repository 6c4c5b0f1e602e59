/*
 * Holds one marker's title, snippet and coordinates, fixed at construction. It is Serializable so
 * MapActivity can read it with getSerializableExtra, and each field is a String or double, so
 * default serialization covers it.
 */
package com.zenrezo.trackr.models;

import java.io.Serializable;

/**
 * A marker handed to MapActivity as an intent extra.
 */
public class MapPoint implements Serializable {

    private final String mTitle;
    private final String mSnippet;
    private final double mLat;
    private final double mLng;

    public MapPoint(String title, String snippet, double lat, double lng) {
        mTitle = title;
        mSnippet = snippet;
        mLat = lat;
        mLng = lng;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }
}
