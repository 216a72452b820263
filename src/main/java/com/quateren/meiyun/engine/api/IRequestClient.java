/*
 * Defines the contract for talking to the app's backend server: a table of endpoint URLs all built
 * from one base address, result-code constants, a callback interface, and request methods for
 * accounts, knowledge articles, daily physiology records, discussion topics, comments, favourites
 * and likes. Every request method returns void and takes a RequestListener as its last argument,
 * so results come back only through onRequestSucceed or onRequestFailed. The base address is fixed
 * once, when URLConstants is first loaded, and every endpoint string is derived from it at that
 * moment.
 */
package com.quateren.meiyun.engine.api;

import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.utils.MyLog;

import java.io.File;
import java.util.List;

/**
 * Several operations come in two overloads, one marked deprecated; any implementing class must
 * still implement both, and new callers should use the undeprecated signature.
 */
public interface IRequestClient {

	/**
	 * Three distinct numeric outcome codes: 1000 for success, 1001 for failure and 1002 for a
	 * parameter error.
	 */
	class ResultCode {
		public static int successCode = 1000;
		public static int failedCode = 1001;
		public static int paramsErrorCode = 1002;
	}

	/**
	 * Every field below is built by string concatenation when this class is initialised, in
	 * declaration order. SERVER_URL must therefore stay declared before the fields that use it.
	 * Reassigning SERVER_URL later does not change the endpoint strings already built.
	 */
	static class URLConstants {

		/**
		 * The system property smartmami.server wins when it is set; otherwise the default depends
		 * on MyLog.isDebuging() at class-load time. The property has no effect unless it is set
		 * before any URLConstants field is first touched.
		 */
		public static String SERVER_URL = System.getProperty("smartmami.server", MyLog.isDebuging() ? "http://203.0.113.10" : "http://forum.example");

		/**
		 * Account endpoints on the older apiuser path; several of them have counterparts on the
		 * apinewuser path further down.
		 */
		public static String FETCH_VERIFY_CODE_URL = SERVER_URL + "/index.php/api/apiuser/getcode";
		public static String LOGIN_URL = SERVER_URL + "/index.php/api/apiuser/login";
		public static String LOGIN_THIRDPARTY_URL = SERVER_URL + "/index.php/api/apiuser/thirdlogin";
		public static String MODIFY_USER_INFO_URL = SERVER_URL + "/index.php/api/apiuser/changeinfo";
		public static String LOGOUT_URL = SERVER_URL + "/index.php/api/apiuser/logout";
		public static String UPLOAD_AVATAR_URL = SERVER_URL + "/index.php/api/apiuser/uploadimg";
		public static String BIND_PHONE_NUMBER_URL = SERVER_URL + "/index.php/api/apiuser/binduser";

		/**
		 * Knowledge-content endpoints under the apitopic path.
		 */
		public static String KNOWLEDGE_CATEGORY_READ_COUNT_URL = SERVER_URL + "/index.php/api/apitopic/getcounts";
		public static String KNOWLEDGE_CATEGORY_URL = SERVER_URL + "/index.php/api/apitopic/getcategory";
		public static String KNOWLEDGE_TOPIC_DETAIL_URL = SERVER_URL + "/index.php/api/apitopic/getdetail";
		public static String KNOWLEDGE_CATEGORY_FOR_PHYCYCLE_STATUS_URL = SERVER_URL + "/index.php/api/apitopic/getindex";
		/**
		 * Ends in an empty app query parameter, so any text the caller appends becomes that
		 * parameter's value.
		 */
		public static String PROMOTE_ZHONG_CHOU_URL = SERVER_URL + "/index.php/api/apitopic/getcrowdfunding?ref=android&app=";
		public static String KNOWLEDGE_NEW_CATEGORY_FOR_PHYCYCLE_STATUS_URL = SERVER_URL + "/index.php/api/apitopic/getindexs";
		
