package com.calvotro.xhb.focusapp.app;

public class ActionURL {

    /******************************
     * URL
     ***************************/
    public static final String URL = "https://www.focus-api.example/api5/";
    /******************************
     * 启动广告
     ***************************/
    public static final String AD_SPLASH = URL + "ad/startad";

    public static final String AD_SPLASH2 = "https://www.init-server.example/back/get_init_data.php?type=android&appid=YOUR_APP_ID";

    /******************************
     * 首页-焦点达人-最新
     ***************************/
    public static final String CATEGORIES = URL + "category/categorys";
    public static final String ARTICLE_lIST = URL + "category/ArticleList2";
    public static final String GONG_LUE_DETAIL = URL + "category/gonglue";

    /******************************
     * 专栏
     ***************************/
    public static final String SPECIAL_lIST = URL + "special/list";
    public static final String SPECIAL_ARTICLE_LIST = URL
            + "special/ArticleList";


    /******************************
     * 精选
     ***************************/
    public static final String CHOICE = URL + "category/choice";
    /******************************
     * 频道
     ***************************/
    public static final String CHANNEL_LIST = URL + "tags/tagsArticleList";

    /******************************
     * 热门搜索
     ***************************/
    public static final String HOT_KEYWORDS = URL + "category/keywords";

    /******************************
     * 搜索结果
     ***************************/
    public static final String SEARCH = URL + "article/search";


    /******************************
     * 杂志
     ***************************/
    public static final String OTHERARITCLE = URL + "category/otherAritcle";

    /******************************
     * 发现-发现-频道
     ***************************/
    public static final String DISCOVERY = URL + "tags/tags";

    /******************************
     * 频道新闻列表
     ***************************/
    public static final String NEW_LIST = URL + "category/listArticle";

    /******************************
     * 频道杂志列表
     ***************************/
    public static final String MEDIA = URL + "category/media";

    /******************************
     * 文章-专栏信息
     ***************************/
    public static final String ARTICLE_SINGLE_PAGE = URL
            + "article/SinglePage";

    /******************************
     * 文章-获取频道列表
     ***************************/
    public static final String NEWS_LIST = URL + "category/articleList";
    public static final String NEWS_LIST_MAIN = URL + "category/kd";

    /******************************
     * 文章-获取新闻详情
     ***************************/
    public static final String NEWS_DETAIL = URL + "article/articleDetail";

    /******************************
     * 文章-赞
     ***************************/
    public static final String ARTICLE_ZAN = URL + "article/zan";

    /******************************
     * 文章-收藏
     ***************************/
    public static final String ARTICLE_COLLECT = URL + "article/collect";

    /******************************
     * 展示用户收藏
     ***************************/
    public static final String MY_COLLECTION = URL + "user/myCollect";

    /******************************
     * 展示用户评论
     ***************************/
    public static final String MY_COMMENT = URL + "user/myComment";

    /******************************
     * 展示用户文章
     ***************************/
    public static final String USER_ARTICLE = URL + "user/myArticle";

    /******************************
     * 用户关注
     ***************************/
    public static final String FOLLOW = URL + "user/relations";

    /******************************
     * 用户好友
     ***************************/
    public static final String USER_FOLLOW = URL + "user/myfriend";

    /******************************
     * 赠送积分
     ***************************/
    public static final String USRE_GIVE_SCORE = URL + "user/dashang";

    /******************************
     * 其他用户信息
     ***************************/
    public static final String USRE_INFO_OTHER = URL + "user/othercenter";

    /******************************
     * 用户举报
     ***************************/
    public static final String USER_REPORT = URL + "user/jubao";

    /******************************
     * 用户登录
     ***************************/
    public static final String LOGIN = URL + "user/login";

    /******************************
     * 用户退出登录
     ***************************/
    public static final String LOGOUT = URL + "user/loginout";

    /******************************
     * 用户注册
     ***************************/
    public static final String REGISTER = URL + "user/register";

    /******************************
     * 用户信息更新
     ***************************/
    public static final String UDPATE_USER_INFO = URL + "user/alterUserInfo";

    /******************************
     * 用户头像更新
     ***************************/
    public static final String USER_AVATAR = URL + "user/ChangeUserInfo";

    /******************************
     * 用户评论文章
     ***************************/
    public static final String COMMENT_ADD = URL + "article/addComment";

    /******************************
     * 获取评论列表
     ***************************/
    public static final String COMMENT_LIST = URL + "/article/commentList";

    /******************************
     * 用户刷新
     ***************************/
    public static final String USER_REFRESH = URL + "user/afterLogin";

    /******************************
     * 第三方登录
     ***************************/
    public static final String USER_OAUTH = URL + "user/oauth";

    /******************************
     * 用户评论点赞
     ***************************/
    public static final String COMMENT_PRAISE = URL + "article/commentGood";

    /******************************
     * 用户反馈建议
     ***************************/
    public static final String FEEDBACK_ADD = URL + "question/recommend";

    /******************************
     * 版本更新
     ***************************/
    public static final String VERSION_UPDATE = URL + "sys/appVersion";

