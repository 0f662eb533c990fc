/*
 * Two static helpers: a random value bounded by Const.RANGE and a numeric normalisation of city
 * code strings.
 */
package org.quavirix.moneytree.util;

import java.util.Random;

public class MapUtil {

    /**
     * Only a fresh random draw is used: nextDouble in [0,1) times RANGE gives [0, 2000).
     */
    public static double randLat(double d) {
        return new Random().nextDouble() * Const.RANGE;
    }

    /**
     * Parsing through long drops leading zeros, e.g. 0110000 becomes 110000; non-numeric input
     * throws NumberFormatException.
     */
    public static String convertCityCode(String cityCode) {
        return String.valueOf(Long.parseLong(cityCode));
    }
}
