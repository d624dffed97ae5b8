/*
 * Holds the app-wide constants: the SharedPreferences file and key names under which user data is
 * stored, server endpoint URLs, IM push settings and picture/video request codes. Every endpoint
 * is built by concatenating a path onto BASE_URL, so one system property moves all of them to
 * another host. BASE_URL, IM_SERVER_IP and IMG_PATH are computed once, when the class is
 * initialized, not on each read. HttpUtils saves downloads under IMG_PATH. MsgPushUtil posts to
 * IM_SERVER_ROOM_PUSH_URL with IM_ROOM_TYPE and one of the two operation codes.
 */
package com.ralrono.zhibo.common;

import android.os.Environment;

/**
 * 公共常量
 *
 */

public class Common {
    /**
     * The key constants below are plain literals, so changing a value means data already saved
     * under the old key on installed devices is no longer found.
     */
    public static final  String SHARED_PREF = "DaBangChu_pref";//SharedPreferences存储文件名称
    public static final String CART_STORE_FILE_NAME = "Carts_Saved_In_Prefs";//购物车存储文件名称
    public static final String USER_NAME = "user_name";//用户名
    public static final String USER_NICK_NAME = "user_nick_name";//昵称
    public static final String USER_PASSWORD = "user_password";//口令
    public static final String USER_MOBILE = "user_mobile";//手机号码
    public static final String USER_HEADER_URL = "user_header_url";//头像url
    public static final String USER_TOKEN = "user_token";//用户凭证
    public static final String USER_EXPIRE_DATE = "user_expire_date";//用户vip过期时间

    /**
     * Read from the system property zhibo.baseUrl once, at class initialization. Setting the
     * property after Common has loaded changes no URL, because every URL constant below copied the
     * value when it was built. It has no trailing slash, and each path below starts with one.
     */
    public static final String BASE_URL = System.getProperty("zhibo.baseUrl", "https://www.live-course.example");//默认走 HTTPS；可用系统属性指向本机后端
    /**
     * URLs that end with '/' are prefixes to which a further path segment is appended to reach the
     * full endpoint, unlike those without the trailing slash.
     */
    public static final String URL_VALIDATE_CODE = BASE_URL+"/user/app/user/validate/code/";//验证码获取
    public static final String URL_REGISTER = BASE_URL+"/user/app/appRegister";//注册
    public static final String URL_LOGIN = BASE_URL+"/user/app/login";//用户登录
    public static final String URL_RESET_PASSWORD = BASE_URL+"/user/app/login/passwd/reset";//重置密码
    public static final String URL_PERSONAL_INFO_UPDATE = BASE_URL+"/user/app/user/info/update";//修改个人信息
    public static final String URL_USER_INFO_GET = BASE_URL+"/user/app/user/info";//获取个人信息

    public static final String URL_MODIFY_PHONE_VERIFY_OLD_PHONE = BASE_URL+"/user/app/user/validate/code/check/";//修改手机号-验证原手机号
    public static final String URL_MODIFY_PHONE_NEW_PHONE = BASE_URL+"/user/app/user/mobile/update";//修改手机号-绑定新手机号

    public static final String URL_HOME_LIST_INFO = BASE_URL+"/course/app/course/list";//首页列表信息
    public static final String URL_HOME_TEACHER_LIST = BASE_URL+"/user/anchor/query";//老师列表
    public static final String URL_HOME_FIND_LIST = BASE_URL+"/course/app/course/discover/query";//发现课堂列表
    public static final String URL_HOME_IMAGE = BASE_URL+"/course/app/ad/list";
    public static final String URL_COURSE_CURRENT_DETAIL_INFO = BASE_URL+"/course/app/course/info/";//当前课程的详细信息
    public static final String URL_COURSE_ATTENTION_FOCUS_INFO = BASE_URL+"/course/app/course/myAttention/add/";//当前课程加入我的关注
    public static final String URL_CURRICULUM_LIST = BASE_URL+"/course/app/course/myAttention/list";//我的关注课程列表
    public static final String URL_COURSE_CHAPTER_INFO = BASE_URL+"/course/app/course/schedule/";//当前课程的课程安排
    public static final String URL_COURSE_CHAPTER_VIDEO_ADDRESS = BASE_URL+"/course/app/course/schedule/recordVedio/";//当前课程的回放地址
    public static final String URL_COURSE_COMMENT_LIST = BASE_URL+"/course/app/course/comment/list";//显示当前课程评论
    public static final String URL_CURRICULUM_CANCLE_FOCUS_INFO = BASE_URL+"/course/app/course/myAttention/cancel/";//取消关注
    public static final String URL_COURSE_ANCHOR_INFO = BASE_URL+"/user/anchor/queryInfo/byAnchorId/";//课程的老师信息
    public static final String URL_COURSE_ADD_COMMENT_INFO = BASE_URL+"/course/app/course/comment/add";//课程添加评论
    public static final String URL_ANCHOR_PUSH_FLOW_INFO = BASE_URL+"/course/app/course/vedioStream/";//老师推流地址

