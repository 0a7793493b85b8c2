/*
 * Renders each ScoreBill as a row showing its score, description and time from item_score_bill,
 * reusing convertView when the list supplies one.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.ScoreBill;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class ScoreBillAdapter extends ArrayAdapter<ScoreBill>{
	private Context context;

	public ScoreBillAdapter(Context context) {
		// The resource id is 0 because getView inflates its own layout and never uses
		// ArrayAdapter's default view creation.
		super(context,0);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// 如果没有可复用的convertView，需要先new一个
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.item_score_bill, null);
		}
		TextView scoreTxt=MyArrayAdapter.ViewHolder.get(view, R.id.scoreTxt);
		TextView nameTxt=MyArrayAdapter.ViewHolder.get(view, R.id.nameTxt);
		TextView timeTxt=MyArrayAdapter.ViewHolder.get(view, R.id.timeTxt);
		
		ScoreBill bill=getItem(position);
		// For a null item, a recycled row keeps the text from its previous use.
		if(bill != null){
			scoreTxt.setText(""+bill.getScore());
			nameTxt.setText(bill.getDescription());
			timeTxt.setText(bill.getTime());
		}
		
		return view;
	}
}
