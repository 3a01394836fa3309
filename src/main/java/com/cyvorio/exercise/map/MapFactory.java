/*
 * Builds a MapData from a JSON string plus two integer parameters.
 */
package com.cyvorio.exercise.map;

public interface MapFactory {

    public MapData createMap(final String jsonStr, final int md, final int sdkVersion);
}
