/*
 * Holds the image address of the splash ad, which SplashActivity parses from the cached JSON.
 */
package com.calvotro.xhb.focusapp.model;

public class SplashAd {
    private String bigThumb;

    public String getBigThumb() {
        return bigThumb;
    }
}