		/**
		 * Ends with a slash so an identifier can be appended as a further path segment, unlike the
		 * two pages variants below.
		 */
		public static String KNOWLEDGE_SHARE_ARTICLE_URL = SERVER_URL + "/index.php/api/apitopic/topicpage/";
		public static String NEW_KNOWLEDGE_SHARE_ARTICLE_URL = SERVER_URL + "/index.php/api/apitopic/topicpages";
		public static String NEW_TOPICS_SHARE_ARTICLE_URL = SERVER_URL + "/index.php/api/apitopic/questionpages";
		/**
		 * Favourite and like endpoints come in add/remove pairs, matching the boolean flags on the
		 * marking methods below.
		 */
		public static String KNOWLEDGE_FAVORITES_ARTICLE_URL = SERVER_URL + "/index.php/api/apiuser/collect";
		public static String KNOWLEDGE_DEFAVORITES_ARTICLE_URL = SERVER_URL + "/index.php/api/apiuser/delcollect";
		public static String KNOWLEDGE_ADD_PRAISED_ARTICLE_URL = SERVER_URL + "/index.php/api/apiuser/like";
		public static String KNOWLEDGE_REMOVE_PRAISED_ARTICLE_URL = SERVER_URL + "/index.php/api/apiuser/delike";
		public static String KNOWLEDGE_ALL_FAVORITES_ARTICLE_URL = SERVER_URL + "/index.php/api/apiuser/getcollect";

		/**
		 * Fetch and upload endpoints for per-user physiology records.
		 */
		public static String USER_FETCH_RECORD_URL = SERVER_URL + "/index.php/api/apiuser/getrecord";
		public static String USER_UPLOAD_RECORD_URL = SERVER_URL + "/index.php/api/apiuser/updaterecord";
		
		public static String USER_SUBMIT_ADVISE_URL = SERVER_URL + "/index.php/api/apiuser/feedback";
		
		/**
		 * Topic and question endpoints, with the comment actions on the apiuser path.
		 */
		public static String GET_NEWEST_TOPIC_URL = SERVER_URL + "/index.php/api/apitopic/gettoday";
		public static String GET_ALL_QUESTION_TOPIC_URL = SERVER_URL + "/index.php/api/apitopic/getallquestion";
		public static String GET_QUESTION_DETAIL_URL = SERVER_URL + "/index.php/api/apitopic/questiondetail";
		public static String COMMENT_QUESTION_URL = SERVER_URL + "/index.php/api/apiuser/commentquestion";
		public static String DELETE_COMMENT_URL = SERVER_URL + "/index.php/api/apiuser/delcomment";	
		public static String LIKE_COMMENT_URL = SERVER_URL + "/index.php/api/apiuser/likecomment";
		public static String UNLIKE_COMMENT_URL = SERVER_URL + "/index.php/api/apiuser/delikecomment";

		//新接口
		public static String FETCH_NEW_VERIFY_CODE = SERVER_URL + "/index.php/api/apinewuser/getcode";
		/**
		 * Newer account endpoints under apinewuser. Several of them mirror login, logout,
		 * third-party login and phone binding on the older path, and signup and password recovery
		 * and change are added.
		 */
		public static String NEW_LOGIN_URL = SERVER_URL + "/index.php/api/apinewuser/login";
		public static String REGISTER_URL = SERVER_URL + "/index.php/api/apinewuser/signup";
		public static String FINDBACK_PWD_URL = SERVER_URL + "/index.php/api/apinewuser/findpass";
		public static String CHANGE_PWD_URL = SERVER_URL + "/index.php/api/apinewuser/changepass";
		public static String NEW_LOGOUT_URL = SERVER_URL + "/index.php/api/apinewuser/logout";
		public static String NEW_LOGIN_THIRDPARTY_URL = SERVER_URL + "/index.php/api/apinewuser/thirdlogin";
		public static String NEW_BIND_PHONE_NUMBER_URL = SERVER_URL + "/index.php/api/apinewuser/binduser";
		
