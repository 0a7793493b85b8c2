/*
 * Replacement for ConvenientBanner's CBViewHolderCreator: makes the holder of one page.
 */
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
