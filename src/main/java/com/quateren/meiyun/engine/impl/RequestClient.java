/*
 * Wraps the app's HTTP API behind IRequestClient, covering account, profile, knowledge articles,
 * topics, comments and daily records. Each public method fills an AjaxParams, sends it through the
 * shared FinalHttp with postXsData or get, and hands an anonymous AjaxCallBack the job of reading
 * the reply. Every reply is parsed as a JSON envelope with a code and a message: the code "1000"
 * leads to onRequestSucceed with a payload, any other code to onRequestFailed. Calls that log a
 * user in go through saveUser, which merges the returned profile into the local database, the
 * shared preferences and GlobalManager's current user. The profile, avatar, phone and logout calls
 * change that local state only after the server has answered with "1000".
 */
package com.quateren.meiyun.engine.impl;

import android.content.Context;
import android.text.TextUtils;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.DataRecordDao;
import com.quateren.meiyun.engine.model.EveryDayTopic;
import com.quateren.meiyun.engine.model.KnowledgeArticle;
import com.quateren.meiyun.engine.model.KnowledgeCategoryItem;
import com.quateren.meiyun.engine.model.KnowledgeLibItem;
import com.quateren.meiyun.engine.model.PreDictionDao;
import com.quateren.meiyun.engine.model.PromptImage;
import com.quateren.meiyun.engine.model.TopicDetails;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.utils.MyLog;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For example, a reply {"code":"1000","message":"ok","data":{...}} ends in onRequestSucceed, while
 * {"code":"1002","message":"..."} ends in onRequestFailed(1002, "..."). A body that isn't JSON, or
 * that lacks code or message, ends in onRequestFailed(0, ...) with a fixed message. A transport
 * error passes afinal's own errorNo and text through unchanged.
 */
public class RequestClient implements IRequestClient {

	/**
	 * The one HTTP client that every request in this class goes through; it is set once in the
	 * constructor and must not be null, because each method calls it directly.
	 */
	private FinalHttp finalHttp = null;

	/**
	 * The Context argument is not stored; only the FinalHttp instance is kept.
	 */
	public RequestClient(Context context,FinalHttp finalHttp) {
		this.finalHttp = finalHttp;
	}

	/**
	 * This three-argument form delegates to sendVerifyCode, which posts to FETCH_VERIFY_CODE_URL
	 * with only phone and uid, without the type and app fields of the other overload.
	 */
	@Override
	public void fetchVerifyCode(String phoneNumber, String uid, final RequestListener listener) {
		sendVerifyCode(phoneNumber, uid, listener);
	}

