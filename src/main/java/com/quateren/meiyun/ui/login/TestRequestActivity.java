/*
 * Drives a screen of test buttons, each of which fires one call on the shared request client,
 * opens another activity, shows a dialog, parses a bundled plist, or dumps prediction arrays to
 * the log. Every request callback only logs the result's toString or the failure message through
 * MyLog, so the screen itself never shows server data. The GlobalManager singleton is the shared
 * state: it supplies the request client, the current UserInfoBean, the device UUID and the user
 * data manager. onCreate must call setContentView before any findViewById, including the one
 * inside setTimeWheel, because every listener is attached to a view of activity_test.
 */
package com.quateren.meiyun.ui.login;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norratix.smartMami.outPutData;
import com.quateren.meiyun.chat.DeviceScanActivity;
import com.quateren.meiyun.engine.api.IRequestClient.RequestListener;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.PreDiction;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.recorder.TemperlatureLineActivity;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.PlistHandler;
import com.quateren.meiyun.utils.ScreenInfo;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.view.SinkView;
import com.quateren.meiyun.view.WheelMain;
import com.quateren.smartmami.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class TestRequestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
        
		findViewById(R.id.bt_knowledge_category).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The callbacks touch only the log and no view, so they do not depend on which
				// thread the request client delivers them on.
				GlobalManager.getManager().getRequestClient().fetchKnowledgeCategoryData(new RequestListener() {
					
					@Override
					public void onRequestSucceed(Object result) {
						MyLog.i("result = " + result.toString());
					}
					
					@Override
					public void onRequestFailed(int errorNo, String strMsg) {
						MyLog.i("error message =" + strMsg);
					}
				});
			}
		});
		
        findViewById(R.id.bt_status_category).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Same log-only listener as above; the first argument is a fixed int 1, unlike the
				// string ids used by the later calls.
				GlobalManager.getManager().getRequestClient().fetchKnowledgeCategoryForPhycicleStatus(1, new RequestListener() {
					
					@Override
					public void onRequestSucceed(Object result) {
						MyLog.i("result = " + result.toString());
					}
					
					@Override
					public void onRequestFailed(int errorNo, String strMsg) {
						MyLog.i("error message =" + strMsg);
					}
				});
			}
		});
        
        findViewById(R.id.bt_knowledge_list).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// All three arguments are fixed test values; changing them only changes what is
				// requested, not how the reply is handled.
				GlobalManager.getManager().getRequestClient().fetchKnowledgeCategoryList("1", 0, 11, new RequestListener() {
					
					@Override
					public void onRequestSucceed(Object result) {
						MyLog.i("result = " + result.toString());
					}
					
					@Override
					public void onRequestFailed(int errorNo, String strMsg) {
						MyLog.i("error message =" + strMsg);
					}
				});
			}
		});        
        
        findViewById(R.id.bt_topic_detail).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Passes the current UserInfoBean from GlobalManager as-is with a fixed id "1";
				// the later topic buttons check the bean for null first, this one does not.
				GlobalManager.getManager().getRequestClient().fetchKnowTopicDetail(GlobalManager.getManager().getUserInfoBean(), "1", new RequestListener() {
					
					@Override
					public void onRequestSucceed(Object result) {
						MyLog.i("result = " + result.toString());
					}
					
					@Override
					public void onRequestFailed(int errorNo, String strMsg) {
						MyLog.i("error message =" + strMsg);
					}
				});
			}
		}); 
        
        findViewById(R.id.bt_promote_zhongchou).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				GlobalManager.getManager().getRequestClient().promoteZhongChou(new RequestListener() {
					
					@Override
					public void onRequestSucceed(Object result) {
						MyLog.i("result = " + result.toString());
					}
					
					@Override
					public void onRequestFailed(int errorNo, String strMsg) {
						MyLog.i("error message =" + strMsg);
					}
				});
			}
		});
        
        findViewById(R.id.bt_thrid_login).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Despite the button id, this only opens the custom dialog from showCustomAlert
				// with a fixed message.
				showCustomAlert(" 自定义alert");
			}
		});
        
        findViewById(R.id.bt_upload_avatar).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens TemperlatureLineActivity with a plain intent and no extras.
				startActivity(new Intent(TestRequestActivity.this,TemperlatureLineActivity.class));
			}
		});
        
        findViewById(R.id.bt_init_prefore).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// testPlistPaser declares three checked exceptions; each is caught here and only
				// printed, so a missing asset or malformed XML leaves the screen unchanged.
				try {
					testPlistPaser();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
        
        findViewById(R.id.bt_get_data).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferencesUtil settingUtil = new SharedPreferencesUtil(TestRequestActivity.this);
				// A stored user_id takes priority; when it is missing or empty the device UUID is
				// used as the record owner instead.
				String uid  =  settingUtil.getValue("user_id", "");
				if(TextUtils.isEmpty(uid)) {
					uid  = GlobalManager.getManager().getDeviceUuid();
				}
				// new Date() holds the current moment, so each click builds a record for the
				// moment of that click.
				Date today = new Date();
				DataRecord record = new DataRecord(uid,today);
				// changeOutPutData turns the record into an outPutData whose two arrays are dumped
				// element by element below; each loop is bounded by its own array's length, so an
				// empty array simply logs nothing.
				outPutData data = GlobalManager.getManager().getUserDataMgr().changeOutPutData(record);
				int k = 0;
				for(k = 0; k < data.ForePregnantPossibility.length; ++k) {
					MyLog.i("forE =" + data.ForePregnantPossibility[k]);
				}
				for(k = 0; k < data.PastPregnantPossibility.length; ++k) {
					MyLog.i("past =" + data.PastPregnantPossibility[k]);
				}
			}

			
		});
        
        // It only needs the layout to be set already, so its position among these listener setups
        // does not matter.
        setTimeWheel();
        
        findViewById(R.id.bt_all_topic).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GlobalManager.getManager().getRequestClient().fetchTopicList(0, 5, new RequestListener() {
					
					@Override
					public void onRequestSucceed(Object result) {
						MyLog.i("result = " + result.toString());
					}
					
					@Override
					public void onRequestFailed(int errorNo, String strMsg) {
						MyLog.i("error message =" + strMsg);
					}
				});
			}
		});
        
        findViewById(R.id.bt_favorites_list).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This button and the next six read the current UserInfoBean first and do nothing
				// at all when it is null, so without a user no request is sent and nothing is
				// logged.
				UserInfoBean bean = GlobalManager.getManager().getUserInfoBean();
				if(bean != null) {
					// The user id and token are taken from the bean separately; the fixed 2 is a
					// test argument.
					GlobalManager.getManager().getRequestClient().getAllFavoritesTopic(bean.getUserId(),bean.getToken(), 2, new RequestListener() {
						
						@Override
						public void onRequestSucceed(Object result) {
							MyLog.i("result = " + result.toString());
						}
						
						@Override
						public void onRequestFailed(int errorNo, String strMsg) {
							MyLog.i("error message =" + strMsg);
						}
					});
				}
				
			}
		});
        
        findViewById(R.id.bt_question_detail).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfoBean bean = GlobalManager.getManager().getUserInfoBean();
				if(bean != null) {
					// Topic id "35" is hard-coded and shared with the comment, delete, collect and
					// like-article buttons below, so all of them act on the same topic.
					GlobalManager.getManager().getRequestClient().fetchTopicDetails("35", bean.getUserId(), 0, 5,new RequestListener() {
						
						@Override
						public void onRequestSucceed(Object result) {
							MyLog.i("result = " + result.toString());
						}
						
						@Override
						public void onRequestFailed(int errorNo, String strMsg) {
							MyLog.i("error message =" + strMsg);
						}
					});
				}
			}
		});
        
        findViewById(R.id.bt_reply_comment).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfoBean bean = GlobalManager.getManager().getUserInfoBean();
				if(bean != null) {
					// Posts the fixed text for topic "35"; the null fourth argument is passed
					// straight through to the request client.
					GlobalManager.getManager().getRequestClient().commentTopic(bean, "35", "test text", null, new RequestListener() {
						
						@Override
						public void onRequestSucceed(Object result) {
							MyLog.i("result = " + result.toString());
						}
						
						@Override
						public void onRequestFailed(int errorNo, String strMsg) {
							MyLog.i("error message =" + strMsg);
						}
					});
				}
			}
		});
        
        findViewById(R.id.bt_delete_comments).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfoBean bean = GlobalManager.getManager().getUserInfoBean();
				if(bean != null) {
					// Uses topic "35" and comment id "8"; the like-comment button below targets
					// the same comment "8".
					GlobalManager.getManager().getRequestClient().deleteTopicComment(bean,"35", "8", new RequestListener() {
						
						@Override
						public void onRequestSucceed(Object result) {
							MyLog.i("result = " + result.toString());
						}
						
						@Override
						public void onRequestFailed(int errorNo, String strMsg) {
							MyLog.i("error message =" + strMsg);
						}
					});
				}
			}
		});
        
        findViewById(R.id.bt_like_comments).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfoBean bean = GlobalManager.getManager().getUserInfoBean();
				if(bean != null) {
					// The flag is fixed to true, so every click passes the same value and this
					// screen never sends false.
					GlobalManager.getManager().getRequestClient().likeComment(bean, "8",true, new RequestListener() {
						
						@Override
						public void onRequestSucceed(Object result) {
							MyLog.i("result = " + result.toString());
						}
						
						@Override
						public void onRequestFailed(int errorNo, String strMsg) {
							MyLog.i("error message =" + strMsg);
						}
					});
				}
			}
		});
        
        
        findViewById(R.id.bt_collect_topic).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfoBean bean = GlobalManager.getManager().getUserInfoBean();
				if(bean != null) {
					// As with the like-comment button, the flag is fixed to true here and in the
					// like-article button below.
					GlobalManager.getManager().getRequestClient().markTopicPageFavorites(bean.getUserId(), bean.getToken(), "35", true, new RequestListener() {
						
						@Override
						public void onRequestSucceed(Object result) {
							MyLog.i("result = " + result.toString());
						}
						
						@Override
						public void onRequestFailed(int errorNo, String strMsg) {
							MyLog.i("error message =" + strMsg);
						}
					});
				}
			}
		});
        
        findViewById(R.id.bt_like_acticle).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfoBean bean = GlobalManager.getManager().getUserInfoBean();
				if(bean != null) {
					GlobalManager.getManager().getRequestClient().markTopicPageLike(bean.getUserId(), bean.getToken(), "35", true, new RequestListener() {
						
						@Override
						public void onRequestSucceed(Object result) {
							MyLog.i("result = " + result.toString());
						}
						
						@Override
						public void onRequestFailed(int errorNo, String strMsg) {
							MyLog.i("error message =" + strMsg);
						}
					});
				}
			}
		});
        
        findViewById(R.id.bt_test_bluetooth).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens DeviceScanActivity with a plain intent and no extras.
				startActivity(new Intent(TestRequestActivity.this,DeviceScanActivity.class));
			}
		});
        
	}
	
	private SinkView sinkView;
	
	private float mPercent;
	
	private void check() {
		Thread mThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				mPercent = 32;
				 while (mPercent <= 42.6f) { 
					sinkView.setTempelature(mPercent);
					mPercent += 0.1f; 
					try { 
						Thread.sleep(100); 
					} catch (InterruptedException e) { 
						e.printStackTrace(); 
					} 
				 } 
				
			}
		});
		mThread.start();
	}
	
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	 private void showCustomAlert(String msg) {
		 // Inflated with a null parent, so the root's own layout_ attributes are dropped; the
		 // MATCH_PARENT params passed to setContentView below supply the size instead.
		 View dialog_view = getLayoutInflater().inflate(R.layout.custom_alert, null);
		 AlertDialog.Builder  builder = new AlertDialog.Builder(this);
		 // create() is called with nothing set on the builder, so the dialog has no title, message
		 // or buttons of its own; the inflated view becomes its whole content, and the dialog is
		 // final so the button listeners below can dismiss it.
		 final AlertDialog dialog =  builder.create();
		 TextView tv_content = (TextView) dialog_view.findViewById(R.id.tv_alert_content);
		 tv_content.setText(msg);
		 TextView tv_positive = (TextView) dialog_view.findViewById(R.id.tv_positive_btn);
		 TextView tv_negative = (TextView) dialog_view.findViewById(R.id.tv_negative_btn);
		// The 0.6 alpha is written into the window attributes before show(), making the whole
		// dialog window partly transparent.
		Window window = dialog.getWindow();
		final WindowManager.LayoutParams lay = window.getAttributes();
		 lay.alpha = 0.6f;
		 window.setAttributes(lay);
		dialog.show();
		// AlertDialog builds its own content when show() runs, so the custom view must be set
		// after show() or it would be replaced.
		dialog.getWindow().setContentView(dialog_view, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		 // Tapping outside the window also dismisses it, in addition to either button.
		 dialog.setCanceledOnTouchOutside(true);
		 // Both buttons only dismiss; neither reports a choice back, so the method has no effect
		 // beyond showing the dialog.
		 tv_positive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		 tv_negative.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	}
	 
	 
	 private void initPreforeData() {
		 
		 MyLog.i("initPreforeData");
		 
	 }
	 
	 private void testPlistPaser() throws SAXException, ParserConfigurationException, IOException{
		 // The asset is opened by name from the app's assets; if it is absent, open throws
		 // IOException before any parser is built.
		 InputStream in = getAssets().open("TodayStateList.plist");
		 SAXParserFactory factorys = SAXParserFactory.newInstance(); 
		 SAXParser saxparser = factorys.newSAXParser(); 
		 PlistHandler plistHandler = new PlistHandler();
		 // The finally block closes the stream whether parse returns normally or throws.
		 try {
			 saxparser.parse(in, plistHandler);
		 } finally {
			 in.close();
		 }
		 
		 // After parse returns, the handler holds the parsed entries; one list and one random pick
		 // are looked up by fixed keys and logged together.
		 ArrayList<String> test = plistHandler.getConfigStringList("1111");
		  
			String rand = plistHandler.pickConfigStringRandomly("1000");
			
			
			 MyLog.i("1111 =" + test + "rand = " + rand);
		 
		 int i = 0 ,j = 0;
		 // Walks all 16 keys from "0000" to "1111" built by get4String, so j = 5 looks up "0101";
		 // each entry is logged with its key and index.
		 for( j = 0; j < 16; ++j) {
			 String key = get4String(j);
			 ArrayList<String> strs = plistHandler.getConfigStringList(key);
			 for(i = 0; i < strs.size(); ++i) {
				 // Index and entry are joined with no separator, so entry 0 of key "0101" appears
				 // as "0101:0" followed directly by the text.
				 MyLog.i(key +":" +  i + strs.get(i) );
			 }
		 }
	 }
	 
	 // Clamps num to 0..15 and returns it as a zero-padded 4-digit binary string.
	 public String get4String(int num) {
		 if(num < 0) {
			 num = 0;
		 }
		 if(num > 15) {
			 num = 15;
		 }
			// toBinaryString adds no leading zeros, so 5 becomes "101" and 0 becomes "0"; the loop
			// below pads these to "0101" and "0000". An input of 20 was clamped to 15 and gives
			// "1111".
			String code = Integer.toBinaryString(num);
			if(code.length() < 4) {
				do{
					// An int 0 plus a String is string concatenation, so each pass prepends the
					// character '0'.
					code  = 0 + code;
				}while(code.length() < 4);
			}
			return code;
		}

	 
	
	 /**
	  * Builds a DataRecord and a PreDiction that share the same uid and today's date string, using
	  * the same user_id-or-device-UUID rule as the get-data button.
	  */
	 private void createTable() {
		 
		 SharedPreferencesUtil settingUtil = new SharedPreferencesUtil(this);
			String uid  =  settingUtil.getValue("user_id", "");
			if(TextUtils.isEmpty(uid)) {
				uid  = GlobalManager.getManager().getDeviceUuid();
			}
		 	
		 	String dateString = DateCommonUtils.getTodayStr();
	        DataRecord dataRecord = new DataRecord();
	        dataRecord.setUserid(uid);
	        dataRecord.setRecordDate(dateString);
	        
	        PreDiction prediction = new PreDiction();
	        prediction.setUserid(uid);
	        prediction.setCurrentDate(dateString);

	 }
	 
	 
	 private void setTimeWheel(){
			EditText txttime = (EditText) findViewById(R.id.txttime);
			Calendar c = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence the +1; no part is zero-padded, so month index 2
			// and day 7 appear as "3" and "7" in the text.
			txttime.setText(c.get(Calendar.YEAR) + "-"  + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
			Button btnselecttime = (Button) findViewById(R.id.bt_show_time_wheel);
			btnselecttime.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Each click inflates a new picker view and a new WheelMain, so no wheel state
					// carries over from an earlier dialog.
					LayoutInflater inflater = LayoutInflater.from(TestRequestActivity.this);
					final View timepickerview = inflater.inflate(R.layout.timepicker, null);
					ScreenInfo screenInfo = new ScreenInfo(TestRequestActivity.this);
					WheelMain wheelMain = new WheelMain(timepickerview);
					wheelMain.screenheight = screenInfo.getHeight();
					String time = txttime.getText().toString();
					// If the field text fails isDate for yyyy-MM-dd, or parsing throws, calendar
					// keeps the current time, so the wheel opens on today.
					Calendar calendar = Calendar.getInstance();
					if (DateCommonUtils.isDate(time, "yyyy-MM-dd")) {
						try {
							calendar.setTime(DateCommonUtils.getFormat().parse(time));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					int year = calendar.get(Calendar.YEAR);
					// month stays zero-based here, as Calendar returns it, when handed to
					// initDateTimePicker.
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					wheelMain.initDateTimePicker(year, month, day);
					// Only the positive button writes back, putting wheelMain.getTime() into the
					// field; the negative button's empty handler just lets the dialog close and
					// leaves the text as it was.
					new AlertDialog.Builder(TestRequestActivity.this).setTitle("选择时间")
							.setView(timepickerview)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									txttime.setText(wheelMain.getTime());
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			});
	 }
}
