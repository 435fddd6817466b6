/*
 * Geometry on latitude/longitude points: great-circle distance in metres, a level from 1 to 5
 * computed from distance and a point value, and locating a position along a route polyline.
 * CalculateSignDistOnRoute projects the position onto every route segment with
 * minDistanceFromStart and keeps the closest. It turns that into a distance from the route start
 * using the route's cumulative distance list. All distances come from getPosDist.
 */
package com.belleria.sportmanager.datamanager.math;

import com.belleria.sportmanager.datamanager.datamodel.LatLong;

import java.util.ArrayList;

public class GeographyMath {

    /**
     * Haversine formula on a sphere with the equatorial radius. NaN input, identical points or a
     * NaN result all give 0; 0.001 degree of latitude comes to about 111.3195 m.
     */
    public static double getPosDist(double lat1, double long1, double lat2, double long2) {
        if (Double.isNaN(lat1) || Double.isNaN(long1) || Double.isNaN(lat2) || Double.isNaN(long2)) {
            return 0;
        }
        if ((lat1 == lat2) && (long1 == long2)) {
            return 0;
        }

        double earthRadius = 6378137;   // 赤道半径(単位はメートル)
        double rlat1 = deg2rad(lat1);    // 緯度１をラジアンに変換
        double rlng1 = deg2rad(long1);    // 経度１をラジアンに変換
        double rlat2 = deg2rad(lat2);    // 緯度２をラジアンに変換
        double rlng2 = deg2rad(long2);    // 経度２をラジアンに変換

        double difflat = rlat1 - rlat2;
        double difflng = rlng1 - rlng2;

        // Multiplying by 10000, rounding and dividing keeps four decimals, or 0.1 mm.
        double calculation = Math.round(2 * earthRadius *
                Math.asin(Math.sqrt(Math.pow(Math.sin(difflat/2), 2) +
                        Math.cos(rlat1) * Math.cos(rlat2) * Math.pow(Math.sin(difflng/2), 2))) * 10000) / 10000.0;
        if (Double.isNaN(calculation)) {
            calculation = 0;
        }
        return calculation;
    }

    public static double deg2rad(double deg) {
        return  deg * (Math.PI/180);
    }

    /**
     * 分級
     */
    public static int calculateLevel(double distance, double point){
        int level = 0;

        // Zero distance returns level 0 instead of dividing by zero.
        if (distance != 0) {
            double score = point * 100 / distance;
            // Example: distance 100 and point 20 give score 20, then 20 × √20 × 20 / 100 ≈ 17.9,
            // which is level 1.
            score = (score * Math.sqrt(score) * point) / 100;

            if (score < 20) {
                level = 1;
            }
            else if (score < 50) {
                level = 2;
            }
            else if (score < 120) {
                level = 3;
            }
            else if (score < 200) {
                level = 4;
            }
            else {
                level = 5;
            }
        }

        return level;
    }

    //-------
    // 計算現在位置點落在路線上最近的地方
    static public double CalculateSignDistOnRoute(ArrayList<LatLong> routePos, ArrayList<Float> routeDist, LatLong curPos) {
        // With fewer than two route points no segment is tested, and the result is routeDist[0],
        // or 0 if routeDist is empty.
        if (curPos == null || routePos == null || routeDist == null) {
            return 0;
        }

        double minDistance = 0;            // 路線上每組部分的最短距離
        double minDistanceFromStart = 0;   // 路線上每組部分的最短距離的位置
        int minSign = 0;

        for (int i = 0; i < routePos.size() - 1; i++) {
            LatLong p1 = routePos.get(i);
            LatLong p2 = routePos.get(i + 1);
            Projection projection = minDistanceFromStart(curPos, p1, p2);
            // The first segment always sets the minimum; later ones must be strictly closer, so a
            // tie keeps the earlier segment.
            if (projection != null && (i == 0 || projection.distance < minDistance)) {
                // Inside the segment the result is the vertex's cumulative distance plus the way
                // from p1 to the foot point; before p1 it snaps to vertex i, and past p2 to vertex
                // i+1.
                if (projection.segmentRatio >= 0 && projection.segmentRatio <= 1) {
                    minDistance = projection.distance;
                    minDistanceFromStart = projection.distanceFrom;
                    minSign = i;
                } else if (projection.segmentRatio < 0) {
                    minDistance = projection.distance;
                    minDistanceFromStart = 0;
                    minSign = i;
                } else if (projection.segmentRatio > 1) {
                    minDistance = projection.distance;
                    minDistanceFromStart = 0;
                    minSign = i+1;
                }
            }

        }
        if (routeDist.size() == 0)
            return 0;

        // routeDist needs an entry for every index of routePos, since minSign can be the last
        // vertex.
        minDistanceFromStart += routeDist.get(minSign);
        return minDistanceFromStart;
    }

    /**
     * segmentRatio is the projection ratio along the segment: 0 at p1 and 1 at p2.
     */
    static public class Projection
    {
        public Projection(double distance, double distanceFrom, LatLong nearestPoint, double segmentRatio)
        {
            this.distance =distance;
            this.distanceFrom =distanceFrom;
            this.nearestPoint =nearestPoint;
            this.segmentRatio =segmentRatio;
        }
        /**
         * Metres from the position to nearestPoint.
         */
        public double distance;
        // Distance to the start location.
        public double distanceFrom;
        public LatLong nearestPoint;
        public double segmentRatio;
    }

    /**
     * Projects in raw degree coordinates, treating latitude and longitude as a flat plane, then
     * measures with getPosDist. r is the dot product divided by the squared segment length, so a
     * position level with the segment's midpoint gives r = 0.5.
     */
    static public Projection minDistanceFromStart(LatLong pos, LatLong p1, LatLong p2) {
        double la = pos.latitude, lo = pos.longitude;
        double xa = p1.latitude, ya = p1.longitude;
        double xb = p2.latitude, yb = p2.longitude;


        // 路線上的點一樣
        if (xa == xb && ya == yb)
            return new Projection(getPosDist(la, lo, xa, ya), 0, new LatLong(xa, ya), 0);

        // A zero-length segment would make r_denom zero; the early return above handles it with
        // ratio 0, which callers treat as inside the segment.
        double r_numer = ((la-xa)*(xb-xa) + (lo-ya)*(yb-ya));
        double r_denom = (xb-xa)*(xb-xa)+(yb-ya)*(yb-ya);
        double r = r_numer / r_denom;

        double min_distance = 0;
        double min_distancefrom_start = 0;
        LatLong min_point = null;

        //ロケーションが直線の外側にある時
        if (r < 0) {
            // When clamped to an endpoint, distanceFrom equals the distance from pos to that
            // endpoint, not from p1.
            min_distance = getPosDist(la, lo, xa, ya);
            min_point = new LatLong(xa, ya);
            min_distancefrom_start = getPosDist(la, lo, xa, ya);
        } else if (r > 1) {
            min_distance = getPosDist(la, lo, xb, yb);
            min_point = new LatLong(xb, yb);
            min_distancefrom_start = getPosDist(la, lo, xb, yb);
        } else {
            //ロケーションが直線の内側にある時
            double px = xa + (xb - xa)*r;
            double py = ya + (yb - ya)*r;
            min_distance = getPosDist(px, py, la, lo);
            min_point = new LatLong(px, py);
            // Inside the segment, distanceFrom is measured from p1 to the foot point.
            min_distancefrom_start = getPosDist(xa, ya, px, py);
        }
        return new Projection(min_distance, min_distancefrom_start, min_point, r);
    }
}