	/**
	 * Posts to FETCH_NEW_VERIFY_CODE with the request type and app type sent as decimal strings,
	 * so 2 goes out as "2". The uid is added only when it is non-empty; null and "" both leave it
	 * out.
	 */
	@Override
	public void fetchVerifyCode(String phoneNumber,String uid,int requestType,int appType,final RequestListener listener) {
		AjaxParams params=new AjaxParams();
		params.put("phone", phoneNumber);
		params.put("type",String.valueOf(requestType));
		params.put("app",String.valueOf(appType));
		if(!TextUtils.isEmpty(uid)){
			params.put("uid", uid);
		}
		finalHttp.postXsData(URLConstants.FETCH_NEW_VERIFY_CODE, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header,result);
				try {
					JSONObject response = new JSONObject(result);
					// The code is trimmed before the comparison, so a reply such as " 1000" still
					// counts as success and a failure code with padding still converts to an int.
					String code = response.getString("code").trim();
					String message = response.getString("message");
					if (code.equals("1000")) {
						listener.onRequestSucceed(message);
					} else  {
						// A failure code is passed to the listener as a number: "1003" becomes
						// 1003.
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t,errorNo,strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	/**
	 * Builds the older verification-code request with just the phone and, if non-empty, the uid;
	 * the listener gets the server message on success.
	 */
	private void sendVerifyCode(String phoneNumber,String uid,RequestListener listener){
		AjaxParams params=new AjaxParams();
		params.put("phone", phoneNumber);
		if(!TextUtils.isEmpty(uid)){
			params.put("uid", uid);
		}
		finalHttp.postXsData(URLConstants.FETCH_VERIFY_CODE_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header,result);
				try {
					JSONObject data = new JSONObject(result);
					String code = data.getString("code").trim();
					String message = data.getString("message");
					if (code.equals("1000")) {
						listener.onRequestSucceed(message);
					}else if(code.equals("1001")){
						listener.onRequestFailed(Integer.valueOf(code), message);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t,errorNo,strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	/**
	 * Logs in with phone and verification code. On success the "data" object is merged into the
	 * local user record by saveUser, and the listener gets the resulting UserInfoBean rather than
	 * the message.
	 */
	@Override
	public void signin(String phoneNumber, String verifyCode, final RequestListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("phone", phoneNumber);
		params.put("code", verifyCode);
		finalHttp.postXsData(URLConstants.LOGIN_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code").trim();
					String message = response.getString("message");
					if (code.equals("1000")) {
						// getJSONObject throws when "data" is missing or not an object. That path
						// ends in the catch with error number 0, and no user is saved.
						JSONObject userData = response.getJSONObject("data");
						MyLog.i("userData" + userData);
						UserInfoBean user = saveUser(userData);
						listener.onRequestSucceed(user);
					} else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	/**
	 * With a password, the same phone and code pair goes to REGISTER_URL instead of LOGIN_URL.
	 * Success is handled as in the other signin: saveUser runs and the listener gets the user.
	 */
	@Override
	public void signin(String phoneNumber, String verifyCode, String pwd, final RequestListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("phone", phoneNumber);
		params.put("code", verifyCode);
		params.put("password",pwd);
		finalHttp.postXsData(URLConstants.REGISTER_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code").trim();
					String message = response.getString("message");
					if (code.equals("1000")) {
						JSONObject userData = response.getJSONObject("data");
						MyLog.i("userData" + userData);
						UserInfoBean user = saveUser(userData);
						listener.onRequestSucceed(user);
					} else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	/**
	 * Password login to NEW_LOGIN_URL. Its success handling matches signin, so the stored user,
	 * the prediction and record ids and the global user are all refreshed through saveUser.
	 */
	@Override
	public void login(String phoneNumber, String pwd, final RequestListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("phone", phoneNumber);
		params.put("password",pwd);

		finalHttp.postXsData(URLConstants.NEW_LOGIN_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header,result);
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code").trim();
					String message = response.getString("message");
					if (code.equals("1000")) {
						JSONObject userData = response.getJSONObject("data");
						MyLog.i("userData"+userData);
						UserInfoBean user = saveUser(userData);
						listener.onRequestSucceed(user);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	/**
	 * Needs uid and token from a logged-in session. On success only the server message is
	 * delivered; no local user data or preferences are touched.
	 */
	@Override
	public void changePwd(String userId, String token, String oldPwd, String newPwd, final RequestListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("uid",userId);
		params.put("token", token);
		params.put("oldpassword", oldPwd);
		params.put("newpassword", newPwd);

		finalHttp.postXsData(URLConstants.CHANGE_PWD_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code").trim();
					String message = response.getString("message");
					if (code.equals("1000")) {
						listener.onRequestSucceed(message);
					} else {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	/**
	 * Resets the password with a verification code. The server replies with a full user object,
	 * which is saved as a login would be, so the caller ends up logged in.
	 */
	@Override
	public void findPwd(String phoneNumber, String verifyCode, String newPwd, final RequestListener listener) {
		AjaxParams params=new AjaxParams();
		params.put("phone", phoneNumber);
		params.put("code",verifyCode);
		params.put("newpassword",newPwd);

		finalHttp.postXsData(URLConstants.FINDBACK_PWD_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code").trim();
					String message = response.getString("message");
					if (code.equals("1000")) {
						JSONObject userData = response.getJSONObject("data");
						MyLog.i("userData"+userData);
						UserInfoBean user = saveUser(userData);
						listener.onRequestSucceed(user);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	/**
	 * Sends the whole profile, not just the changed fields. Local copies in the database,
	 * GlobalManager and the preferences are replaced only after the server accepts with "1000", so
	 * a failed request leaves them as they were.
	 */
	@Override
	public void modifyUserInfo(final UserInfoBean userInfo, final RequestListener listener) {
		MyLog.i("uid =" + userInfo.getUserId());
		AjaxParams params=new AjaxParams();
		params.put("uid", userInfo.getUserId());
		params.put("token", userInfo.getToken());
		params.put("nickname",userInfo.getNickname());
		params.put("birthday",userInfo.getBirthday());
		params.put("signature",userInfo.getSignature());
		params.put("auntStartTime",userInfo.getStartMentrualTime());
		// The integer getters map to server fields as getMentralPeriod to menstrualCycle and
		// getMentrualDays to auntCycle, the same pairing saveUser reads back.
		params.put("menstrualCycle", String.valueOf(userInfo.getMentralPeriod()));
		params.put("auntCycle",String.valueOf(userInfo.getMentrualDays()));
		finalHttp.postXsData(URLConstants.MODIFY_USER_INFO_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header,result);
				try {
					JSONObject data = new JSONObject(result);
					String code = data.getString("code").trim();
					String message = data.getString("message");
					if (code.equals("1000")) {
						try {
							// The row is matched on the userid column. A DbException is only
							// logged, so the global user and preferences are still updated and the
							// listener still reports success.
							GlobalManager.getManager().getFinalDb().update(userInfo, WhereBuilder.b("userid","=",userInfo.getUserId()));
						} catch (DbException e) {
							e.printStackTrace();
						}
						GlobalManager.getManager().setUserInfoBean(userInfo);
						int auntCycle=userInfo.getMentrualDays();
						// Only positive values overwrite the stored preference, so a 0 from an
						// unset field keeps the earlier value. These keys are the ones saveUser
						// writes.
						if(auntCycle>0) {
							MeiyunApplication.getSharedPreferencesUtil().setValue("mentruation_days",auntCycle);
						}
						int menstrualCycle=userInfo.getMentralPeriod();
						if(menstrualCycle>0) {
							MeiyunApplication.getSharedPreferencesUtil().setValue("mentruation_interval_day", menstrualCycle);
						}
						String auntStartTime = userInfo.getStartMentrualTime();
						// Besides empty, the literal text "null" is skipped, since that is what a
						// JSON null turns into when read as a string.
						if (!TextUtils.isEmpty(auntStartTime) && !auntStartTime.equals("null")) {
							MeiyunApplication.getSharedPreferencesUtil().setValue("mentruation_start_day",auntStartTime);
						}
						listener.onRequestSucceed(message);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t,errorNo,strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	/**
	 * Category data is fetched with the GET variant, which sends no parameters.
	 */
	@Override
	public void fetchKnowledgeCategoryData(final RequestListener listener) {
		fetchCategoryForMeiyun(listener);
	}

	/**
	 * POST form of the category request to the same URL. It adds a type read from the "app_state"
	 * preference, with 0 when the preference is unset.
	 */
	private void fetchCategoryForYuejing(final RequestListener listener) {
		String url=URLConstants.KNOWLEDGE_CATEGORY_READ_COUNT_URL;
		AjaxParams params=new AjaxParams();
		int type= MeiyunApplication.getSharedPreferencesUtil().getValue("app_state", 0);
		params.put("type",String.valueOf(type));
		finalHttp.postXsData(url, params,new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				MyLog.i("result = " + result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						// getJSONArray throws rather than returning null when "data" is missing,
						// so a reply without it takes the catch path and fails with 0.
						JSONArray categoryData=data.getJSONArray("data");
						if (categoryData == null)
							listener.onRequestSucceed(categoryData);
						else {
							// One KnowledgeLibItem per array element, in server order; an empty
							// array yields an empty list that is still reported as success.
							List<KnowledgeLibItem> datas=new ArrayList<KnowledgeLibItem>();
							for(int i=0; i<categoryData.length(); i++){
								JSONObject category = categoryData.getJSONObject(i);
								KnowledgeLibItem record = new KnowledgeLibItem( category);
								datas.add(record);
							}
							listener.onRequestSucceed(datas);
						}
					}else if(code.equals("1001")){
						listener.onRequestFailed(Integer.valueOf(code), message);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				MyLog.i("errorNo = " + errorNo + "strMsg" + strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	/**
	 * Plain GET of the category URL with no parameters; the reply is read exactly as in
	 * fetchCategoryForYuejing.
	 */
	private void fetchCategoryForMeiyun(final RequestListener listener) {
		String URL=URLConstants.KNOWLEDGE_CATEGORY_READ_COUNT_URL;
		finalHttp.get(URL, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						JSONArray categoryData=data.getJSONArray("data");
						if (categoryData == null)
							listener.onRequestSucceed(categoryData);
						else {
							List<KnowledgeLibItem> datas=new ArrayList<KnowledgeLibItem>();
							for(int i=0; i<categoryData.length(); i++){
								JSONObject category = categoryData.getJSONObject(i);
								KnowledgeLibItem record = new KnowledgeLibItem( category);
								datas.add(record);
							}
							listener.onRequestSucceed(datas);
						}
					}else if(code.equals("1001")){
						listener.onRequestFailed(Integer.valueOf(code), message);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	@Override
	public void fetchKnowledgeCategoryList(String categoryId, int start, int count, final RequestListener listener) {
		AjaxParams params=new AjaxParams();
		params.put("category", categoryId);
		params.put("start",String.valueOf(start));
		params.put("count",String.valueOf(count));
		finalHttp.postXsData(URLConstants.KNOWLEDGE_CATEGORY_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header,result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						JSONArray categoryData=data.getJSONArray("data");
						if (categoryData == null)
							listener.onRequestSucceed(categoryData);
						else {
							List<KnowledgeCategoryItem> datas=new ArrayList<KnowledgeCategoryItem>();
							for(int i=0; i<categoryData.length(); i++){
								JSONObject category = categoryData.getJSONObject(i);
								// Each item records the requested category as an int: "12" becomes
								// 12, while an empty id or the text "null" becomes 0.
								KnowledgeCategoryItem record = new KnowledgeCategoryItem(category.optString("topic_id"),category.optString("title"),
										category.optString("icon"),category.optInt("views"),!TextUtils.isEmpty(categoryId) && !categoryId.equals("null") ? Integer.parseInt(categoryId):0);
								datas.add(record);
							}
							listener.onRequestSucceed(datas);
						}
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t,errorNo,strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	/**
	 * The uid is added only when a user is given, so the detail can be fetched while logged out.
	 */
	@Override
	public void fetchKnowTopicDetail(UserInfoBean user, String tid, final RequestListener listener) {
		AjaxParams params=new AjaxParams("tid", tid);
		if(user!=null){
			params.put("uid", user.getUserId());
		}
		finalHttp.postXsData(URLConstants.KNOWLEDGE_TOPIC_DETAIL_URL, params,new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						JSONObject categoryData=data.getJSONObject("data");
						String topicId = categoryData.optString("topic_id");
						// The article is built from the whole "data" object together with its
						// topic_id; a missing topic_id gives "" through optString.
						KnowledgeArticle article = new KnowledgeArticle(topicId,categoryData);
						listener.onRequestSucceed(article);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	@Override
	public void fetchKnowledgeCategoryForPhycicleStatus(int status, final RequestListener listener) {
		AjaxParams params=new AjaxParams("status", String.valueOf(status));
		String url=URLConstants.KNOWLEDGE_CATEGORY_FOR_PHYCYCLE_STATUS_URL;
		int type= MeiyunApplication.getSharedPreferencesUtil().getValue("app_state", 0);
		params.put("type",String.valueOf(type));
		finalHttp.postXsData(url, params,new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				MyLog.i("result = " + result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						// Unlike the other list calls, optJSONArray is used here, so a missing or
						// non-array "data" gives a successful callback with null instead of a
						// failure.
						JSONArray categoryData=data.optJSONArray("data");
						if (categoryData == null)
							listener.onRequestSucceed(categoryData);
						else {
							List<KnowledgeCategoryItem> datas=new ArrayList<KnowledgeCategoryItem>();
							for(int i=0; i<categoryData.length(); i++){
								JSONObject category = categoryData.getJSONObject(i);
								// These items also carry the cname and start fields of each entry.
								KnowledgeCategoryItem record = new KnowledgeCategoryItem(category.optString("topic_id"),category.optString("title"),
										category.optString("icon"),category.optInt("views"),category.optString("cname"), category.optString("start"));
								datas.add(record);
							}
							listener.onRequestSucceed(datas);
						}
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				MyLog.i("errorNo = " + errorNo + "strMsg" + strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	@Override
	public void uploadUserAvatar(final UserInfoBean userInfo, File avatar, final RequestListener listener) {
		AjaxParams params=new AjaxParams();
		params.put("uid",userInfo.getUserId());
		params.put("token",userInfo.getToken());
		try{
			// Adding a file can throw, for example when it doesn't exist. The exception is only
			// logged and the request is still sent without an avatar part.
			params.put("avatar",avatar);
		}catch(Exception e){
			e.printStackTrace();
		}
		finalHttp.postXsData(URLConstants.UPLOAD_AVATAR_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header,result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						// The new avatar URL is read from data.url; a missing "data" or "url" ends
						// in the failure path with 0, and then nothing local changes.
						String avator = ((JSONObject)data.get("data")).getString("url");
						userInfo.setAvatar(avator);
						try {
							GlobalManager.getManager().getFinalDb().update(userInfo, WhereBuilder.b("userid","=",userInfo.getUserId()));
						} catch (DbException e) {
							e.printStackTrace();
						}
						GlobalManager.getManager().setUserInfoBean(userInfo);
						listener.onRequestSucceed(message);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	@Override
	public void bindPhoneNumber(final UserInfoBean userInfo, final String phone, String verifyCode, String pwd, final RequestListener listener) {
		AjaxParams params=new AjaxParams();
		params.put("phone", phone);
		params.put("code",verifyCode);
		params.put("password", pwd);
		if(userInfo!=null) {
			params.put("uid", userInfo.getUserId());
			params.put("token", userInfo.getToken());
		}
		finalHttp.postXsData(URLConstants.NEW_BIND_PHONE_NUMBER_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header,result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						// With no user there is no local account to update.
						if (userInfo == null) {
							listener.onRequestSucceed(null);
							return;
						}
						// The new phone is written into the passed object only after the server
						// accepts, then persisted and made the global user, and that object is
						// handed back.
						userInfo.setPhone(phone);
						try {
							GlobalManager.getManager().getFinalDb().update(userInfo, WhereBuilder.b("userid","=",userInfo.getUserId()));
						} catch (DbException e) {
							e.printStackTrace();
						}
						GlobalManager.getManager().setUserInfoBean(userInfo);
						listener.onRequestSucceed(userInfo);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	@Override
	public void logout(final UserInfoBean userInfo, final RequestListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("uid",userInfo.getUserId());
		params.put("token", userInfo.getToken());
		finalHttp.postXsData(URLConstants.NEW_LOGOUT_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject data = new JSONObject(result);
					String code = data.getString("code").trim();
					String message = data.getString("message");
					if (code.equals("1000")) {
						try {
							// The row deleted is the one for the user held by GlobalManager, not
							// the userInfo argument; a DbException is only logged and the listener
							// still gets the message.
							GlobalManager.getManager().getFinalDb().delete(GlobalManager.getManager().getUserInfoBean());
						} catch (DbException e) {
							e.printStackTrace();
						}

						listener.onRequestSucceed(message);
					} else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	@Override
	public void loginWithThirdParty(String sign, String userName, String platform, String openid, String avatarUrl, final RequestListener listener) {
		AjaxParams params=new AjaxParams();
		params.put("sign", sign);
		params.put("username", userName);
		params.put("platform",platform);
		params.put("openid", openid);
		params.put("avatar",avatarUrl);
		params.put("app",String.valueOf(0));
		finalHttp.postXsData(URLConstants.NEW_LOGIN_THIRDPARTY_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				MyLog.i("result = " + result);
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code").trim();
					String message = response.getString("message");
					if (code.equals("1000")) {
						JSONObject userData = response.getJSONObject("data");
						MyLog.i("userData" + userData);
						UserInfoBean user = saveUser(userData);
						listener.onRequestSucceed(user);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}

			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}


	/**
	 * Merges a server user object into local storage and returns it. Cycle values go to the
	 * preferences, the matching database row is inserted or updated, prediction and record data
	 * are updated with the user, and that user becomes GlobalManager's current user. Only JSON
	 * reading is declared to throw; database errors are logged and the method goes on.
	 */
	private UserInfoBean saveUser(JSONObject userData) throws JSONException {
		// optString and optInt fill missing keys with "" and 0, and those values are copied onto
		// the user below. A reply without a nickname therefore blanks any stored nickname.
		String phone = userData.optString("phone");
		String uid=userData.optString("uid");
		String token=userData.optString("token");
		String nickName = userData.optString("nickname");
		String avatar=userData.optString("avatar");
		String signature = userData.optString("signature");
		String birthday = userData.optString("birthday");
		String auntStartTime = userData.optString("auntStartTime");
		int menstrualCycle = userData.optInt("menstrualCycle");
		int auntCycle = userData.optInt("auntCycle");
		// Preferences are written only for positive cycle values and a start day that is neither
		// empty nor "null"; otherwise the previous values stay.
		if(auntCycle>0) {
			MeiyunApplication.getSharedPreferencesUtil().setValue("mentruation_days", auntCycle);
		}
		if(menstrualCycle>0) {
			MeiyunApplication.getSharedPreferencesUtil().setValue("mentruation_interval_day", menstrualCycle);
		}
		if(!TextUtils.isEmpty(auntStartTime) && !auntStartTime.equals("null")){
			MeiyunApplication.getSharedPreferencesUtil().setValue("mentruation_start_day",auntStartTime);
		}
		UserInfoBean user=null;
		try {
			// Lookup by the userid column, so logging in again as the same uid reuses and updates
			// that row instead of adding a second one.
			user = GlobalManager.getManager().getFinalDb().findFirst(Selector.from(UserInfoBean.class).where("userid", "=", uid));
			if(user==null){
				user=new UserInfoBean();
			}
			user.setUserId(uid);
			user.setPhone(phone);
			user.setNickname(nickName);
			user.setToken(token);
			user.setAvatar(avatar);
			user.setSignature(signature);
			user.setBirthday(birthday);
			user.setStartMentrualTime(auntStartTime);
			user.setMentralPeriod(menstrualCycle);
			user.setMentrualDays(auntCycle);
			// An id of 0 marks an object not yet stored, for example a fresh UserInfoBean from a
			// first login, so it is inserted; a found row is updated in place.
			if (user.getId() == 0) {
				GlobalManager.getManager().getFinalDb().save(user);
			}
			else {
				GlobalManager.getManager().getFinalDb().update(user);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		// These run with the merged user after the database step, then that same object is
		// published through GlobalManager and returned to the caller.
		PreDictionDao preDao=new PreDictionDao();
		preDao.updatePrediction(user);
		DataRecordDao.updateDataRecordId(user);
		GlobalManager.getManager().setUserInfoBean(user);
		return user;
	}

	@Override
	public void promoteZhongChou(final RequestListener listener) {
		int state = MeiyunApplication.getSharedPreferencesUtil().getValue("app_state", 0);
		String url=URLConstants.PROMOTE_ZHONG_CHOU_URL+state;
		finalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						JSONArray categoryData=data.getJSONArray("data");
						// Each element becomes a PromptImage holding its pic, url, tid and zid, in
						// server order; a missing "data" array fails with 0.
						List<PromptImage> list=new ArrayList<>();
						for(int i=0; i<categoryData.length(); i++){
							PromptImage image=new PromptImage();
							JSONObject obj = categoryData.getJSONObject(i);
							image.setImageUrl(obj.optString("pic"));
							image.setJumpUrl(obj.optString("url"));
							image.setTid(obj.optString("tid"));
							image.setId(obj.optInt("zid"));
							list.add(image);
						}
						listener.onRequestSucceed(list);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	@Override
	public void uploadDailyPhysiology(final UserInfoBean user, final List<DataRecord> dailyRecords, final RequestListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("uid", user.getUserId());
		params.put("token", user.getToken());
		JSONArray recordArray = new JSONArray();
		try {
			for (DataRecord record : dailyRecords) {
				JSONObject jsonObject = DataRecordDao.toJSONObject(record);
				recordArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onRequestFailed(0, "异常错误");
			return;
		}
		MyLog.i("recordArray = " + recordArray.toString());
		// The whole array travels as one form field holding its JSON text. On success the listener
		// gets the server's version number as an int.
		params.put("record",recordArray.toString());
		finalHttp.postXsData(URLConstants.USER_UPLOAD_RECORD_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code").trim();
					String message = response.getString("message");
					if (code.equals("1000")) {
						int version = 0;
						JSONObject data = response.getJSONObject("data");
						if(data != null){
							// optInt gives 0 when "version" is missing; a missing "data" object is
							// thrown by getJSONObject and reported as failure 0.
							version = data.optInt("version");
						}
						listener.onRequestSucceed(version);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	@Override
	public void syncDailyPhysiology(final UserInfoBean user, String version, final RequestListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("uid", user.getUserId());
		params.put("token", user.getToken());
		params.put("version", version);
		finalHttp.postXsData(URLConstants.USER_FETCH_RECORD_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code").trim();
					String message = response.getString("message");
					if (code.equals("1000")) {
						JSONArray data= response.getJSONArray("data");
						// An empty array is reported as success with null, not as an empty list,
						// so callers must handle null.
						if(data == null || data.length() == 0){
							listener.onRequestSucceed(null);
							return;
						}
						List<DataRecord> records = new ArrayList<>();
						for(int i = 0;i<data.length();i++){
							JSONObject obj = (JSONObject) data.get(i);
							// Each element is turned back into a DataRecord by DataRecordDao, in
							// server order.
							DataRecord record = DataRecordDao.jsonToDataRecord(obj);
							records.add(record);
						}
						listener.onRequestSucceed(records);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);			}
		});
	}

	@Override
	public void postUserAdvise(UserInfoBean user, String email, String content, List<String> imageUrls, final RequestListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("uid", user.getUserId());
		params.put("token", user.getToken());
		params.put("email", email);
		params.put("content", content);
		// Each attached picture goes as a file of its own: pic1, pic2, ...
		if (imageUrls != null) {
			for (int i = 0; i < imageUrls.size(); i++) {
				try {
					// A path that can't be attached is logged and skipped, but later pictures keep
					// their index, so a failing second of three paths sends pic1 and pic3.
					params.put("pic" + (i + 1), new File(imageUrls.get(i)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		finalHttp.postXsData(URLConstants.USER_SUBMIT_ADVISE_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code").trim();
					String message = response.getString("message");
					if (code.equals("1000")) {
						listener.onRequestSucceed(message);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}


	@Override
	public void markTopicPageFavorites(String userId, String token, String tid, boolean marked, RequestListener listener) {
		markTag(userId, token, tid, listener,(marked ? URLConstants.KNOWLEDGE_FAVORITES_ARTICLE_URL:URLConstants.KNOWLEDGE_DEFAVORITES_ARTICLE_URL));
	}

	/**
	 * Shared by the favorite and like toggles: posts uid, token and tid to the given URL and
	 * reports the server message on success.
	 */
	private void markTag(String userId, String token, String tid, final RequestListener  listener,String url) {
		AjaxParams params=new AjaxParams();
		params.put("uid", userId);
		params.put("token", token);
		params.put("tid",tid);
		finalHttp.postXsData(url, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code").trim();
					String message = response.getString("message");
					if (code.equals("1000")) {
						listener.onRequestSucceed(message);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}


	@Override
	public void getAllFavoritesTopic(String uid, String token, final int type, final RequestListener listener) {
		AjaxParams params=new AjaxParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("type", "" + type);
		finalHttp.postXsData(URLConstants.KNOWLEDGE_ALL_FAVORITES_ARTICLE_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code").trim();
					String message = response.getString("message");
					if (code.equals("1000")) {
						JSONArray categoryData=response.getJSONArray("data");
						if (categoryData == null)
							listener.onRequestSucceed(null);
						else {
							// Type 2 yields KnowledgeCategoryItem objects; any other type yields
							// EveryDayTopic objects, so callers must cast the list according to
							// the type they passed.
							if(type == 2) {
								List<KnowledgeCategoryItem> datas=new ArrayList<KnowledgeCategoryItem>();
								for(int i=0; i<categoryData.length(); i++){
									JSONObject category = categoryData.getJSONObject(i);
									KnowledgeCategoryItem record = new KnowledgeCategoryItem(category);
									datas.add(record);
								}
								listener.onRequestSucceed(datas);
							}else {
								List<EveryDayTopic> datas=new ArrayList<EveryDayTopic>();
								for(int i=0; i<categoryData.length(); i++){
									JSONObject category = categoryData.getJSONObject(i);
									EveryDayTopic record = new EveryDayTopic(category);
									datas.add(record);
								}
								listener.onRequestSucceed(datas);
							}
						}
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}


	@Override
	public void markTopicPageLike(String userId, String token, String tid, boolean marked, RequestListener listener) {
		markTag(userId, token, tid, listener,(marked ? URLConstants.KNOWLEDGE_ADD_PRAISED_ARTICLE_URL:URLConstants.KNOWLEDGE_REMOVE_PRAISED_ARTICLE_URL));
	}


	@Override
	public void fetchNewestTopic(final RequestListener listener) {
		finalHttp.get(URLConstants.GET_NEWEST_TOPIC_URL, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						JSONObject categoryData=data.getJSONObject("data");
						List<String> icons = new ArrayList<>();
						// "icon" and "topic_id" are required here, and a missing one fails with 0.
						// The title, content, addtime, likes and comments fall back to "" or 0.
						JSONArray jsonArray = categoryData.getJSONArray("icon");
						if(jsonArray != null){
							for (int i=0;i<jsonArray.length();i++) {
								icons.add(jsonArray.getString(i));
							}
						}
						EveryDayTopic topic = new EveryDayTopic(categoryData.getString("topic_id"),categoryData.optString("title"),
								categoryData.optString("content"),icons,categoryData.optString("addtime"),
								categoryData.optInt("likes"),categoryData.optInt("comments"));
						listener.onRequestSucceed(topic);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	@Override
	public void fetchTopicList(int start, int count, final RequestListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("start", String.valueOf(start));
		params.put("count", String.valueOf(count));
		finalHttp.postXsData(URLConstants.GET_ALL_QUESTION_TOPIC_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header,result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						JSONArray categorys=data.getJSONArray("data");
						if (categorys == null)
							listener.onRequestSucceed(null);
						else {
							List<EveryDayTopic> datas=new ArrayList<EveryDayTopic>();
							for(int i=0; i<categorys.length(); i++){
								JSONObject categoryData = categorys.getJSONObject(i);
								EveryDayTopic topic = new EveryDayTopic(categoryData);
								datas.add(topic);
							}
							listener.onRequestSucceed(datas);
						}
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t,errorNo,strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	@Override
	public void fetchTopicDetails(final String tid, final String uid, int start, int count, final RequestListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("tid",tid);
		params.put("uid",uid);
		params.put("start", String.valueOf(start));
		params.put("count", String.valueOf(count));
		finalHttp.postXsData(URLConstants.GET_QUESTION_DETAIL_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						JSONObject categoryData=data.getJSONObject("data");
						TopicDetails topic = new TopicDetails(categoryData);
						listener.onRequestSucceed(topic);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	@Override
	public void commentTopic(UserInfoBean user, String tid, String content, File pic, final RequestListener listener) {
		AjaxParams params=new AjaxParams();
		params.put("uid",user.getUserId());
		params.put("token",user.getToken());
		params.put("tid",tid);
		params.put("content", content);
		if(pic!=null){
			try{
				params.put("pic",pic);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		finalHttp.postXsData(URLConstants.COMMENT_QUESTION_URL, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header,String result) {
				super.onSuccess(header, result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						// On success the listener receives the entire response object, not just
						// "data" or the message.
						listener.onRequestSucceed(data);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	@Override
	public void deleteTopicComment(UserInfoBean user, String tid,String cid, final RequestListener listener) {
		AjaxParams params=new AjaxParams();
		params.put("uid",user.getUserId());
		params.put("token",user.getToken());
		params.put("tid",tid);
		params.put("cid",cid);
		postRequest(URLConstants.DELETE_COMMENT_URL,params,listener);
	}

	@Override
	public void likeComment(UserInfoBean user, String cid, boolean marked, RequestListener listener) {
		AjaxParams params=new AjaxParams();
		params.put("uid",user.getUserId());
		params.put("token",user.getToken());
		params.put("cid",cid);
		postRequest(marked ? URLConstants.LIKE_COMMENT_URL : URLConstants.UNLIKE_COMMENT_URL, params, listener);
	}

	@Override
	public void uploadTempData(List<Float> datas,final RequestListener listener) {
		AjaxParams params = new AjaxParams();
		JSONObject jsonData = new JSONObject();
		JSONArray recordArray = new JSONArray(datas);
		try {
			jsonData.put("tmp",recordArray.toString());
			params.put("data", jsonData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyLog.i("recordArray = " + recordArray.toString());
		finalHttp.postXsData(URLConstants.upload_testTemp, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header,result);
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code").trim();
					String message = response.getString("message");
					if (code.equals("1000")) {
						listener.onRequestSucceed(message);
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	/**
	 * Generic POST used by the comment calls. On "1000" it passes whatever "data" holds, of any
	 * JSON type, and falls back to the message when the key is absent.
	 */
	private void postRequest(String url,AjaxParams params,final RequestListener listener){
		finalHttp.postXsData(url, params, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header,result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						// opt returns null only for a missing key; an explicit JSON null is the
						// JSONObject.NULL object and goes to the listener as data.
						Object categoryData=data.opt("data");
						if (categoryData == null)
							listener.onRequestSucceed(message);
						else {
							listener.onRequestSucceed(categoryData);
						}
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}

	/**
	 * GET counterpart of postRequest, with one difference: a missing "data" is reported as success
	 * with null instead of the message.
	 */
	private void getRequest(String url,final RequestListener listener){
		finalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			protected void onSuccess(Header[] header, String result) {
				super.onSuccess(header, result);
				try {
					JSONObject data=new JSONObject(result);
					String code=data.getString("code").trim();
					String message=data.getString("message");
					if (code.equals("1000")) {
						Object categoryData= data.opt("data");
						if (categoryData == null){
							listener.onRequestSucceed(null);
						} else {
							listener.onRequestSucceed(categoryData);
						}
					}else  {
						listener.onRequestFailed(Integer.valueOf(code), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onRequestFailed(0, "异常错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listener.onRequestFailed(errorNo, strMsg);
			}
		});
	}
}
