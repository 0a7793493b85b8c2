/*
 * Adapts OtherArticle items to rows from item_long_article, showing the thumbnail through the
 * shared ImageLoader with the app's default display options, plus the author, the click count and
 * the title.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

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
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class LongArticleAdapter extends ArrayAdapter<OtherArticle>{
	private DisplayImageOptions options;
	private Context context;
	public LongArticleAdapter(Context context) {
		// Resource id 0 is never used for inflation because getView is overridden.
		super(context, 0);
		options = CommonUtil.getImageBuilder().build();
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		convertView = LayoutInflater.from(context).inflate(R.layout.item_long_article, null);
		ImageView img = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
		TextView authorTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.authorTxt);
		TextView glassTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.glassTxt);
		TextView contentTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.contentTxt);
		OtherArticle article = getItem(position);
		if(article != null){
			ImageLoader.getInstance().displayImage(article.getThumb(), img, options);
			OtherArticle.From from = article.getFrom();
			// When there is no From object, the author text is left as it was, so a reused row
			// keeps its previous author.
			if(from != null){
				authorTxt.setText(from.getAuthor());
			}
			// Appending "" turns the count into text, since setText with an int would be read as a
			// resource id.
			glassTxt.setText(article.getClick() + "");
			contentTxt.setText(article.getTitle());
		}
		return convertView;
	}

}
