/*
 * Binds Post items to rows that show an optional first picture, the name and the time, and can
 * delete a post through the server. deletePost sends the post id and the user's token.
 * DeleteHandler removes the post from the adapter on success and toggles the hosting activity's
 * empty overlay, so the adapter works only inside MyPostActivity.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Post;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MyPostAdapter extends ArrayAdapter<Post> {
	private MyPostActivity context;
	private String userId;
	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();
    public MyPostAdapter(Context context,String userId) {
        super(context, 0);
        // The cast fails with ClassCastException for any other context.
        this.context=(MyPostActivity) context;
        this.userId=userId;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given; otherwise the old view is
        // rebound.
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.item_my_post, null);
        }
        final ImageView imageView = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
        TextView titleTxt=MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);
        TextView timeTxt=MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
        Post item = getItem(position);
        if (item!=null) {
        	String[] pics=item.getPics();
			// A null or empty picture array, or a blank first entry, hides the image. Visibility
			// is set in both branches because a recycled row may still carry the previous post's
			// image state.
			if(pics==null || pics.length==0 || TextUtils.isEmpty(pics[0])){
				imageView.setVisibility(View.GONE);
			}else{
				imageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(pics[0], imageView,options);
			}
			titleTxt.setText(item.getName());
			timeTxt.setText(item.getTime());
		}
        return convertView;
    }

	private void deletePost(Post post){
		HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("post_id", post.getId());
        User user = MyApplication.getInstance().getCurrentUser();
		// Without a signed-in user, the request goes out with post_id only.
		if (user!=null) {
			String token = user.getToken();
			params.put("token", token);
		}
        HttpUtil.post(context, ActionURL.POST_DELETE, params,new DeleteHandler(post));
	}
	private class DeleteHandler extends HttpResponseHandler {  
		private Post post;
		
		public DeleteHandler(Post post) {
			this.post=post;
		}
		
        @Override  
        public void onSuccess(String content) throws Exception {  
        	JSONObject jsonObject = new JSONObject(content);  
            int status = jsonObject.optInt("status"); 
            String data=jsonObject.optString("data");
            // On a status other than 1, the data field is treated as a message and shown as a
            // toast if it is not empty; the post stays in the list.
            if (status!=1) {  
            	if (!TextUtils.isEmpty(data)) {
					context.showToast(data);
				}
                return;  
            }  
            
            // The post passed to DeleteHandler is removed by reference, then the empty overlay
            // follows the remaining count.
            MyPostAdapter.this.remove(post);
            notifyDataSetChanged();
            context.loadNullLayout.setVisibility(getCount()==0?View.VISIBLE:View.GONE);
        }  
  
        @Override  
        public void onFailure(Throwable error) {  
        	// The generic toast is skipped when HttpUtil reports it has already shown an error for
        	// this failure.
        	if (!HttpUtil.hasShowErrorToast(error)) {  
        		Toast.makeText(context, "帖子删除失败", Toast.LENGTH_LONG).show(); 
        	}
        }  
    }  
}
