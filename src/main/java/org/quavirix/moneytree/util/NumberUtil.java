package org.quavirix.moneytree.util;

public class NumberUtil {

    /**
     * Returns 0 for empty text or text that is not a whole number.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
