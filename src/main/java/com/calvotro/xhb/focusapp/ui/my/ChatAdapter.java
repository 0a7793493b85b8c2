package com.calvotro.xhb.focusapp.ui.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.ChatMsg;
import com.calvotro.xhb.focusapp.model.ChatUserInfo;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatMsg> {

	static final int MYSELF = 1;
	private ChatUserInfo myUserInfo, targetUserInfo;
	private Context context;
	private DisplayImageOptions options, roundOptions;

	// 时间间隔，单位：毫秒
	private long timeDelta = 5 * 60 * 1000;

	public ChatAdapter(Context context) {
		super(context, 0);
		this.context = context;
		DisplayImageOptions.Builder builder = CommonUtil.getImageBuilder();
		options = builder.build();
		// 20 dp corner radius converted to pixels, e.g. density 3.0 gives 60 px.
		int round = (int) (20 * context.getResources().getDisplayMetrics().density);
		builder = CommonUtil.getRoundedImageBuilder(round);
		roundOptions = builder.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat, null);
		}
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
		View leftLayout = MyArrayAdapter.ViewHolder.get(convertView, R.id.leftLayout);
		ImageView avatar1 = MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar1);
		TextView content1Txt = MyArrayAdapter.ViewHolder.get(convertView, R.id.content1Txt);
		ImageView image1 = MyArrayAdapter.ViewHolder.get(convertView, R.id.image1);
		View rightLayout = MyArrayAdapter.ViewHolder.get(convertView, R.id.rightLayout);
		ImageView avatar2 = MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar2);
		TextView content2Txt = MyArrayAdapter.ViewHolder.get(convertView, R.id.content2Txt);
		ImageView image2 = MyArrayAdapter.ViewHolder.get(convertView, R.id.image2);
		ChatMsg msg = getItem(position);
		if (msg == null) {
			return convertView;
		}
		int type = msg.getType();
		boolean isMyself = (type == MYSELF);
		ChatUserInfo info = isMyself ? myUserInfo : targetUserInfo;
		leftLayout.setVisibility(isMyself ? View.GONE : View.VISIBLE);
		rightLayout.setVisibility(isMyself ? View.VISIBLE : View.GONE);
		String time = msg.getTime();
		timeTxt.setText(time);
		// Timestamps are shown only when the gap to the previous row is at least five minutes, or
		// unknown.
		timeTxt.setVisibility(isLately(position) ? View.GONE : View.VISIBLE);
		// Content type 1 is text, matching TYPE_TEXT in ChatActivity; any other value is treated
		// as an image URL.
		boolean isText = msg.getContentType() == 1;
		// Both sides share one code path: the left-hand view references are swapped for the
		// right-hand ones when the message is our own.
		avatar1 = isMyself ? avatar2 : avatar1;
		content1Txt = isMyself ? content2Txt : content1Txt;
		image1 = isMyself ? image2 : image1;
		content1Txt.setVisibility(isText ? View.VISIBLE : View.GONE);
		image1.setVisibility(isText ? View.GONE : View.VISIBLE);
		if (isText) {
			content1Txt.setText(msg.getContent());
		} else {

			ImageLoader.getInstance().displayImage(msg.getContent(), image1, options);
		}
		// Throws if setUserInfo has not supplied info for this side, for example when the response
		// had no "info" field.
		ImageLoader.getInstance().displayImage(info.getFiles(), avatar1, roundOptions);
		return convertView;
	}

	/**
	 * <p>
	 * 当前时间是否与前一条时间很接近（近5分钟）
	 * </p>
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean isLately(int position) {
		// Times must match "yyyy-MM-dd HH:mm:ss". A time that fails to parse counts as not recent,
		// so its timestamp is shown.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (position <= 0) {
			return false;
		}
		if (position >= getCount()) {
			return false;
		}
		try {
			long delta = sdf.parse(getItem(position).getTime()).getTime() - sdf.parse(getItem(position - 1).getTime()).getTime();
			return delta < timeDelta;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Entries with type 1 are our own profile; any other type is taken as the other party's. If
	 * several match, the last one wins.
	 */
	public void setUserInfo(List<ChatUserInfo> userInfos) {
		for (ChatUserInfo info : userInfos) {
			if (info.getType() == 1) {
				// myself
				myUserInfo = info;
			} else {// target
				targetUserInfo = info;
			}
		}
	}

}