		//分享结块
		public static String FETCH_INVITE_CODE = SERVER_URL + "/index.php/api/apiuser/getsharecode";
		/**
		 * Invite and points endpoints, kept on the apiuser path.
		 */
		public static String INVITE_FRIEND_URL = SERVER_URL + "/index.php/api/apiuser/sharepage";
		public static String GET_USER_CREDIT_URL = SERVER_URL + "/index.php/api/apiuser/getpointslog";
		
		//seek temperature historical data
		public static String FETCH_WEEKLY_CHART = SERVER_URL + "/index.php/api/apiuser/weeklychart";


		//upload test data
		public static String upload_testTemp= SERVER_URL +"/index.php/api/quateren/settemperature";
	}

	/**
	 * A single callback pair serves every request. The success payload is an untyped Object, so
	 * each caller must know which type its request yields and cast it.
	 */
	interface RequestListener {
		public void onRequestSucceed(Object response);

		/**
		 * Carries a numeric code and a message describing the failure.
		 */
		public void onRequestFailed(int errorCode, String erroMsg);
	}

	/**
	 * Takes only a listener; the matching URL constant ends in an open query parameter.
	 */
	void promoteZhongChou(RequestListener listener);

	/**
	 * 申请验证码
	 * 
	 * @param phoneNumber
	 *            手机号码
	 */
	@Deprecated
	void fetchVerifyCode(String phoneNumber, String areaCode, RequestListener listener);
	
	/**
	 * 申请验证码
	 * 
	 * @param phoneNumber
	 *            手机号码
	 */
	void fetchVerifyCode(String phoneNumber, String areaCode,  int type, int scene, RequestListener listener);

	/**
	 * 使用密码登录我们的服务器
	 * 
	 * @param phoneNumber
	 * @param password
	 * @param listener
	 */
	@Deprecated
	void signin(String phoneNumber, String password, RequestListener listener);

	/**
	 * 使用手机号和密码登录
	 */
	void login(String phoneNumber, String password, RequestListener listener);

	/**
	 * 使用密码登录我们的服务器
	 * 
	 * @param phoneNumber
	 * @param password
	 * @param verifyCode
	 * @param listener
	 */
	void signin(String phoneNumber, String verifyCode, String password, RequestListener listener);

	/**
	 * 使用第三方登录我们的服务器
	 * 
	 * @param openId
	 *            该用户的Id， 各个第三方通用
	 * @param token
	 *            该用户的token
	 * @param nickname
	 *            该用户的昵称
	 * @param avatarUrl
	 *            该用户的头像地址
	 * @param listener
	 */
	void loginWithThirdParty(String openId, String token, String nickname, String avatarUrl, String platfromId, RequestListener listener);

	/**
	 * 注销登录
	 * 
	 * @param userInfo
	 * @param listener
	 */
	void logout(UserInfoBean userInfo, RequestListener listener);

	/**
	 * 绑定或更新该用户的手机号码
	 * 
	 * @param userInfo
	 *            用户信息
	 * @param phoneNumber
	 *            手机号码
	 * @param verifyCode
	 *            手机号码收到的验证码
	 * @param password
	 *            手机号码对应的密码
	 * @param listener
	 */
	void bindPhoneNumber(UserInfoBean userInfo, String verifyCode, String phoneNumber, String password, RequestListener listener);

	/**
	 * 修改用户的信息
	 * 
	 * @param userInfo
	 * @param listener
	 */
	void modifyUserInfo(UserInfoBean userInfo, RequestListener listener);

	/**
	 * 上传用户头像
	 */
	void uploadUserAvatar(UserInfoBean userInfo, File avatar, RequestListener listener);

	/**
	 * 初始化知识首页的浏览量和点赞数
	 * 
	 * @param listener
	 */
	void fetchKnowledgeCategoryData(RequestListener listener);

