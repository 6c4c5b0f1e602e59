package com.zenrezo.trackr.geofences;

/**
 * A geofence with the name of its place. The radius is in metres.
 */
public class NamedGeofence {
    public String id;
    public String name;
    public double latitude;
    public double longitude;
    public int radius;
}
