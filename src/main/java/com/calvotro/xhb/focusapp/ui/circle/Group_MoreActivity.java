/*
 * Shows an alphabetical list fetched from the GROUP_LISTBYPINYIN endpoint for the group_id in the
 * launching intent, with a side CustomScrollBar that jumps to the header row of a chosen letter.
 * onCreate reads the extra, initView wires the overlays, the scroll bar and XListView with
 * load-more off, and loadFirstPageData resets to page 1 and calls loadData. loadData posts the
 * request with a ListHandler, which replaces the adapter's rows and switches the loading, failure
 * and empty overlays. After 300 ms it reveals the list and clears mLoading. The adapter's header
 * and value rows back both the list and the letter lookup.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.GroupMore;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.CustomScrollBar;
import com.calvotro.xhb.focusapp.view.LoadNullLayout;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Group_MoreActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private Group_MoreAdapter adapter;
    private XListView xlistview;
    private View loadingLayout;
    private View loadFailLayout;
    private LoadNullLayout loadNullLayout;
    private boolean mLoading;

    /**
     * Side letter index; its choices are handled by ScrollBarChooseListener.
     */
    private CustomScrollBar group_more_scrollbar;
    /**
     * Label showing the letter currently chosen on the scroll bar.
     */
    private TextView group_more_toast;

    private String group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_more);
        group_id = getIntent().getStringExtra("group_id");
        initView();
        loadFirstPageData();
    }

    public void initView() {
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);
        loadNullLayout.setData("还没有该同学会数据", null, null, null);
        loadFailLayout.setOnClickListener(this);
        loadingLayout = findViewById(R.id.view_loading);
        // The constant is compared first so a null group_id takes the else branch; id 2 hides the
        // homecoming entry and changes the title, and any other id makes that entry open
        // Group_More_HomecomingActivity.
        if ("2".equals(group_id)) {
            findViewById(R.id.group_more_homecoming).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.titleTxt)).setText("政商会");
        } else {
            findViewById(R.id.group_more_homecoming).setOnClickListener(this);
        }
        group_more_toast = (TextView) findViewById(R.id.group_more_toast);
        group_more_scrollbar = (CustomScrollBar) findViewById(R.id.group_more_scrollbar);
        group_more_scrollbar.setOnChooseListener(new ScrollBarChooseListener());
        xlistview = (XListView) findViewById(R.id.xListView1);
        xlistview.setVisibility(View.GONE);
        adapter = new Group_MoreAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        // With pull-load disabled and onLoadMore empty, only the page asked for by
        // loadFirstPageData or onRefresh is requested.
        xlistview.setPullLoadEnable(false);
        xlistview.setOnItemClickListener(new ItemClickListener());
    }

    class ScrollBarChooseListener implements CustomScrollBar.OnChooseListener {
        @Override
        public void choose(int op, int index, String name) {
            // op 0 shows the letter label, and ops 1 and 3 hide it; other ops leave its visibility
            // as is, and its text is set in every case.
            if (op == 0)
                group_more_toast.setVisibility(View.VISIBLE);
            if (op == 1 || op == 3)
                group_more_toast.setVisibility(View.GONE);
            group_more_toast.setText(name);
            // getScrollPos returns -1 for a letter with no key, leaving the list where it is;
            // otherwise the adapter row is shifted by one, e.g. row 3 selects list position 4.
            int pos = adapter.getScrollPos(name);
            if (pos != -1)
                xlistview.setSelection(pos + 1);
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            xlistview.getHeaderViewsCount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 同学会子页跳转
            case R.id.group_more_homecoming:
                // Reached only when group_id is not 2, since only then is this listener set.
                startActivity(new Intent(this, Group_More_HomecomingActivity.class));
                break;
            case R.id.view_load_fail:
            case R.id.view_load_null:
                loadFirstPageData();
                break;

            default:
                break;
        }
    }

    /**
     * Shows the loading view, resets XListView to page 1 and hides the list, so the handler's
     * page-1 check replaces any old rows.
     */
    public void loadFirstPageData() {
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);

        String url = ActionURL.GROUP_LISTBYPINYIN;
        HashMap<String, Object> map = new HashMap<String, Object>();
        // group_id is sent as read from the intent, even when null.
        map.put("group_id", group_id);
        map.put("page", page);
        map.put("limit", 20);
        HttpUtil.post(context, url, map, new ListHandler());
    }

    @Override
    public void onRefresh() {
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
    }

    private class ListHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.optInt("status");
            if (status != 1) {
                // A status other than 1 passes false, so with no rows the no-data overlay shows
                // instead of the retry overlay.
                updateFailureState(false);
                return;
            }
            loadFailLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            JSONObject json = jsonObject.optJSONObject("data");
            // Only data.list is parsed; no page count is read or given to XListView.
            List<GroupMore> list = JsonUtil.toBeanList(json.getString("list"), new GroupMoreListType());
            // Clearing the adapter also resets its flattened row maps before the new list is
            // added.
            if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                adapter.clear();
            }
            if (list != null && list.size() != 0) {
                adapter.addAll(list);
            }
            // The adapter's flattened count is zero only when no key was added.
            loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            if (adapter == null) {
                adapter = new Group_MoreAdapter(context);
                xlistview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // After 300 ms on the Looper of the calling thread, RefreshRunnable shows the list,
            // calls update(true) and clears mLoading.
            new Handler().postDelayed(new RefreshRunnable(), 300);
        }

        /**
         * Existing rows stay with both overlays hidden; with no rows, fail picks the tappable
         * failure overlay and false the no-data overlay; update(false) runs in each case.
         */
        private void updateFailureState(boolean fail) {
            loadingLayout.setVisibility(View.GONE);
            if (!adapter.isEmpty()) {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            } else if (fail) {
                loadFailLayout.setVisibility(View.VISIBLE);
                loadNullLayout.setVisibility(View.GONE);
            } else {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.VISIBLE);
            }
            xlistview.update(false);
        }

        @Override
        public void onFailure(Throwable error) {
            // Transport errors pass true, so an empty screen offers retry.
            updateFailureState(true);
            mLoading = false;
        }

        /**
         * Keeps List<GroupMore> available at runtime so JsonUtil can build GroupMore elements.
         */
        class GroupMoreListType extends TypeToken<List<GroupMore>> {
        }

        class RefreshRunnable implements Runnable {
            @Override
            public void run() {
                // The list is GONE after loadFirstPageData, so the first success makes it visible
                // here.
                if (!xlistview.isShown()) {
                    xlistview.setVisibility(View.VISIBLE);
                }
                xlistview.update(true);
                mLoading = false;
            }
        }
    }
}
