/*
 * Replacement for the support-v7 RecyclerView: a vertical scrolling list that creates a holder per
 * item through its Adapter and binds them all, rebinding when the adapter's data set changes.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    /** Holds the header views, then the item views, then the footer views. */
    protected final LinearLayout items;
    /** Number of views in items before the first item view. */
    protected int headers;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setNestedScrollingEnabled(true);
    }

    /**
     * Only a LinearLayoutManager's orientation is used and any other manager is ignored. Because
     * this stub is a ScrollView, the list still scrolls only vertically, unlike the support
     * library's horizontal layouts.
     */
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof LinearLayoutManager) {
            items.setOrientation(((LinearLayoutManager) layout).orientation);
        }
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.view = null;
        }
        for (ViewHolder holder : holders) {
            items.removeView(holder.itemView);
        }
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.view = this;
            bind();
        }
    }

    /**
     * Makes and binds a holder for every item at once and keeps them all, whereas the support
     * library binds only the visible items and recycles the rest.
     */
    @SuppressWarnings("unchecked")
    void bind() {
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = i < holders.size() ? holders.get(i) : null;
            if (holder == null || holder.type != type) {
                if (holder != null) {
                    items.removeView(holder.itemView);
                    holders.remove(i);
                }
                holder = adapter.onCreateViewHolder(items, type);
                holder.type = type;
                holders.add(i, holder);
                items.addView(holder.itemView, headers + i);
            }
            adapter.onBindViewHolder(holder, i);
        }
        while (holders.size() > count) {
            items.removeView(holders.remove(count).itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView view;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (view != null) {
                view.bind();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int type;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }
}
