/*
 * Replacement for the support-v7 LinearLayoutManager: carries the orientation that RecyclerView
 * lays its items out in.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;
    int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Takes any value, unlike the library, which throws for others.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
