/*
 * Shows one news entry with a large picture, a title and a meta line, inflated from item_big into
 * this LinearLayout. setData sizes the picture area from the width it is given and binds the news.
 * It also sets a click that hands the news to CommonUtil.BigItemClick, and switches the meta line
 * between an ad form and a normal form. Every visibility is set in both branches, so a reused view
 * keeps nothing from the previous news.
 */
package com.calvotro.xhb.focusapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.ImageUtils;

/**
 * 大图样式的新闻条目
 */
public class ItemBigView extends LinearLayout {

    private Context context;

    private TextView item_news_normal_titleTxt0,//标题
            item_news_normal_from0,//刊物
            item_news_normal_laber0,//标签
            item_news_normal_clickCount0;//点击数
    private ImageView item_news_normal_pic0,//图片
            item_news_normal_tg0;//Tg图标
    private RelativeLayout imageLayout;

    /**
     * Only the XML constructor exists, so this view is created from layouts.
     */
    public ItemBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Passing this as root attaches the inflated children directly to this view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_big, this);
        imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);

        item_news_normal_pic0 = (ImageView) view.findViewById(R.id.item_news_normal_pic0);
        item_news_normal_titleTxt0 = (TextView) view.findViewById(R.id.item_news_normal_titleTxt0);
        item_news_normal_tg0 = (ImageView) view.findViewById(R.id.item_news_normal_tg0);
        item_news_normal_from0 = (TextView) view.findViewById(R.id.item_news_normal_from0);
        item_news_normal_laber0 = (TextView) view.findViewById(R.id.item_news_normal_laber0);
        item_news_normal_clickCount0 = (TextView) view.findViewById(R.id.item_news_normal_clickCount0);
    }

    public void setData(final News news,int width, boolean isOpt) {
        LayoutParams layoutParams = (LayoutParams) imageLayout.getLayoutParams();
        // Height is the width divided by 1.75, e.g. 700 px wide gives 400 px high.
        layoutParams.height=(int)(width/1.75f);
        // Requests a new layout pass so the changed height takes effect.
        imageLayout.requestLayout();

        ImageUtils.displayImage(item_news_normal_pic0, news.getBigThumb());
        item_news_normal_titleTxt0.setText(news.getTitle());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.BigItemClick(context, news);
            }
        });
        // The tag carries the news, so code that holds only the view can read it back.
        setTag(news);
        // Ads hide the source, label and click count and show the Tg icon instead.
        if("ad".equals(news.getType())){
            item_news_normal_from0.setVisibility(View.GONE);
            item_news_normal_laber0.setVisibility(View.GONE);
            item_news_normal_clickCount0.setVisibility(View.GONE);
            item_news_normal_tg0.setVisibility(View.VISIBLE);
        }else {
            item_news_normal_tg0.setVisibility(View.GONE);
            item_news_normal_from0.setVisibility(View.VISIBLE);
            item_news_normal_clickCount0.setVisibility(View.VISIBLE);

            item_news_normal_from0.setText(news.getName());
            // The category label appears only when isOpt is true.
            item_news_normal_laber0.setVisibility(isOpt?View.VISIBLE:View.GONE);
            item_news_normal_laber0.setText(news.getCategoryName());
            // Appending an empty string turns the count into text before it is set.
            item_news_normal_clickCount0.setText(news.getClick() + "");
        }
    }

}
