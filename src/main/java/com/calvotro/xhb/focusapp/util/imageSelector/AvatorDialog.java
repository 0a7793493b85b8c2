/*
 * Shows a dialog four fifths of the screen wide, with no title bar and a transparent window
 * background, offering one button for taking a photo and one for picking from the album. Callers
 * configure it through chained setters that only store the title, texts and listeners. onCreate
 * runs when the dialog is first shown; it inflates the layout, and initView copies the stored
 * values into the views, so the setters must be called before show(). Either button dismisses the
 * dialog and then reports to its listener.
 */
package com.calvotro.xhb.focusapp.util.imageSelector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;

public class AvatorDialog extends AlertDialog {
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private CharSequence mNegativeButtonText;
    private CharSequence mPositiveButtonText;
    private CharSequence mTitle;
    private View mView;

    public AvatorDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar must be removed before super.onCreate and setContentView, because window
        // features cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        // For example, a 1080-pixel-wide display gives a window 864 pixels wide; the height keeps
        // whatever the window attributes already hold.
        p.width = (int) (d.widthPixels * 4.0f / 5);
        dialogWindow.setAttributes(p);
        dialogWindow.setWindowAnimations(R.style.dialog_window_animation);
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_image, null);
        setContentView(mView);
        initView();
    }

    public void initView(){
        TextView textView = (TextView) mView.findViewById(R.id.title_text);
        textView.setText(mTitle);
        Button btnPhoto = (Button) mView.findViewById(R.id.layout_photo);
        Button btnChoose = (Button) mView.findViewById(R.id.layout_choose);
        // A null or empty text falls back to the built-in label, so the button is never blank.
        if (TextUtils.isEmpty(mPositiveButtonText)) {
            btnPhoto.setText("拍 照");
        } else {
            btnPhoto.setText(mPositiveButtonText);
        }
        btnPhoto.setOnClickListener(new PhotoClickListener());
        if (TextUtils.isEmpty(mNegativeButtonText)) {
            btnChoose.setText("从手机相册选择");
        } else {
            btnChoose.setText(mNegativeButtonText);
        }
        btnChoose.setOnClickListener(new ChooseClickListener());
    }
    /**
     * Stores text for the layout's own title view, not for the window title, which onCreate
     * removes.
     */
    public AvatorDialog setTitle(String s) {
        this.mTitle = s;
        return this;
    }

    public AvatorDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.mPositiveButtonText = text;
        this.mPositiveButtonListener = listener;
        return this;
    }

    public AvatorDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.mNegativeButtonText = text;
        this.mNegativeButtonListener = listener;
        return this;
    }

    class ChooseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Dismissing first means the listener runs after the dialog has closed; with no
            // listener, the tap only closes it.
            dismiss();
            if (mNegativeButtonListener != null) {
                mNegativeButtonListener.onClick(AvatorDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
    }

    class PhotoClickListener implements View.OnClickListener {
        public void onClick(View v) {
            dismiss();
            if (mPositiveButtonListener != null) {
                mPositiveButtonListener.onClick(AvatorDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        }
    }
}
