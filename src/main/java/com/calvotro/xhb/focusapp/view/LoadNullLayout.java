/*
 * Placeholder for an empty or failed load, showing a title, a message and a button from
 * loading_null. setData shows each part only when its text is non-empty. Otherwise it makes that
 * part INVISIBLE, which keeps its space so the layout does not shift.
 */
package com.calvotro.xhb.focusapp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;

public class LoadNullLayout extends RelativeLayout {
    private TextView titleTxt;
    private TextView contentTxt;
    private TextView btn;

    public LoadNullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.loading_null, this);
        titleTxt = (TextView) findViewById(R.id.titleTxt);
        contentTxt = (TextView) findViewById(R.id.contentTxt);
        btn = (TextView) findViewById(R.id.btn);
    }

    /**
     * TextUtils.isEmpty treats null and empty strings alike, so either hides the matching part.
     */
    public void setData(String title, String content, String btn, OnClickListener btnOnClickListner) {
        if (TextUtils.isEmpty(title))
            titleTxt.setVisibility(INVISIBLE);
        else {
            titleTxt.setVisibility(VISIBLE);
            titleTxt.setText(title);
        }
        if (TextUtils.isEmpty(content))
            contentTxt.setVisibility(INVISIBLE);
        else {
            contentTxt.setVisibility(VISIBLE);
            contentTxt.setText(content);
        }
        if (TextUtils.isEmpty(btn))
            this.btn.setVisibility(INVISIBLE);
        else {
            this.btn.setVisibility(VISIBLE);
            this.btn.setText(btn);
            // The listener is set only when the button is shown; hiding the button later leaves
            // the earlier listener attached.
            this.btn.setOnClickListener(btnOnClickListner);
        }
        
    }



}