    /******************************
     * 获取用户未读消息
     ***************************/
    public static final String MESSAGE_USER = URL + "message/noRead";

    /******************************
     * 获取用户消息历史
     ***************************/
    public static final String MESSAGE_HISTORY = URL + "message/message";

    /******************************
     * 发送消息
     ***************************/
    public static final String MESSAGE_SEND = URL + "message/sendMessage";

    /******************************
     * 获取未读对话
     ***************************/
    public static final String MESSAGE_NO_READ = URL + "message/noReadList";

    /******************************
     * 积分明细
     ***************************/
    public static final String SCORE_DETAIL = URL + "user/scoreDetail";

    /******************************
     * 用户等级
     ***************************/
    public static final String USER_GRADE = URL + "user/myDengji";

    /******************************
     * 普通积分方式的订单查询
     ***************************/
    public static final String ORDER_QUERY = URL + "order/orderQuery";

    /******************************
     * 订单详情
     ***************************/
    public static final String ORDER_DETAIL = URL + "order/orderDetail";

    /******************************
     * 订单支付
     ***************************/
    public static final String ORDER_PAY = URL + "order/pay";

    /******************************
     * 用户投稿上传文章
     ***************************/
    public static final String CONTRIBUTE = URL + "user/saveSubmission";

    /******************************
     * 品牌百科Category
     ***************************/
    public static final String GONG_LUE_CATEGORY = URL
            + "category/categorys";

    /******************************
     * 投稿删除、编辑
     ***************************/
    public static final String ARTICLE_DELETE_EDIT = URL
            + "user/OperateSubmission";

    /******************************
     * 上传投稿图片
     ***************************/
    public static final String UDLOAD_CONTRIBUTE_PIC = URL + "user/addImage";

    /******************************
     * 找回密码接口
     ***************************/
    public static final String FIND_PASSWORD = URL + "user/findPassword";

    /******************************
     * 用户投票活动提交投票
     ***************************/
    public static final String SUBMITVOTE = URL + "user/userVote";

    /******************************
     * 问
     ***************************/
    //首页-热门问题
    public static final String QUESTION_LIST_HOT = URL + "question/getHotQuestion";

    //首页-最新问题
    public static final String QUESTION_LIST_NEW = URL + "question/getQuestions";

    //问题分类搜索
    public static final String QUESTION_CATEGORY = URL + "question/questionCategory";

    //我的提问
    public static final String MY_QUESTION = URL + "question/getMyQuestions";

    //我的回答
    public static final String MY_REPLY = URL + "question/getMyAnswer";

    //收到的回复
    public static final String REPLY_ME = URL + "question/GetCommentsByUser";

    //我的评论数
    public static final String GET_MY_COMMENT_COUNT = URL + "question/GetMyComment";

    //问题详情
    public static final String QUESTION_DETAIL = URL + "question/QuestionInfo";

    //提问
    public static final String QUESTION_PUBLISH = URL + "question/question";

    //回答
    public static final String QUESTION_ANSWER = URL + "question/doAnswer";

    //回答评论列表
    public static final String QUESTION_COMMENT_LIST = URL + "question/QuestionComment";

    //回答点赞
    public static final String QUESTION_PRAISE = URL + "question/goodAnswer";

    //个人中心统计数据
    public static final String USER_COUNT = URL + "question/countUserInfo";

    /******************************
     * 圈子
     ***************************/
    //全部圈子
    public static final String GROUP = URL + "post/list";

    //圈内搜索
    public static final String CIRCLE_SEARCH_RESULT = URL + "post/list";

    //发帖
    public static final String POST_ADD = URL + "post/add";

    //帖子点赞
    public static final String NEWS_PRAISE = URL + "article/favorite";

    //圈子收藏
    public static final String GROUP_COLLECT = URL + "group/collect";

    //圈内板块
    public static final String LIST_BYBANKUA = URL + "post/listByBankuai";

    //我的圈子列表
    public static final String LIST_FOLLOW = URL + "post/listByGuanzhu";

    //圈子列表
    public static final String GROUP_LIST = URL + "group/list";

    //按拼音排序的圈子列表
    public static final String GROUP_LISTBYPINYIN = URL + "group/listByPinyin";

    //圈主
    public static final String GROUP_MASTER = URL + "group/master";

    //校友圈申请
    public static final String GROUP_SCHOOLAPPLY = URL + "group/schoolApply";

    //帖子详情
    public static final String POST_DETAIL = URL + "post/detail";

    //帖子删除
    public static final String POST_DELETE = URL + "post/delete";

    /******************************
     * 投票活动
     ***************************/
    public static final String ACTIVITY_DETAIL = URL + "index.php/activity/detail";

    //活动列表
    public static final String LIST_ACTIVITY = URL + "activity/list";

    public static final String ACTIVITY_MY = URL + "activity/myActivity";

    public static final String ACTIVITY_JOIN = URL + "activity/join";

    public static final String ACTIVITY_JOINLIST = URL + "index.php/activity/joinList";

    public static final String ACTIVITY_ORGANIZE = URL + "index.php/activity/list";

    /**
     * 关于我们
     **/
    public static final String ABOUT_US = URL + "article/aboutUs";

}
