/*
 * A dialog with an optional title, a message, an optional custom content view and up to two
 * buttons, set through setters before it is first shown. onCreate runs when the dialog is first
 * shown; it inflates dialog_custom and calls initView, which reads the stored values once. So
 * setter calls made after the dialog has been shown do not reach the views. An empty title hides
 * the title bar, and an empty button text hides that button and gives the other one a
 * single-button background. setAllButtonGone hides the whole button row. Each button dismisses the
 * dialog, then calls its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.calvotro.xhb.focusapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;

public class CustomDialog extends Dialog {

    private CharSequence mTitle;
    private CharSequence mMessage;
    private boolean isAllButtonGone;
    private LinearLayout mLinearOkAndCancel;

    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEGATIVE = 1;

    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;

    private View mView;
    private View mContentView;

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background, so only the inflated layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom, null);
        setContentView(mView);
        initView();
    }

    protected void initView() {
        if (TextUtils.isEmpty(mTitle)) {
            findViewById(R.id.titleLayout).setVisibility(View.GONE);
        } else {
            ((TextView) mView.findViewById(R.id.title)).setText(mTitle);
        }
        ((TextView) mView.findViewById(R.id.message)).setText(mMessage);

        //加载两个按钮
        mLinearOkAndCancel = (LinearLayout) findViewById(R.id.ll_ok_cacel);
        Button btn_ok = (Button) mView.findViewById(R.id.positiveButton);
        Button btn_cancel = (Button) mView.findViewById(R.id.negativeButton);
        // With no positive text the cancel button stands alone and gets the single-button
        // background. If both texts are empty, both buttons are hidden, but the row itself stays
        // unless setAllButtonGone was called.
        if (TextUtils.isEmpty(mPositiveButtonText)) {
            btn_ok.setVisibility(View.GONE);
            btn_cancel.setBackgroundResource(R.drawable.btn_single_selector);
        } else {
            btn_ok.setVisibility(View.VISIBLE);
            btn_ok.setText(mPositiveButtonText);
            btn_ok.setOnClickListener(new PositiveClickListener());
        }
        if (TextUtils.isEmpty(mNegativeButtonText)) {
            btn_ok.setBackgroundResource(R.drawable.btn_single_selector);
            btn_cancel.setVisibility(View.GONE);
        } else {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(mNegativeButtonText);
            btn_cancel.setOnClickListener(new NegativeClickListener());
        }

        // A custom view replaces whatever content_layout held in the inflated layout.
        if (mContentView != null) {
            ViewGroup content = (ViewGroup) mView.findViewById(R.id.content_layout);
            content.removeAllViews();
            content.addView(mContentView);
        }

        if (isAllButtonGone) {
            mLinearOkAndCancel.setVisibility(View.GONE);
        }

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // 使用px单位
        layoutParams.width = (int) (4 * getContext().getResources().getDisplayMetrics().widthPixels / 5F);
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setWindowAnimations(R.style.dialog_window_animation);

    }

    public void setAllButtonGone() {
        isAllButtonGone = true;
    }

    public CustomDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CustomDialog setMsg(CharSequence message) {
        mMessage = message;
        return this;
    }

    public void setView(View contentView) {
        mContentView = contentView;
    }

    /**
     * Same effect as setMsg, but it does not return the dialog for chaining.
     */
    @Deprecated
    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public CustomDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.mPositiveButtonText = text;
        this.mPositiveButtonListener = listener;
        return this;
    }

    public CustomDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.mNegativeButtonText = text;
        this.mNegativeButtonListener = listener;
        return this;
    }

    class NegativeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the listener runs, so the listener always sees it
            // closed.
            dismiss();
            if (mNegativeButtonListener != null) {
                mNegativeButtonListener.onClick(CustomDialog.this, BUTTON_NEGATIVE);
            }
        }

    }

    class PositiveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
            if (mPositiveButtonListener != null) {
                mPositiveButtonListener.onClick(CustomDialog.this, BUTTON_POSITIVE);
            }
        }

    }
}
