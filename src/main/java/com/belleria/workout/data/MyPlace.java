/*
 * A serializable place holding coordinates, address, id and name, plus optional route data: an
 * encoded overview string, vertex maps, a turn-by-turn list, and distance, ascent and descent.
 * Because marker and polyline are transient, a deserialized copy has them null while the other
 * fields survive. clear drops only the route data and keeps the location, identity and marker.
 */
package com.belleria.workout.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class MyPlace implements Serializable {

    private String id, name;
    private double latitude;
    private double longitude;
    private String address;
    /**
     * Held as Object, so callers cast it back to the type they stored. Map objects are not
     * serialized with the place.
     */
    private transient Object marker;

    // Route info:
    private transient Object polyline;
    private String overviewPolyline;
    /**
     * These stay null until set, so getVertices and getListTurnByTurn return null when no route
     * was stored and after clear.
     */
    private List<HashMap<String, String>> vertices = null;
    private List<TurnByTurn> listTurnByTurn = null;

    // for Display Route:
    private double distance, ascent, descent;

    /**
     * id and name stay null until set, and distance, ascent and descent start at 0.
     */
    public MyPlace(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;

    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMarker(Object marker) {
        this.marker = marker;
    }

    public Object getMarker() {
        return marker;
    }

    public void setPolyline(Object polyline) {
        this.polyline = polyline;
    }

    public Object getPolyline() {
        return polyline;
    }

    public void setOverviewPolyline(String overviewPolyline) {
        this.overviewPolyline = overviewPolyline;
    }

    public String getOverviewPolyline() {
        return overviewPolyline;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes by either side are shared;
     * setListTurnByTurn does the same.
     */
    public void setVertices(List<HashMap<String, String>> vertices) {
        this.vertices = vertices;
    }

    public List<HashMap<String, String>> getVertices() {
        return vertices;
    }

    public void setListTurnByTurn(List<TurnByTurn> listTurnByTurn) {
        this.listTurnByTurn = listTurnByTurn;
    }

    public List<TurnByTurn> getListTurnByTurn() {
        return listTurnByTurn;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    public void setAscent(double ascent) {
        this.ascent = ascent;
    }

    public double getAscent() {
        return ascent;
    }

    public void setDescent(double descent) {
        this.descent = descent;
    }

    public double getDescent() {
        return descent;
    }

    /**
     * Empties the vertex and turn lists before dropping them. Because the setters keep the
     * caller's lists, those caller-held lists are emptied too.
     */
    public void clear() {
        polyline = null;
        overviewPolyline = null;
        if (vertices != null) {
            vertices.clear();
            vertices = null;
        }
        if (listTurnByTurn != null) {
            listTurnByTurn.clear();
            listTurnByTurn = null;
        }
        distance = 0;
        ascent = 0;
        descent = 0;
    }

}
