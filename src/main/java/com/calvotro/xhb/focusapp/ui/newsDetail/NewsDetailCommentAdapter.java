/*
 * List adapter that shows comments on an article, post or activity, chosen by the type code. Each
 * row shows avatar, nickname, content, time and a praise count. Tapping the avatar or name opens
 * that user's profile, tapping the count sends a praise request, and tapping the row opens a
 * CommentSubDialog that is shared by all rows. A comment posted through that dialog is put at the
 * top of the list. PraiseHandler receives the praise response and updates the Comment and its
 * button in place.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Comment;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.my.OtherUserInfoActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewsDetailCommentAdapter extends MyArrayAdapter<Comment> {
	/**
	 * The type codes are not used for display; they are only passed to CommentSubDialog.show.
	 */
	public static final int TYPE_ARTICLE = 1;
	public static final int TYPE_POSTS = 2;
	public static final int TYPE_ACTIVITYS = 3;

	/**
	 * A single dialog is built in the constructor and reused for every row's reply tap.
	 */
	private CommentSubDialog commentSubDialog;
	private String article_id;
	private int type;
	private Context context;
	private DisplayImageOptions options;

	/**
	 * 文章评论列表进入时的type
	 * 
	 * @param context
	 * @param article_id
	 *            实际是帖子和活动的id
	 * @param type
	 *            1:文章 2:帖子 3：活动
	 */
	public NewsDetailCommentAdapter(Context context, String article_id, int type) {
		super(context);
		this.article_id = article_id;
		this.type = type;
		commentSubDialog = new CommentSubDialog(context);
		commentSubDialog
				.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {
					public void success(Comment comment) {
						// Position 0 puts the newly posted comment at the top.
						insert(comment, 0);
					}
				});
		this.context = context;
		// Avatar options round the image to the avatar_width dimension, which is cast from float
		// pixels to int.
		options = CommonUtil.getRoundedImageBuilder(
				(int) context.getResources().getDimension(R.dimen.avatar_width))
				.build();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.item_hot_comment2, null);
		}
		ImageView image = MyArrayAdapter.ViewHolder.get(v, R.id.image);
		TextView authorTxt = MyArrayAdapter.ViewHolder.get(v, R.id.authorTxt);
		TextView contentTxt = MyArrayAdapter.ViewHolder.get(v, R.id.contentTxt);
		TextView praiseTxt = MyArrayAdapter.ViewHolder.get(v, R.id.authorPraise);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(v, R.id.timeTxt);

		final Comment comment = getItem(position);
		if (comment != null) {
			authorTxt.setText(comment.getNickname());
			contentTxt.setText(comment.getContents());
			timeTxt.setText(comment.getTime());
			// getFiles() is what the avatar ImageView is loaded from.
			ImageLoader.getInstance().displayImage(comment.getFiles(), image,
					options);
			// Listeners are set again on every bind so they capture this row's comment, replacing
			// those left by a recycled view.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A null uid or "0" opens no profile; the tap is ignored.
					if (comment.getUid() == null
							|| "0".equals(comment.getUid())) {
						return;
					}
					Intent intent = new Intent(NewsDetailCommentAdapter.this.context, 
							OtherUserInfoActivity.class);
					intent.putExtra("userId", comment.getUid());
					NewsDetailCommentAdapter.this.context.startActivity(intent);
		
				}
			});

			authorTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (comment.getUid() == null
							|| "0".equals(comment.getUid())) {
						return;
					}
					Intent intent = new Intent(NewsDetailCommentAdapter.this.context, 
							OtherUserInfoActivity.class);
					intent.putExtra("userId", comment.getUid());
					NewsDetailCommentAdapter.this.context.startActivity(intent);
		
				}
			});
			// The praise icon follows isPraised: the pressed icon when praised, the normal one
			// otherwise.
			Drawable drawable = context.getResources()
					.getDrawable(
							comment.isPraised() ? R.drawable.newsdetail_praise_pressed
									: R.drawable.newsdetail_praise_normal);
			praiseTxt.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
			int good = comment.getGood();
			// A zero count shows empty text, not "0"; a count of 3 shows "3".
			praiseTxt.setText(good == 0 ? "" : "" + good);
			praiseTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on comments that are already praised send nothing.
					if (!comment.isPraised()) {
						praiseComment(v, comment);
					}

				}
			});
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row tap passes the comment, the target id and this adapter's type to the
					// reply dialog.
					commentSubDialog.show(comment, article_id, type);
				}
			});
		}
		return v;
	}

	/**
	 * 点赞评论
	 */
	public void praiseComment(View v, Comment comment) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", comment.getId());
		params.put("type", 4);
		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			params.put("token", user.getToken());
		}
		HttpUtil.post(context,
				ActionURL.ARTICLE_ZAN, params,
				new PraiseHandler(v, comment));

	}

	/**
	 * Holds the tapped view, cast to TextView, and the comment, so the response can update both.
	 */
	private class PraiseHandler extends HttpResponseHandler {
		private TextView praiseBtn;
		private Comment comment;

		public PraiseHandler(View v, Comment comment) {
			this.praiseBtn = (TextView) v;
			this.comment = comment;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(
					content);
			int status = json.optInt("status");
			String data = json.optString("data");

			// Status 1 counts as success: the count goes up locally (3 becomes 4), the button
			// shows the new number and the pressed icon, and isPraised is set so later taps are
			// ignored.
			if (status == 1) {
				Toast.makeText(context, R.string.praise_success,
						Toast.LENGTH_SHORT).show();
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.newsdetail_praise_pressed);
				comment.setGood(comment.getGood() + 1);
				praiseBtn.setText("" + comment.getGood());
				praiseBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawable, null);
				comment.setPraised(true);
			} else {
				// Any other status makes the button clickable again and shows the server's data
				// text if there is any. This path casts context to BaseActivity.
				praiseBtn.setClickable(true);
				if (!TextUtils.isEmpty(data)) {
					((BaseActivity) context).showToast(data);
				}
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// On a network failure the button becomes clickable again, and a generic toast appears
			// only if HttpUtil has not already shown one for this error.
			praiseBtn.setClickable(true);
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
