/*
 * Kind of a waypoint, chosen in GPXWaypointParser from its src text.
 */
package com.belleria.sportmanager.datamanager.gpxconverter.dataparser;

public enum GpxWaypointSrcType
{
    smartSign, turnByTurn
}
