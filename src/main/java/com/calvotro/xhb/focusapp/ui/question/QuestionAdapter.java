/*
 * Binds Question items to item_question rows: the nickname, the time, an answer-count label, the
 * URL-decoded content and a rounded avatar loaded by ImageLoader. A row view is inflated only when
 * no recycled convertView is passed in, and child views are found through ViewHolder.get.
 */
package com.calvotro.xhb.focusapp.ui.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.Question;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

import java.net.URLDecoder;

/**
 * @Description 提问列表适配器
 *
 */
public class QuestionAdapter extends MyArrayAdapter<Question>{
	private Context context;
	private DisplayImageOptions options;

	public QuestionAdapter(Context context) {
		super(context);
		this.context = context;
		// The rounded-image options are built once and reused for every row; their size comes from
		// the avatar_width dimension, cast to int pixels.
		options = CommonUtil.getRoundedImageBuilder((int)context.getResources().getDimension(R.dimen.avatar_width)).build();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_question, null);
		}
		TextView nicknameTxt = ViewHolder.get(convertView, R.id.nicknameTxt);
		TextView timeTxt = ViewHolder.get(convertView, R.id.timeTxt);
		TextView countTxt = ViewHolder.get(convertView, R.id.countTxt);
		ImageView imageView = ViewHolder.get(convertView, R.id.image);
		TextView contentTxt = ViewHolder.get(convertView, R.id.contentTxt);
		
		Question question = getItem(position);
		if(question != null){
			nicknameTxt.setText(question.getNickname());
			timeTxt.setText(question.getTime());
			// For example, a total of 0 shows as "0个回答".
			countTxt.setText(question.getTotal()+"个回答");
			// The single-argument decode uses the platform default charset; "a+b" becomes "a b".
			contentTxt.setText(URLDecoder.decode(question.getContents()));
			// Because rows are recycled, each bind asks ImageLoader to load the current item's
			// files URL into the reused ImageView.
			ImageLoader.getInstance().displayImage(question.getFiles(), imageView, options);
		}
		return convertView;
	}


}