	/**
	 * 依据生理期状态来获取知识首页的数据
	 * 
	 * @param physicalStatus
	 * @param listener
	 */
	void fetchKnowledgeCategoryForPhycicleStatus(int physicalStatus, RequestListener listener);

	/**
	 * 获取某一知识首页内容具体的知识文章列表
	 * 
	 * @param category
	 *            版块分类
	 * @param page
	 * @param perPage
	 * @param listener
	 */
	void fetchKnowledgeCategoryList(String category, int page, int perPage, RequestListener listener);

	/**
	 * 获取某一篇知识文章的详细内容
	 * 
	 * @param article_id
	 *            文章ID
	 * @param listener
	 */
	void fetchKnowTopicDetail(UserInfoBean userInfo, String article_id, RequestListener listener);

	/**
	 * 上传当日生理数值集合
	 * 
	 * @param records
	 */
	void uploadDailyPhysiology(UserInfoBean userInfo, List<DataRecord> records, RequestListener listener);

	/**
	 * 从服务器同步当天的生理数据
	 * 
	 * @param userInfo
	 * @param date
	 *            待同步的数据对应的时间
	 * @param listener
	 */
	void syncDailyPhysiology(UserInfoBean userInfo, String date, RequestListener listener);

	/**
	 * 用户提交意见反馈信息
	 * 
	 * @param userInfo
	 * @param content
	 * @param contactInfo
	 * @param pics
	 * @param listener
	 */
	void postUserAdvise(UserInfoBean userInfo, String content, String contactInfo, List<String> pics, RequestListener listener);
	
	/**
	 * 获取最新一期话题
	 * @param listener
	 */
	void fetchNewestTopic(RequestListener listener);
	/**
	 * @param page
	 * @param listener
	 */
	void fetchTopicList(int page, int perpage, RequestListener listener);
	
	/**
	 * Fetches one topic by topic id and user id, using page and perpage to page through its
	 * content.
	 */
	void fetchTopicDetails(String tid, String uid, int page,int perpage, RequestListener listener);
	
	/**
	 * Posts a comment on a topic, passing an image file alongside the text.
	 */
	void commentTopic(UserInfoBean userInfo, String tid, String text, File img, RequestListener listener);
	
	/**
	 * Deletes the comment cid within topic tid on behalf of the given user.
	 */
	void deleteTopicComment(UserInfoBean userInfo, String tid, String cid, RequestListener listener);
	
	/**
	 * One method covers both directions: isLike chooses between liking a comment and removing the
	 * like.
	 */
	void likeComment(UserInfoBean userInfo, String cid, boolean isLike, RequestListener listener);

	/**
	 * 修改密码
	 * @param phone
	 * @param oldpassword
	 * @param newpassword
	 * @param repassword
	 * @param listener
	 */
	void changePwd(String phone, String oldpassword, String newpassword, String repassword, RequestListener listener);

	/**
	 * 找回密码
	 * @param phone
	 * @param vcode
	 * @param newpassword
	 * @param listener
	 */
	void findPwd(String phone, String vcode, String newpassword, RequestListener listener);


	/**
	 * Sends a list of float temperature readings; unlike most requests here, it takes no user
	 * info.
	 */
	void uploadTempData(List<Float> ll, RequestListener listener);



	/**
	 * 话题收藏
	 * @param uid
	 * @param uuid
	 * @param isfavorites
	 * @param listener
	 */
	void markTopicPageFavorites(String uid,String uuid, String token,boolean isfavorites, RequestListener listener);

	/**
	 * 话题点赞
	 * @param uid
	 * @param uuid
	 * @param token
	 * @param listener
	 */
	void markTopicPageLike(String uid, String uuid, String token, boolean islikepage, RequestListener listener);

	/**
	 * 已收藏的列表
	 * @param uid
	 * @param token
	 * @param page
	 * @param listener
	 */
	void getAllFavoritesTopic(String uid, String token, int page, RequestListener listener);

}
