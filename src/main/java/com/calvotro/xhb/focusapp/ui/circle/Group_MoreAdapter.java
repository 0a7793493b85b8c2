/*
 * Flattens each GroupMore, a key with an array of values, into one header row for the key followed
 * by one row per value, so the list has more rows than items. addAll fills three maps keyed by
 * flat position or letter: flag gives the item index, value_flag the value index (absent for
 * header rows), and mark_scrollHeight maps the key's upper-cased first letter to its header
 * position. getCount and getView read these maps, and clear empties them. Tapping a value row
 * opens GroupActivity with that value's name and id.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.GroupMore;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Group_MoreAdapter extends ArrayAdapter<GroupMore> {
    private Context context;

    /**
     * Flattened row count: one per key plus one per value.
     */
    private int count;
    private HashMap<Integer, Integer> flag = new HashMap<>();
    private HashMap<String, Integer> mark_scrollHeight = new HashMap<>();
    private HashMap<Integer, Integer> value_flag = new HashMap<>();

    public Group_MoreAdapter(Context context) {
        super(context, 0);
        this.context = context;
        // Maps position 0 to item 0 before any data is added; clear restores this entry.
        flag.put(0, 0);
    }

    @Override
    public void addAll(Collection<? extends GroupMore> collection) {
        // The collection must be a List or the cast throws ClassCastException; each key must be
        // non-empty for charAt(0).
        List<GroupMore> list = (List<GroupMore>) collection;
        GroupMore item;
        // Example with keys A (2 values) and B (1 value) on an empty adapter: count goes 2, then 4
        // after A, then 5 after B; A's header is row 0, its values rows 1 and 2, B's header row 3
        // and its value row 4; flag maps these to items 0,0,0,1,1, and mark_scrollHeight gets A→0
        // and B→3.
        count += list.size();
        int scroll = -1;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            int values = item.getValue().length;
            count += values;
            // header row for this key, then one row per value
            flag.put(count - list.size() - values + i, super.getCount() + i);
            scroll++;
            // A later key with the same initial overwrites the earlier position.
            mark_scrollHeight.put(("" + item.getKey().charAt(0)).toUpperCase(Locale.ENGLISH), scroll);
            for (int j = 0; j < values; j++) {
                flag.put(count - list.size() - values + 1 + j + i, super.getCount() + i);
                value_flag.put(count - list.size() - values + 1 + j + i, j);
                scroll++;
            }
        }

        // The maps are built first because super.getCount() above must still return the item count
        // before this batch, the base for the new item indices.
        super.addAll(collection);
    }

    @Override
    public void clear() {
        count = 0;
        value_flag.clear();
        flag.clear();
        mark_scrollHeight.clear();
        flag.put(0, 0);
        super.clear();
    }

    /**
     * Returns -1 when no key starts with c; letters are stored upper-cased, so c must be upper
     * case to match.
     */
    public int getScrollPos(String c) {
        if (mark_scrollHeight.get(c) == null)
            return -1;
        return mark_scrollHeight.get(c);
    }

    @Override
    public int getCount() {
        // Reports flattened rows, not items, so the list asks getView for every header and value
        // row.
        return count;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_more, null);
        TextView Key = (TextView) convertView.findViewById(R.id.group_more_key);
        TextView Value = (TextView) convertView.findViewById(R.id.group_more_value);
        final GroupMore groupMore = getItem(flag.get(position));
        // Positions with no value_flag entry are header rows showing the upper-cased key; the
        // others show the value at the stored index.
        if (value_flag.get(position) == null) {
            Key.setVisibility(View.VISIBLE);
            Value.setVisibility(View.GONE);
            Key.setText(groupMore.getKey().toUpperCase(Locale.ENGLISH));
        } else {
            Key.setVisibility(View.GONE);
            Value.setVisibility(View.VISIBLE);
            Value.setText(groupMore.getValue()[value_flag.get(position)].getName());
            Value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getContext(), GroupActivity.class);
                    intent.putExtra("group_name", groupMore.getValue()[value_flag.get(position)].getName());
                    intent.putExtra("group_id", groupMore.getValue()[value_flag.get(position)].getId());
                    getContext().startActivity(intent);
                }
            });
        }
        return convertView;
    }

    public int Dp2Px(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 7 dp at density 1.5 gives
        // 10.5 + 0.5 = 11 px.
        return (int) (dp * scale + 0.5f);
    }
}
