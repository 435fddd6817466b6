package com.belleria.sportmanager.datamanager.math;

import static org.junit.Assert.assertEquals;

import com.belleria.sportmanager.datamanager.datamodel.LatLong;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class GeographyMathTest {

    /** One milli-degree of arc on the equatorial sphere (R = 6378137 m). */
    private static final double M = 6378137 * Math.PI / 180 * 0.001;

    @Test
    public void signDistanceIsTheDistanceAlongTheRouteOfTheNearestPoint() {
        // A U-shaped route near the equator: north 3 M, east 1 M, back south 2 M (6 M in all).
        ArrayList<LatLong> route = new ArrayList<>(Arrays.asList(new LatLong(0, 0),
                new LatLong(0.003, 0), new LatLong(0.003, 0.001), new LatLong(0.001, 0.001)));
        ArrayList<Float> dist = new ArrayList<>();
        for (double d : new double[]{0, 3 * M, 4 * M, 6 * M}) {
            dist.add((float) d);
        }

        // Beside the first leg, halfway along it.
        assertEquals(1.5 * M, GeographyMath.CalculateSignDistOnRoute(route, dist, new LatLong(0.0015, 0.0002)), 0.01);
        // Before the start.
        assertEquals(0, GeographyMath.CalculateSignDistOnRoute(route, dist, new LatLong(-0.0005, 0)), 0.01);
        // Just past the end (0.3 M from it); the first leg passes 1 M away.
        assertEquals(6 * M, GeographyMath.CalculateSignDistOnRoute(route, dist, new LatLong(0.0007, 0.001)), 0.01);
    }
}