    public static final String URL_APPLY_ANCHOR_IS = BASE_URL+"/user/anchor/hasApplyAnchor";//是否是主播
    public static final String URL_COURSE_TYPE = BASE_URL+"/course/course/cate/list";//课程类型列表
    public static final String URL_APPLY_LECTURER_PHOTO_UPDATE = BASE_URL+"/fastdfs/dfs/image/upload";//申请主播图片上传
    public static final String URL_APPLY_LECTURER_TEXT_UPDATE = BASE_URL+"/user/anchor/apply";//主播申请文本信息
    public static final String URL_PUBLISH_COURSE_INFO = BASE_URL+"/course/app/course/publish";//主播申请发布课程文本信息
    public static final String URL_ANCHOR_PUBLISHED_COURSES_LIST = BASE_URL+"/course/app/course/myPublish";//主播已创建的课程列表

    public static final String URL_POST_LIST = BASE_URL+"/course/app/course/discover/response/query";//帖子列表
    public static final String URL_POST_SNAP_INFO = BASE_URL+"/course/app/course/discover/like/add/";//帖子点赞
    public static final String URL_POST_REPLY_ADD = BASE_URL+"/course/app/course/discover/add";//发布新的帖子
    public static final String URL_POST_REPLY_PERSONAL_INFO = BASE_URL+"/course/app/course/discover/response/add";//评论帖子

    public static final String URL_MESSAGE_NUMBER = BASE_URL+"/admin/admin/sys/message/count/query";//消息数量
    public static final String URL_MESSAGE_LIST = BASE_URL+"/admin/admin/sys/message/query";//消息列表

    public static final String URL_PRODUCT_LIST = BASE_URL+"/shop/app/product/list";//商品列表
    public static final String URL_PRODUCT_DETAIL = BASE_URL+"/shop/app/product/info/";//商品详细
    public static final String URL_PRODUCT_ORDER_ADD = BASE_URL+"/shop/app/order/add";//订单添加
    public static final String URL_PRODUCT_ORDER_LIST = BASE_URL+"/shop/app/order/list";//商品订单列表
    public static final String URL_PRODUCT_ORDER_DETAIL = BASE_URL+"/shop/app/order/info/";//订单详细信息
    public static final String URL_MEMBER_PRICE_PRODUCT_LIST = BASE_URL+"/shop/app/vip/item/list";//会员价格列表
    public static final String URL_MEMBER_OPEN_PAY = BASE_URL+"/shop/app/vip/order/add";//会员开通支付
    public static final String URL_ORDER_SUBMIT = BASE_URL+"/shop/app/wechat/pay/unifiedorder/";//下单

    public static final String URL_SUBMIT_UPDATE_VIDEO = BASE_URL+"/live/record/vedio/upload";//主播课程视频上传


    public static final String USRE_TYPE = "user_type";//用户类型
    public static final String USER_MEMBER = "user_member";//用户会员标识

    /**
     * Built from the external storage root when Common initializes, ends with '/', and is used by
     * HttpUtils.downloadImg as its save path.
     */
    public static final String IMG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZhiBoAPP/download/img/";

    //im 消息推送相关
    public static final String IM_SERVER_IP=System.getProperty("zhibo.imServerIp", "www.live-course.example");
    /**
     * Boxed Integer, so comparing it with == against another Integer compares references rather
     * than values.
     */
    public static final Integer IM_SERVER_PORT = 3101;
    public static final String IM_ROOM_TYPE="live";//房间类型
    /**
     * Built on BASE_URL rather than IM_SERVER_IP, so room pushes follow zhibo.baseUrl and do not
     * move when zhibo.imServerIp changes.
     */
    public static final String IM_SERVER_ROOM_PUSH_URL = BASE_URL+"/goim/push/room";//房间推送消息接口
    /**
     * Sent by MsgPushUtil as the "operation" query parameter. sendRommMsg uses this code and
     * sendOnlineMsg uses IM_ROOM_ONLINE_PUSH_PARAM.
     */
    public static final Integer IM_ROOM_MSG_PUSH_PARAM = 1000;//房间公告消息参数
    public static final Integer IM_ROOM_ONLINE_PUSH_PARAM = 1001;//房间人数消息参数

    /**
     * The codes 20000, 20001 and 20002 all differ from one another, and a new code added here must
     * not reuse any of them.
     */
    public static final int TAKE_PICTURE = 20000;//拍照上传
    public static final int SELECT_PICTURE = 20001;//图片上传
    public static final int SELECT_VIDIO = 20002;//视频上传
}
