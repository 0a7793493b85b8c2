/*
 * Encloses only Thumb, a read-only holder of one img string.
 */
package com.calvotro.xhb.focusapp.model;

public class Pic {

    public static class Thumb {
        private String img;

        public String getImg() {
            return img;
        }
    }
}
