/*
 * Serializable navigation instruction made of a coordinate, display text and a direction code
 * derived from a route step's maneuver or modifier string. The codes are 0 straight, 1 slight
 * left, 2 left, 3 slight right and 4 right, with -1 until something sets them. setManeuver and
 * setModifier write the same direction, so whichever runs last wins, and an unrecognized string
 * leaves the previous code in place.
 */
package com.belleria.workout.data;

import java.io.Serializable;

public class TurnByTurn implements Serializable {
    private int direction;
    private double latitude;
    private double longitude;
    /**
     * Transient, so it is not serialized and reads back as null after deserialization.
     */
    private transient Object marker;
    private String maneuver;
    private String modifier;
    private String text;

    public TurnByTurn(double latitude, double longitude, String text) {
        this.direction = -1;
        this.latitude = latitude;
        this.longitude = longitude;
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    /**
     * Fork, ramp, roundabout, plain, sharp and u-turn variants all collapse to the plain left (2)
     * or right (4) code; only the slight turns keep codes of their own.
     */
    public void setManeuver(String maneuver) {
        this.maneuver = maneuver;
        if (maneuver.equals("straight")) {
            this.direction = 0;
            return;
        }
        if (maneuver.equals("turn-slight-left")) {
            this.direction = 1;
            return;
        }
        if (maneuver.equals("fork-left") || maneuver.equals("ramp-left") || maneuver.equals("roundabout-left") || maneuver.equals("turn-left") || maneuver.equals("turn-sharp-left") || maneuver.equals("uturn-left")) {
            this.direction = 2;
        } else if (maneuver.equals("turn-slight-right")) {
            this.direction = 3;
        } else if (maneuver.equals("fork-right") || maneuver.equals("ramp-right") || maneuver.equals("roundabout-right") || maneuver.equals("turn-right") || maneuver.equals("turn-sharp-right") || maneuver.equals("uturn-right")) {
            this.direction = 4;
        }
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
        if (modifier.equals("straight")) {
            this.direction = 0;
            return;
        }
        if (modifier.equals("slight left")) {
            this.direction = 1;
            return;
        }
        // Sharp turns share the plain left and right codes here as well.
        if (modifier.equals("left") || modifier.equals("sharp left")) {
            this.direction = 2;
        } else if (modifier.equals("slight right")) {
            this.direction = 3;
        } else if (modifier.equals("sharp right") || modifier.equals("right")) {
            this.direction = 4;
        }
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return this.direction;
    }

    public void setMarker(Object marker) {
        this.marker = marker;
    }

    public Object getMarker() {
        return this.marker;
    }
}
