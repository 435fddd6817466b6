package com.belleria.sportmanager.datamanager.datamodel;

import java.io.Serializable;

/**
 * A point on the earth: latitude and longitude in degrees, altitude in meters.
 */
public class LatLong implements Serializable
{
    public double latitude;
    public double longitude;
    public float altitude;

    public LatLong(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }
}
