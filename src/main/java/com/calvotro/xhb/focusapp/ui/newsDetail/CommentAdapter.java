/*
 * Binds top-level comments to rows of item_comment and drives each row's praise and reply actions.
 * Click listeners look up the row's Comment when tapped, and the host activity type picks the
 * article or the question endpoint. PraiseHandler updates the tapped button once the server
 * answers. The reply target lives in replyComment, which CommentSubAdapter also writes through
 * setReplyComment and which every notifyDataSetChanged clears.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.Comment;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.my.OtherUserInfoActivity;
import com.calvotro.xhb.focusapp.ui.question.QuestionDetailActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class CommentAdapter extends MyArrayAdapter<Comment> {
	private Context context;
	private DisplayImageOptions options;
	
	/**
	 * Comment the user last chose to reply to; null means the next reply has no target.
	 */
	private Comment replyComment;
	
	public CommentAdapter(Context context) {
		super(context);
		this.context = context;
		// Avatar options are built once per adapter, rounded to the avatar_width dimension
		// truncated to whole pixels.
		options = CommonUtil.getRoundedImageBuilder((int)context.getResources().getDimension(R.dimen.avatar_width)).build();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
		ImageView imageView = ViewHolder.get(convertView, R.id.image);
		TextView nicknameTxt = ViewHolder.get(convertView, R.id.nicknameTxt);
		TextView timeTxt = ViewHolder.get(convertView, R.id.timeTxt);
		TextView contentTxt = ViewHolder.get(convertView, R.id.contentTxt);
		Button praiseBtn = ViewHolder.get(convertView, R.id.praiseBtn);
		ImageButton replyBtn = ViewHolder.get(convertView, R.id.replyBtn);
		ListView subListView = ViewHolder.get(convertView, R.id.subListView1);
		
		// Rows are recycled, so praise state is reset on every bind; otherwise a reused row would
		// keep a disabled button and selected icon from an earlier praise.
		praiseBtn.setEnabled(true);
		praiseBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, 
				context.getResources().getDrawable(R.drawable.comment_praise_normal), null);
		praiseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Comment comment = getItem(position);
				if(context instanceof CommentActivity)
					praiseComment((Button)v, comment);
				else
					praiseQuestionComment((Button)v, comment);
			}
		});
		replyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored before either branch so the target stays readable through
				// getReplyComment; the article screen also passes it to a new CommentSubDialog
				// with the article id from its intent.
				replyComment = getItem(position);
				if(context instanceof CommentActivity) {
					CommentActivity commentActivity = (CommentActivity)context;
					new CommentSubDialog(commentActivity).show(replyComment,
							commentActivity.getIntent().getStringExtra(CommentActivity.ARTICLE_ID), CommentSubDialog.TYPE_ARTICLE);
				}
				else
					((QuestionDetailActivity)context).showInputWindow();
			}
		});
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Comment comment = getItem(position);
				Intent i = new Intent(context, OtherUserInfoActivity.class);
				i.putExtra("userId", comment.getUid());
				context.startActivity(i);
			}
		});
		
		Comment bean = getItem(position);
		if(bean != null){
			ImageLoader.getInstance().displayImage(bean.getFiles(), imageView, options);
			nicknameTxt.setText(bean.getNickname());
			timeTxt.setText(bean.getTime());
			// Contents arrive URL-encoded, as CommentSubDialog sends them, so they are decoded
			// here with the platform default charset.
			contentTxt.setText(URLDecoder.decode(bean.getContents()) );
			// Appending an empty string makes the count text; setText(int) would treat the number
			// as a resource id.
			praiseBtn.setText(bean.getGood()+"");
		}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		// Any data change drops the pending reply target, so after a refresh a reply starts
		// untargeted until a reply button is tapped again.
		replyComment = null;
	}

	public void setReplyComment(Comment replyComment) {
		this.replyComment = replyComment;
	}
	
	public Comment getReplyComment() {
		return replyComment;
	}
	
	/**
	 * 点赞
	 * 
	 * @param praiseBtn
	 * @param comment
	 */
	public void praiseComment(Button praiseBtn, Comment comment) {
		// Only the comment id is sent; the button and comment go to PraiseHandler so the result
		// lands on the tapped row.
		HashMap params = new HashMap();
		params.put("comment_id", comment.getId());
		HttpUtil.post(context, ActionURL.COMMENT_PRAISE, params,
				new PraiseHandler(praiseBtn, comment));
	}
	
	/**
	 * 点赞
	 * 
	 * @param praiseBtn
	 * @param comment
	 */
	public void praiseQuestionComment(Button praiseBtn, Comment comment) {
		HashMap params = new HashMap();
		params.put("qid", comment.getId());
		HttpUtil.post(context, ActionURL.QUESTION_PRAISE, params,
				new PraiseHandler(praiseBtn, comment));
	}
	
	private class PraiseHandler extends HttpResponseHandler {

		private Button praiseBtn;
		private Comment comment;
		
		public PraiseHandler(Button praiseBtn, Comment comment) {
			this.praiseBtn = praiseBtn;
			this.comment = comment;
		}
		
		@Override
		public void onSuccess(String responseString) throws Exception {
			JSONObject responseObj = new JSONObject(responseString);
			int status = responseObj.optInt("status");
			final String data = responseObj.optString("data");
			// A status other than 1 is a refusal; its data text, if any, is shown through
			// BaseActivity, so the context must be one.
			if(status != 1) {
				if(!TextUtils.isEmpty(data))
					((BaseActivity)(context)).showToast(data);
					
			}
			else {
				Toast.makeText(context, R.string.praise_success, Toast.LENGTH_SHORT).show();
				Drawable pic = context.getResources().getDrawable(R.drawable.comment_praise_selected);
				// The count is bumped locally, e.g. 4 becomes 5, and the button is disabled with
				// the selected icon until the row is rebound.
				comment.setGood(comment.getGood() + 1);
				praiseBtn.setText(comment.getGood() + "");
				praiseBtn.setEnabled(false);
				praiseBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, pic, null);
			}
		}

		@Override
		public void onFailure(Throwable e) {
			// A generic failure toast appears only when HttpUtil has not already reported this
			// error.
			if(!HttpUtil.hasShowErrorToast(e))
				Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
		}
		
	}

}
