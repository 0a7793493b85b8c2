/*
 * Base list adapter whose subclasses must build each row in getView. Its ViewHolder helper caches
 * a row's child views in a SparseArray stored as the row's tag, so findViewById runs once per id
 * for each row.
 */
package com.calvotro.xhb.focusapp.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

//列表适配器基类，子类自己创建条目
public abstract class MyArrayAdapter<T> extends ArrayAdapter<T> {

    public MyArrayAdapter(Context context) {
        // Resource id 0, because the rows come from the subclass's getView rather than from a
        // layout given here.
        super(context, 0);
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * 条目子控件的缓存，存放在条目的tag里
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View convertView, int id) {
            // The row's tag must be either unset or this SparseArray, or the cast fails.
            SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
            if (holder == null) {
                holder = new SparseArray<>();
                convertView.setTag(holder);
            }
            View child = holder.get(id);
            if (child == null) {
                // A null result is stored as well, but because holder.get then returns null, the
                // lookup runs again on the next call.
                child = convertView.findViewById(id);
                holder.put(id, child);
            }
            return (T) child;
        }
    }
}
