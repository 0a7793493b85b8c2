package com.calvotro.xhb.focusapp.app;

/**
 * 分享链接
 */
public class ShareURL {
    public static final String PROGRAM = "http://m.share-site.example/p/%s.html";  //专栏
    public static final String POST = "http://m.share-site.example/b/%s.html";  //圈子
    public static final String FRIEND = "http://m.share-site.example/partner/%s.html";  //品牌百科
    public static final String ABOUT_US = "http://m.share-site.example/s/%s.html";  //关于我们
    public static final String TOPIC = "http://m.share-site.example/t/%s.html";  //专场
    public static final String ACTIVITY = "http://m.share-site.example/a/%s.html";  //活动
    public static final String COLUMN = "http://m.share-site.example/c/%s.html";  //频道
    public static final String AUTHOR = "http://m.share-site.example/author/%s.html";  //帖子 作者

}
