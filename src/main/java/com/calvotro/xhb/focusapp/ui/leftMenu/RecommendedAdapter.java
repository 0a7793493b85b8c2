/*
 * Binds each Recommend entry to an item_recomment row. The row has an author block with avatar,
 * name, an optional badge, description and a follow button, followed by a strip of articles. A tap
 * on the author block opens AuthorArticleActivity, and a tap on an article opens
 * NewsDetailActivity with its id. The follow button starts LoginActivity when no user is logged
 * in; otherwise it posts to the FOLLOW endpoint through follow. FollowHandler then flips the
 * button label and calls setGuanzhu on a status of 1, or shows the reply's data text otherwise.
 * The nested RecommendAdapter renders the same article row as a standalone adapter.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.model.Recommend;
import com.calvotro.xhb.focusapp.model.Recommend.Article;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.AuthorArticleActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.util.ImageUtils;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter.ViewHolder;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

public class RecommendedAdapter extends ArrayAdapter<Recommend> {
    private LayoutInflater inflater;
    /**
     * Used to start activities, and cast to BaseActivity in FollowHandler when a follow reply has
     * a status other than 1.
     */
    private Context context;

    public RecommendedAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row view.
        super(context, 0);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. setArticle clears the article strip on every bind,
        // while setAuthor rebinds the author views only when the item has an author.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recomment, parent,
                    false);
        }
        Recommend item = getItem(position);
        if (item != null) {            
            setAuthor(convertView, item);
            setArticle(convertView, item);
        }

        return convertView;
    }

    private void setAuthor(View convertView, Recommend item) {
        final OtherArticle author = item.getAuthor();
        if (author != null) {
            View authorLayout = ViewHolder.get(convertView,
                    R.id.authorLayout);
            TextView nameTxt = ViewHolder.get(convertView,
                    R.id.nameTxt);
            TextView introduceTxt = ViewHolder.get(convertView,
                    R.id.introduceTxt);
            Button followBtn = ViewHolder.get(convertView,
                    R.id.followBtn);
            
            ImageView avatarImg = ViewHolder.get(convertView,
                    R.id.avatar);
            ImageUtils.displayRoundImage(avatarImg, author.getFiles());
            nameTxt.setText(author.getName());
            
            //是否为新作者
            Drawable nDrawable=null;
            if(author.isnew()==1){
            	nDrawable = context.getResources().getDrawable(R.drawable.recoment_new);                    	               
            }
            nameTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, nDrawable, null);
            introduceTxt.setText(author.getDescription());
            // getGuanzhu of 1 gives 取消关注, anything else gives 关注. FollowHandler later compares the
            // label against these exact strings.
            followBtn.setText(author.getGuanzhu() == 1 ? "取消关注" : "关注");
            // The listener captures this bind's author, and v is the clicked button, so the
            // request and the label update apply to this row's current item.
            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is read at click time, not bind time, so logging in after the list
                    // is drawn takes effect without a rebind.
                    User user = MyApplication.getInstance().getCurrentUser();
                    if (user != null) {
                        String token = user.getToken();
                        follow(token, author, (Button) v);
                    } else {
                        context.startActivity(new Intent(context,
                                LoginActivity.class));

                    }
                }
            });
            authorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Intent intent = new Intent(context,
                            AuthorArticleActivity.class);
                	// AuthorArticleActivity receives type writer and the OtherArticle under the
                	// key author article. This putExtra overload needs OtherArticle to be
                	// Serializable or Parcelable.
                	intent.putExtra("type", "writer");
                	intent.putExtra("author article", author);
                    context.startActivity(intent);
                }
            });
        }
    }

    private void setArticle(View convertView, Recommend item) {
        LinearLayout articleLayout = ViewHolder.get(
                convertView, R.id.articleLayout);
        // Clearing first keeps a recycled row from piling up article views from earlier positions;
        // each bind then inflates a fresh view per article.
        articleLayout.removeAllViews();
        final Article[] articleArray = item.getArticle();
        if (articleArray != null && articleArray.length != 0) {
            for (final Article article : articleArray) {
                // Inflated with a null parent, so the layout params of the XML root are not
                // applied; padding and background are then set in code.
                View articleView = inflater.inflate(
                        R.layout.item_relative_news, null);
                // 2 dp converted to pixels by DensityUtil.
                int padding = DensityUtil.dip2px(2);
                articleView.setPadding(padding, padding, padding, padding);
                articleView.setBackgroundColor(Color.TRANSPARENT);
                articleLayout.addView(articleView);
                TextView titleTxt = (TextView) articleView
                        .findViewById(R.id.titleTxt);
                titleTxt.setTextColor(0xffffffff);
                ImageView image = (ImageView) articleView
                        .findViewById(R.id.image);
                titleTxt.setText(article.getTitle());
                ImageUtils.displayImage(image, article.getThumb());
                // Each article view captures its own Article, so a tap opens NewsDetailActivity
                // with that article's id under news_id.
                articleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                NewsDetailActivity.class);
                        intent.putExtra("news_id",
                                article.getId());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Sends the token and the author id under yid. The same request is sent whatever the label
     * shows, and FollowHandler picks the new label from the button's current text.
     */
    private void follow(String token, OtherArticle author, Button followBtn) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("yid", author.getId());
        HttpUtil.post(context, ActionURL.FOLLOW, params, new FollowHandler(
                followBtn, author));
    }

    /**
     * MyArrayAdapter over Article items that builds the same article view as setArticle, using the
     * outer adapter's inflater and context.
     */
    public class RecommendAdapter extends MyArrayAdapter<Article> {
        public RecommendAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Padding and background are applied only when a view is created; recycled views keep
            // them.
            if (convertView == null) {
                convertView = RecommendedAdapter.this.inflater.inflate(R.layout.item_relative_news,
                        null);
                int padding = DensityUtil.dip2px(2);
                convertView.setPadding(padding, padding, padding, padding);
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            TextView titleTxt = (TextView) convertView
                    .findViewById(R.id.titleTxt);
            titleTxt.setTextColor(0xffffffff);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            final Article article = getItem(position);
            titleTxt.setText(article.getTitle());
            ImageUtils.displayImage(image, article.getThumb());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecommendedAdapter.this.context, NewsDetailActivity.class);
                    intent.putExtra("news_id", article.getId());
                    RecommendedAdapter.this.context.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the clicked button and its author, so the reply updates that exact button and model
     * object.
     */
    private class FollowHandler extends HttpResponseHandler {
        private Button button;
        private OtherArticle author;

        public FollowHandler(Button button, OtherArticle author) {
            super();
            this.button = button;
            this.author = author;
        }

        @Override
        public void onSuccess(String json) throws Exception {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("status");
            String data=object.optString("data");
            // A status other than 1 changes neither the label nor the author. The reply's data
            // text is shown as a toast only when it is non-empty.
            if (status != 1) {
            	if(!TextUtils.isEmpty(data))
            		((BaseActivity)context).showToast(data);            	
                return;
            }            
            // 关注 becomes 取消关注 with setGuanzhu(1), and the reverse with setGuanzhu(0); any other
            // text is left alone. Updating author as well keeps the label right when the row is
            // recycled and rebound.
            if ("关注".equals(button.getText())) {
                button.setText("取消关注");
                author.setGuanzhu(1);
            } else if ("取消关注".equals(button.getText())) {
                button.setText("关注");
                author.setGuanzhu(0);
            }

        }

        @Override
        public void onFailure(Throwable e) {
            // When HttpUtil.hasShowErrorToast(e) is false, a long toast is shown. Its text depends
            // on the button label, which a failure leaves unchanged; any label other than 关注 gives
            // the second message.
            if (!HttpUtil.hasShowErrorToast(e)) {
                if ("关注".equals(button.getText())) {
                    Toast.makeText(getContext(), "关注失败", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "取消关注失败", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }

    }
}
