/*
 * Binds Question items to item_my_question rows: the time, an answer-count label and the
 * URL-decoded content, with no avatar or nickname. A row view is inflated only when no recycled
 * convertView is passed in.
 */
package com.calvotro.xhb.focusapp.ui.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.Question;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

import java.net.URLDecoder;

/**
 * @Description 我的提问列表适配器
 *
 */
public class MyQuestionAdapter extends MyArrayAdapter<Question>{
	private Context context;

	public MyQuestionAdapter(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_question, null);
		}
		TextView timeTxt = ViewHolder.get(convertView, R.id.timeTxt);
		TextView countTxt = ViewHolder.get(convertView, R.id.countTxt);
		TextView contentTxt = ViewHolder.get(convertView, R.id.contentTxt);
		
		Question question = getItem(position);
		if(question != null){
			timeTxt.setText(question.getTime());
			// The answer total is joined with the "个回答" suffix; for example, a total of 3 shows as
			// "3个回答".
			countTxt.setText(question.getTotal()+"个回答");
			// Contents arrive URL-encoded; for example, "a%20b" is shown as "a b".
			contentTxt.setText(URLDecoder.decode(question.getContents()));
		}
		return convertView;
	}

}
