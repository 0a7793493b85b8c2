/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text. Tapping
 * the icon empties the field and hides the soft keyboard. It listens to its own focus and text
 * changes to toggle the icon, and onTouchEvent works out the icon's hit area from the padding. It
 * also offers a horizontal shake animation.
 */
package com.calvotro.xhb.focusapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.util.L;

public class ClearEditText extends EditText implements OnFocusChangeListener, TextWatcher {
    private Drawable mClearDrawable; // 控件默认的清除按钮
    /**
     * Given in dp here; init multiplies it by the screen density to get px.
     */
    private int mDeleteDrawableWidth = 20;
    private int mDeleteDrawableHeight = 20;
    private Context mContext;
    /**
     * Last focus state from onFocusChange; onTextChanged reads it so the icon never appears on an
     * unfocused field.
     */
    private boolean hasFoucs;

    /**
     * The constructors chain, so only the three-argument one runs init.
     */
    public ClearEditText(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        this.mContext = context;
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    private void init() {
        // Index 2 is the right-hand compound drawable from the layout; edittext_clear is used when
        // none is set.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.edittext_clear);
        }

        float density = mContext.getResources().getDisplayMetrics().density;
        // The compound assignment casts back to int; e.g. density 3 turns 20 into 60 px.
        mDeleteDrawableWidth *= density;
        mDeleteDrawableHeight *= density;
        mClearDrawable.setBounds(0, 0, mDeleteDrawableWidth, mDeleteDrawableHeight);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Adds 3 dp of right padding.
        int right = (int) (getPaddingRight() + density * 3);
        int bottom = getPaddingBottom();
        setPadding(left, top, right, bottom);

        setClearIconVisible(false);
        // The view registers itself as its own focus listener; a caller that sets another focus
        // listener replaces it, and the icon then no longer reacts to focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // A tap counts when x lies between the start of the right drawable area and the
                // right padding edge; e.g. width 600, total right padding 80 and padding 20 give
                // 520 < x < 580.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    // Clearing fires onTextChanged, which hides the icon again while focused.
                    this.setText("");
                    ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }
        }

        return super.onTouchEvent(event);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        hasFoucs = hasFocus;
        L.i("hasFocus:"+hasFocus);
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Replaces only the right drawable and keeps the other three.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	if(hasFoucs){
    		 setClearIconVisible(s.length() > 0);
    	}
       
    }

    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(5));
    }


    public static Animation shakeAnimation(int counts) {
        // Moves 0 to 10 px to the right; CycleInterpolator repeats that swing counts times within
        // the 1000 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


}
