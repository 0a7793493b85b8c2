/*
 * Renders each Follow as a row with avatar, nickname, description and a follow-toggle button, and
 * sends the toggle request. getView binds a row and wires its button to follow(), which posts the
 * token and the row's yid. FollowHandler flips the item's status and the button text only after a
 * status-1 reply. Any other reply shows its data text as a toast, and a network failure shows a
 * toast unless HttpUtil reports one was already shown.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Context;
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
import com.calvotro.xhb.focusapp.model.Follow;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 关注和粉丝数据适配器
 *
 */
public class FollowAdapter extends ArrayAdapter<Follow>{
	
	private Context context;
	private DisplayImageOptions roundOptions;
	
	/**
	 * Captured once, when the adapter is constructed.
	 */
	private String token=MyApplication.getInstance().getCurrentUser().getToken();
	
	public FollowAdapter(Context context){
		super(context, 0);
		this.context=context;
		// A 40 dp avatar gives a radius of half that in pixels, with truncation; e.g. density 2.0
		// gives 40 px and density 1.5 gives 30 px.
		int imageRadius = (int) (40*context.getResources().getDisplayMetrics().density/2);
		roundOptions=CommonUtil.getRoundedImageBuilder(imageRadius).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			// Recycled rows are reused as they are, and a new row is inflated only when none is
			// supplied.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_follow, null);
		}
		
		ImageView avatarImg=MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar);
		TextView nameTxt=MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
		TextView introduceTxt=MyArrayAdapter.ViewHolder.get(convertView, R.id.introduceTxt);
		final Button followBtn=MyArrayAdapter.ViewHolder.get(convertView, R.id.followBtn);
		
		final Follow data=getItem(position);
		if (data!=null) {
			ImageLoader.getInstance().displayImage(data.getFiles(), avatarImg, roundOptions);
			nameTxt.setText(data.getNickname());
			introduceTxt.setText(data.getDescription());
			// Status 1 means the current user already follows this person, so the button offers to
			// unfollow; any other status offers to follow.
			followBtn.setText(data.getStatus()==1?"取消关注":"关注");// 关注状态
			// The listener is replaced on every bind, so a recycled row's button always acts on
			// the item it currently shows.
			followBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					follow(data, (Button)v);
				}
			});
		}
		return convertView;
	}
	
	private void follow(final Follow follow, final Button button){
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("token", token);
		// The request carries no follow or unfollow flag, only the target yid; the local state
		// changes only after a successful reply.
		params.put("yid", follow.getYid());
		
		String url=ActionURL.FOLLOW;
		HttpUtil.post(context, url, params, new FollowHandler(button, follow));
	}
	private class FollowHandler extends HttpResponseHandler{
		
		private Button button;
		private Follow follow;
		
		public FollowHandler(Button button, Follow follow) {
			this.button = button;
			this.follow = follow;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json=new JSONObject(content);
			int code=json.optInt("status");
			String data=json.optString("data");
			
			// On a non-1 status, neither the status nor the button text changes.
			if (code!=1) {
				if (!TextUtils.isEmpty(data)) {
					((BaseActivity)context).showToast(data);
				}
				return;
			}
			// 成功请求后，更新状态
			int status=follow.getStatus()==1?0:1;
			follow.setStatus(status);
			button.setText(follow.getStatus()==1?"取消关注":"关注");
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				// The status is still unchanged at this point, so the message names the action
				// that was attempted, e.g. status 1 reports that unfollowing failed.
				Toast.makeText(context, (follow.getStatus()==1?"取消关注":"关注")+"失败", Toast.LENGTH_LONG).show();
			}
		}
		
	}

}
