/*
 * An AlertDialog that shows the loading_dialog layout with a hint text passed in by the caller,
 * used by HttpUtil while a request is running.
 */
package com.calvotro.xhb.focusapp.util.http;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;

public class LoadingDialog extends AlertDialog{

    private String mHintContent;
    private View mView;

    public LoadingDialog(Context context, String hintContent) {
        super(context);
        mHintContent = hintContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in onCreate, so the hint must be supplied through the constructor
        // before show is called.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog, null);
        ((TextView)mView.findViewById(R.id.dialog_hint_text)).setText(mHintContent);
        setContentView(mView);
        // Touching outside dismisses the dialog; the empty DismissListener does nothing else, so
        // the request itself keeps running.
        setCanceledOnTouchOutside(true);
        setOnDismissListener(new DismissListener());
    }

    class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {

        }
    }

}
