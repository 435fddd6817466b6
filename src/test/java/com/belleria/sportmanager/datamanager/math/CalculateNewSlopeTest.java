package com.belleria.sportmanager.datamanager.math;

import static org.junit.Assert.assertEquals;

import com.belleria.sportmanager.datamanager.datamodel.RouteData;

import org.junit.Test;

public class CalculateNewSlopeTest {

    /** Rides 80 m of a steady grade in 10 m steps, the altitude read from the route. */
    private static double ride(double gradePercent, double speedKMH) {
        RouteData route = new RouteData();
        for (int i = 0; i < 6; i++) {
            route.addVertexPos(0.001 * i, 0);
            route.addVertexAltM((float) (route.getTotalDisM() * gradePercent / 100));
        }
        CalculateNewSlope.SLOPE_DISTANCE_M_RANGE = 50;
        CalculateNewSlope slope = CalculateNewSlope.getInstance();
        slope.resetValue();
        double result = 0;
        for (int d = 10; d <= 80; d += 10) {
            result = slope.calculateSlope(speedKMH, 10, d * gradePercent / 100, route);
        }
        return result;
    }

    /** Whole percent when slow (below 5) or gentle (below 2.1%), else floored to 0.1%. */
    @Test
    public void slopeIsTheGradeOfTheRoadAroundTheRider() {
        assertEquals(6.4, ride(6.45, 20), 1e-9);
        assertEquals(-3.5, ride(-3.45, 20), 1e-9);
        assertEquals(6, ride(6.45, 3), 1e-9);
        assertEquals(2, ride(1.6, 20), 1e-9);
    }
}
