/*
 * Shows a list of candidates in one of two modes: vote mode, where a radio button marks the single
 * choice, and result mode, which shows each candidate's share as a scaled bar, a percentage and a
 * vote count. setData replaces the items and mode and resizes the view to fit every row, because
 * dispatchTouchEvent swallows move events and the list cannot scroll. Item clicks store the chosen
 * position, which getChoose turns into that item's id. The inner adapter reads the shared items,
 * mode and choice fields of the outer view each time a row is drawn.
 */
package com.calvotro.xhb.focusapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.NewsDetail;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

/**
 * 用于显示人物投票和结果的自定义ListView
 */

public class Vote4CharacterListView extends ListView {
    public static final int TYPE_VOTE = 0;
    public static final int TYPE_RESULT = 1;
    private int type;
    /**
     * While this differs from the current mode, getView ignores recycled rows, so a row inflated
     * for the other mode's layout is not reused.
     */
    private int markPerType;//上一次的类型，用于判断有没有切换过类型
    private NewsDetail.Child[] child;
    private Context context;
    private int mPosition;
    /**
     * Position of the chosen item, or -1 while nothing has been picked.
     */
    private int chooseWhat = -1;
    private Adapter adapter;

    public String getChoose() {
        // Returns null until an item has been clicked; otherwise returns the id of the item at the
        // chosen position.
        if (chooseWhat == -1) return null;
        return child[chooseWhat].getId();
    }

    public int getChooseWhat() {
        return chooseWhat;
    }

    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (child != null && child.length != 0) return child.length;
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (type == TYPE_VOTE) {
                if(convertView ==null || markPerType != type){
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_vote4character, null);
                }
                RadioButton radioBtn = MyArrayAdapter.ViewHolder.get(convertView, R.id.item4character_radiobtn);
                TextView nameTv = MyArrayAdapter.ViewHolder.get(convertView, R.id.item4character_name);
                // Only the row whose position equals chooseWhat is checked, so at most one radio
                // button shows as selected.
                radioBtn.setChecked(chooseWhat == position);
                nameTv.setText(child[position].getName());
            } else {
                if(convertView ==null || markPerType != type){
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_vote4result, null);
                }
                ImageView percentIv = MyArrayAdapter.ViewHolder.get(convertView, R.id.item4result_percent);
                TextView percentTv = MyArrayAdapter.ViewHolder.get(convertView, R.id.item4result_percentnum);
                TextView votesTv = MyArrayAdapter.ViewHolder.get(convertView, R.id.item4result_votes);
                TextView nameTv = MyArrayAdapter.ViewHolder.get(convertView, R.id.item4result_name);
                nameTv.setText(child[position].getName() + "");
                ViewGroup.LayoutParams params = percentIv.getLayoutParams();
                // The last character of getBili is dropped and the rest parsed as a percentage of
                // a 220 dp bar; for example, "45%" at density 2 gives 440 * 45 / 100 = 198 px.
                params.width = (int) ((Dp2Px(context, 220) * (Double.parseDouble(child[position].getBili().substring(0, child[position].getBili().length() - 1)))) / 100);
                percentIv.setLayoutParams(params);
                percentTv.setText(child[position].getBili());
                votesTv.setText(child[position].getTickets() + "票");
            }
            return convertView;
        }
    }

    /**
     * 设置/更新数据
     */
    public void setData(NewsDetail.Child[] child, int type) {
        // The previous mode is saved before it is overwritten, so getView can tell whether the
        // mode has changed.
        markPerType = this.type;
        this.child = child;
        this.type = type;

        //根据条目数量直接设置ListView的高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        if (type == TYPE_VOTE) {
            // Height is rows times the row height plus 10 dp of padding; for example, 3 vote rows
            // at density 2 give 3 * 60 + 20 = 200 px.
            params.height = child.length * Dp2Px(context, 30) + Dp2Px(context, 10);
        }
        if (type == TYPE_RESULT) {
            params.height = child.length * Dp2Px(context, 52) + Dp2Px(context, 10);
        }
        setLayoutParams(params);
        adapter.notifyDataSetChanged();
    }

    public Vote4CharacterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        adapter = new Adapter();
        setAdapter(adapter);
        this.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking a row moves the single choice to it, and the refresh redraws every
                // radio button.
                chooseWhat = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    public int Dp2Px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; 30 dp at
        // density 1.5 gives 45.5, which becomes 45.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The row under the finger at ACTION_DOWN is kept so it can be compared on
                // release.
                mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Move events are consumed without being passed to ListView, so the list never
                // scrolls.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int newPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // If the finger lifts over a different row than it went down on, the press is
                // cleared and the event consumed, so no click fires; otherwise the event is passed
                // on to ListView, which can then report the click.
                if (newPosition != mPosition) {
                    setPressed(false);
                    invalidate();
                    return true;
                } else {
                    super.dispatchTouchEvent(ev);
                }
        }
        return super.dispatchTouchEvent(ev);
    }
}
