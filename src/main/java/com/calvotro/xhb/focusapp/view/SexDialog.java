/*
 * Shows a list with the two choices 男 and 女 in a dialog three quarters of the screen wide. Tapping
 * a row passes that row's view to the caller's View.OnClickListener and then closes the dialog.
 * The caller therefore learns the choice from the view, not from a position.
 */
package com.calvotro.xhb.focusapp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvotro.xhb.focusapp.R;

/**
 * 性别选择窗口
 */
public class SexDialog extends AlertDialog {

    private Context context;
    private ListView listView;
    private View.OnClickListener listener;

    public SexDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(context);
        setContentView(listView);
        initView();
    }

    private void initView() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Three quarters of the screen width, e.g. 1080 px gives 810.
        params.width = (int) ((double) context.getResources().getDisplayMetrics().widthPixels * 3 / 4);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        listView.setBackgroundColor(Color.WHITE);
        listView.setSelector(R.drawable.btn_item_selector);
        // Each row is built from item_dialog_list with one of the two strings.
        ListAdapter adapter = new ArrayAdapter(context, R.layout.item_dialog_list, new String[]{"男", "女"});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener gets only the row view; the position and id are not passed on.
                listener.onClick(view);
                dismiss();
            }
        });
    }


}
