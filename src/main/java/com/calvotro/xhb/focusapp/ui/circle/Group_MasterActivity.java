/*
 * Shows a paged list of Master entries from the GROUP_MASTER endpoint, narrowed to one group when
 * the launching intent carries group_id. onCreate reads that extra and the signed-in user's token,
 * initView wires the overlays and XListView, and loadFirstPageData resets to page 1 and calls
 * loadData, which posts the request with a ListHandler. The handler fills the adapter and switches
 * between the loading, failure and empty overlays. After 300 ms it reveals the list and ends the
 * load. The mLoading flag, set by loadData and cleared by the handler, keeps onLoadMore from
 * starting a second request while one is pending.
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
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Master;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.my.OtherUserInfoActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.LoadNullLayout;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Group_MasterActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private Group_MasterAdapter adapter;
    private XListView xlistview;
    private View loadingLayout;
    private View loadFailLayout;
    private LoadNullLayout loadNullLayout;
    /**
     * True from the moment loadData posts a request until RefreshRunnable runs or onFailure fires;
     * onLoadMore skips loading while it is set.
     */
    private boolean mLoading;

    /**
     * token stays null when no user is signed in and is then put into the request map as null;
     * group_id is null when the intent has no such extra.
     */
    private String group_id, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        group_id = getIntent().getStringExtra("group_id");
        // The current user is read once here, so a sign-in after this activity opens does not
        // change token.
        User user = MyApplication.getInstance().getCurrentUser();
        if (user != null)
            token = user.getToken();
        initView();
        loadFirstPageData();
    }

    public void initView() {
        TextView title = (TextView) findViewById(R.id.titleTxt);
        // A group id picks the group-specific title; without one the request in loadData also
        // leaves out group_id.
        if (group_id != null)
            title.setText("看点达人");
        else
            title.setText("所有达人");

        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);
        loadNullLayout.setData("还没有达人数据", null, null, null);
        loadFailLayout.setOnClickListener(this);
        loadingLayout = findViewById(R.id.view_loading);

        xlistview = (XListView) findViewById(R.id.xListView1);
        // The list stays hidden until the first successful response's RefreshRunnable makes it
        // visible, so only the loading overlay shows meanwhile.
        xlistview.setVisibility(View.GONE);
        adapter = new Group_MasterAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        xlistview.setOnItemClickListener(new ItemClickListener());
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position counts XListView header views, so they are subtracted to get the
            // adapter index; e.g. with one header, tapping list position 3 reads adapter item 2.
            Master master = adapter.getItem(position - xlistview.getHeaderViewsCount());
            Intent intent = new Intent(context, OtherUserInfoActivity.class);
            intent.putExtra("userId", master.getId());
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_load_fail:
            case R.id.view_load_null:
                loadFirstPageData();
                break;

            default:
                break;
        }
    }

    /**
     * Used at start and from the failure overlay: shows the loading view, resets XListView, forces
     * page 1 and hides the list, so the handler's page-1 check clears any old rows.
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

        String url = ActionURL.GROUP_MASTER;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", token);
        if (group_id != null)
            map.put("group_id", group_id);
        // page comes from XListView, and limit asks for 20 rows per page.
        map.put("page", page);
        map.put("limit", 20);
        HttpUtil.post(context, url, map, new ListHandler());
    }

    @Override
    public void onRefresh() {
        // Unlike onLoadMore, pull-to-refresh does not check mLoading, and it reloads whatever page
        // XListView reports as current.
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }

    private class ListHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.optInt("status");
            // A status other than 1 passes false, so an empty list shows the no-data overlay
            // rather than the tappable failure overlay.
            if (status != 1) {
                updateFailureState(false);
                return;
            }
            loadFailLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            JSONObject json = jsonObject.optJSONObject("data");
            // getInt and getString throw JSONException when pages or list is missing; onSuccess
            // declares throws Exception, so such an error leaves before the adapter is touched.
            int pages = json.getInt("pages");
            xlistview.setPageCount(pages);
            List<Master> list = JsonUtil.toBeanList(json.getString("list"), new MasterListType());
            // A refresh or page 1 replaces the rows, and any later page appends; e.g. page 2 adds
            // its up to 20 rows after the 20 already shown, giving 40.
            if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                adapter.clear();
            }
            if (list != null && list.size() != 0) {
                adapter.addAll(list);
            }
            // The no-data overlay follows the adapter after merging, so an empty later page keeps
            // the earlier rows visible.
            loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            if (adapter == null) {
                adapter = new Group_MasterAdapter(context);
                xlistview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // The no-argument Handler posts to the Looper of the thread running onSuccess; after
            // 300 ms RefreshRunnable shows the list, calls update(true) and clears mLoading.
            new Handler().postDelayed(new RefreshRunnable(), 300);
        }

        /**
         * With rows already shown, both overlays are hidden so the old list stays; with none, fail
         * picks the failure overlay and false picks the no-data overlay; update(false) runs in
         * every case.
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
            // Transport errors always pass true, so an empty screen offers the retry overlay, and
            // mLoading is cleared so load-more can run again.
            updateFailureState(true);
            mLoading = false;
        }

        /**
         * The TypeToken subclass keeps List<Master> available at runtime so JsonUtil can build
         * Master elements.
         */
        class MasterListType extends TypeToken<List<Master>> {
        }

        class RefreshRunnable implements Runnable {
            @Override
            public void run() {
                // After loadFirstPageData the list is GONE, so the first success makes it visible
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
