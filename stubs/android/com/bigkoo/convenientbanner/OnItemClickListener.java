/*
 * Replacement for ConvenientBanner's OnItemClickListener: told the data index of a clicked page.
 */
package com.bigkoo.convenientbanner;

public interface OnItemClickListener {
    void onItemClick(int position);
}
