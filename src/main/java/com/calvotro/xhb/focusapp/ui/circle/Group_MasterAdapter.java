/*
 * Binds Master entries to rows showing a rounded avatar, nickname, level, description and a follow
 * button. Tapping the button calls follow, which sends the signed-in user's token and the master's
 * id to the FOLLOW endpoint, or opens LoginActivity when nobody is signed in. FollowHandler then
 * flips the Master's is_guanzhu flag on success and refreshes the list. On a rejected request it
 * shows the server's message instead. On a transport failure it shows a toast unless HttpUtil
 * already did.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Master;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class Group_MasterAdapter extends ArrayAdapter<Master> {
    private Context context;
    private DisplayImageOptions roundOptions;

    public Group_MasterAdapter(Context context) {
        // Resource id 0 is never used for inflation because getView inflates item_follow itself.
        super(context, 0);
        this.context = context;

        // The corner radius is half of 40 dp in pixels, e.g. density 3 gives 40 * 3 / 2 = 60; the
        // options are built once and shared by every row.
        roundOptions = CommonUtil.getRoundedImageBuilder(
                (int) (40 * context.getResources().getDisplayMetrics().density / 2))
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and its fields are rebound below only when the item is
        // non-null.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_follow, null);
        ImageView avatar = MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar);
        TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
        TextView gradeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.gradeTxt);
        TextView introduceTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.introduceTxt);
        Button btn = MyArrayAdapter.ViewHolder.get(convertView, R.id.followBtn);

        final Master master = getItem(position);
        if (master != null) {
            ImageLoader.getInstance().displayImage(master.getFiles(), avatar, roundOptions);

            nameTxt.setText(master.getNickname());
            // The level is shown after an LV prefix, e.g. level 3 shows LV3.
            gradeTxt.setText("LV" + master.getAuthor_dengji());
            introduceTxt.setText(master.getDescription());
            // The label follows the current flag: 取消关注 (unfollow) when already followed, 关注
            // (follow) otherwise.
            btn.setText(master.isIs_guanzhu() ? "取消关注" : "关注");
            // A fresh listener is set on each bind so a recycled button acts on the Master now in
            // that row.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    follow(master, (Button) v);
                }
            });
        }
        return convertView;
    }

    /**
     * 关注或取消关注达人
     */
    private void follow(Master master, Button button) {
        String url = ActionURL.FOLLOW;
        HashMap<String, Object> params = new HashMap<String, Object>();
        // 1、提交数据
        User user = MyApplication.getInstance().getCurrentUser();
        // Without a signed-in user no request is sent; the login screen opens instead and the
        // follow state is left unchanged.
        if (user == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        String token = user.getToken();
        params.put("token", token);
        params.put("yid", master.getId());
        // Only token and yid are sent; the progress message passed to HttpUtil is chosen from the
        // current is_guanzhu value.
        HttpUtil.post(context, url, params, new FollowHandler(button, master),
                master.isIs_guanzhu() ? "正在取消关注" : "正在关注");
    }

    /**
     * Holds the button and Master of the tapped row so the response updates that item.
     */
    private class FollowHandler extends HttpResponseHandler {
        private Button button;
        private Master master;

        public FollowHandler(Button button, Master master) {
            this.button = button;
            this.master = master;
        }

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            String optData = json.optString("data");
            if (status != 1) {
                // The cast requires the adapter's context to be a BaseActivity; an empty data
                // message shows no toast.
                if (!TextUtils.isEmpty(optData))
                    ((BaseActivity) context).showToast(optData);
                return;
            }

            if (master.isIs_guanzhu()) {
                master.setIs_guanzhu(false);
                button.setText("取消关注");
            } else {
                master.setIs_guanzhu(true);
                button.setText("关注");
            }
            // notifyDataSetChanged makes visible rows rebind, and getView then sets each button's
            // label again from is_guanzhu.
            notifyDataSetChanged();
        }

        @Override
        public void onFailure(Throwable error) {
            // is_guanzhu is unchanged on failure, so the toast names the action that was
            // attempted.
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context,
                        master.isIs_guanzhu() ? "取消关注失败" : "关注失败",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
