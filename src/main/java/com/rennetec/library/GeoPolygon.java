/*
 * Parses a geometry string into parallel longitude and latitude arrays, then answers
 * point-in-polygon queries on those planar coordinates.
 */
package com.rennetec.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A polygon read from a geometry string that lists its vertices as longitude, latitude pairs, in
 * any of the usual notations ("POLYGON((2.35 48.85, ...))", "[[2.35,48.85], ...]" or plain
 * numbers): the numbers are taken in order, two per vertex.
 */
public class GeoPolygon {
    /**
     * Matches signed decimals with an optional exponent; a number needs a digit before any decimal
     * point.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");

    private final double[] longitudes;
    private final double[] latitudes;

    public GeoPolygon(Context context, String geometry) {
        List<Double> numbers = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(geometry);
        while (matcher.find()) {
            numbers.add(Double.valueOf(matcher.group()));
        }
        // Example: "[[0,0],[10,0],[10,10]]" yields six numbers, hence three vertices; five or
        // seven numbers are refused.
        if (numbers.size() % 2 != 0 || numbers.size() < 6) {
            throw new IllegalArgumentException("A polygon needs at least three longitude, latitude pairs: " + geometry);
        }
        this.longitudes = new double[numbers.size() / 2];
        this.latitudes = new double[numbers.size() / 2];
        for (int i = 0; i < this.longitudes.length; i++) {
            this.longitudes[i] = numbers.get(2 * i);
            this.latitudes[i] = numbers.get(2 * i + 1);
        }
    }

    /**
     * Ray casting: a point is inside when a ray from it crosses the edges an odd number of times.
     */
    public boolean contains(Context context, double longitude, double latitude) {
        boolean inside = false;
        // j trails i by one vertex, starting at the last, so every edge, including the closing one
        // from last to first, is tested once.
        for (int i = 0, j = this.longitudes.length - 1; i < this.longitudes.length; j = i++) {
            // The division only runs when the two latitudes differ, because of the &&. Example
            // with the square (0,0),(10,0),(10,10),(0,10) and the point (5,5): only the edges at
            // longitude 0 and 10 straddle latitude 5, crossing it at 0 and 10; 5 < 10 flips the
            // flag once, so the point is inside.
            if ((this.latitudes[i] > latitude) != (this.latitudes[j] > latitude)
                    && longitude < (this.longitudes[j] - this.longitudes[i]) * (latitude - this.latitudes[i]) / (this.latitudes[j] - this.latitudes[i]) + this.longitudes[i]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
