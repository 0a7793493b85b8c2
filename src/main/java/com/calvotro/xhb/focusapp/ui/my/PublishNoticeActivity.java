/*
 * Fetches a single HTML page from ARTICLE_SINGLE_PAGE with no request parameters and renders its
 * content field in a WebView. RefreshHandler shows the server's message as a toast when status is
 * not 1. MyWebviewCient passes SSL errors to CommonUtil.onReceivedSslError.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PublishNoticeActivity extends BaseActivity {
	private WebView webView1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_notice);
		
		initView();
		initData();
	}
	
	public void initView(){
		webView1=(WebView)findViewById(R.id.webView1);
		// The client is set before any load, so SSL errors raised by resources in the loaded HTML
		// reach MyWebviewCient.
		webView1.setWebViewClient(new MyWebviewCient());
	}
	
	/**
	 * 加载数据
	 */
	private void initData() {
		HashMap<String, Object> params = new HashMap<String, Object>();//上发的参数
		HttpUtil.post(context, ActionURL.ARTICLE_SINGLE_PAGE, params, new RefreshHandler());

	}
	
	private class RefreshHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject jObj = new JSONObject(response);
			int status = jObj.optInt("status");// 状态码
			String data = jObj.optString("data");//返回的数据
			if(status!=1){
				if(!TextUtils.isEmpty(data)) {
					showToast(data);
				}
			}else{
				JSONObject jsonObject=new JSONObject(data);
				String content=jsonObject.optString("content");
				// With a null base URL the HTML is loaded as-is; if content is missing, optString
				// yields an empty string and the page stays blank.
				webView1.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			}
		}
		
		@Override
		public void onFailure(Throwable e) {
			// The boolean result is ignored, and no fallback message is shown here.
			HttpUtil.hasShowErrorToast(e);
		}
	}
	
	public class MyWebviewCient extends WebViewClient{
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        	CommonUtil.onReceivedSslError(context,view,handler,error);
        }
    }
}
