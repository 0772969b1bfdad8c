/*
 * Holds the server endpoint URLs, each built by appending a path to one shared base, so pointing
 * every endpoint here at another host means changing only BASE_URL.
 */
package com.quanenix.ruguo.biz;

public interface HttpConstants {
	/**
	 * Interface fields are implicitly public, static and final, so this base is a compile-time
	 * constant like the rest, and each URL below is fully joined at compile time.
	 */
	String BASE_URL = "https://www.app-host.example";
	// 注册
	public static final String REGISTER = BASE_URL
			+ "/mobile/user/register.html";
	// 更新用户信息
	public static final String UPDATE_USER_INFO = BASE_URL
			+ "/mobile/user/updateInfo.html";
	// 版本更新
	public static final String VERSION = BASE_URL
			+ "/mobile/setting/getVersionInfo.html";
	// 获取用户信息
	public static final String GET_USER_INFO = BASE_URL
			+ "/mobile/user/info.html";
	// 登陆
	public static final String LOGIN = BASE_URL + "/mobile/user/login.html";
	// 获取验证码
	public static final String GET_ENAIL_CODE = BASE_URL
			+ "/mobile/user/getEmailCode.html";
	// 重置密码
	public static final String RESET_PASSWORD = BASE_URL
			+ "/mobile/user/resetPassword.html";
	// 路线列表
	public static final String ROUTE_LIST = BASE_URL
			+ "/mobile/viewspot/viewspotlist.html";
	// 路线详情
	public static final String ROUTE_DETAIL = BASE_URL
			+ "/mobile/viewspot/scenelist.html";
	// 针对景点的留言列表
	public static final String REMARK_VIEWSPOT = BASE_URL
			+ "/mobile/remark/remarkviewspot.html";
	// 针对特定留言的评论列表
	public static final String REMARK_LIST = BASE_URL
			+ "/mobile/remark/remarklist.html";
	// 留言详情
	public static final String REMARK_INFO = BASE_URL
			+ "/mobile/remark/remarkinfo.html";
	// 留言赞
	public static final String REMARK_SUPPORT_OR_CANCEL = BASE_URL
			+ "/mobile/remark/supportOrCancel.html";
	// 上传地址
	public static final String UPLOAD = BASE_URL
			+ "/mobile/upload/uploadAttachement.html";
	// 回复或评论留言
	public static final String REPLY_REMARK = BASE_URL
			+ "/mobile/remark/replyremark.html";
	// 我的留言
	public static final String MY_REMARKS = BASE_URL
			+ "/mobile/remark/myremarks.html";
	// 我回复的留言
	public static final String MY_REPLY_REMARKS = BASE_URL
			+ "/mobile/remark/myreplyremarks.html";
	// 所有城市列表
	public static final String CITY_LIST = BASE_URL
			+ "/mobile/viewspot/citylist.html";
	// 广告
	public static final String ADVERTISINGS = BASE_URL
			+ "/mobile/viewspot/advertisings.html";
	// 添加足迹
	public static final String ADD_FOOTPRINT = BASE_URL
			+ "/mobile/user/addfootprint.html";
	// 足迹列表
	public static final String FOOTPRINT_LIST = BASE_URL
			+ "/mobile/user/footprintlist.html";
}
