/*
 * Collects the string keys, server method names, endpoint addresses and numeric response codes
 * that the app's requests, preferences and response parsing share, grouped into nested static
 * classes by call or feature. Most nested classes pair an ACTION value naming a server method with
 * the parameter and field names that call uses. A few top-level members are non-final statics, so
 * they act as process-wide state that any class can read or overwrite at runtime. The same key
 * strings recur across groups, such as "userid", "password" and "formhash", and each copy is
 * independent, so changing one leaves the others unchanged.
 */
package com.quateren.meiyun.manager;

public class ConstantUtil {
	/**
	 * Charset name in the form the standard Java charset lookups accept, such as
	 * String.getBytes(String).
	 */
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	//是否显示首页日历 false的话不显示，true的话才显示
	public static boolean SHOWCALENDAR = false;
	
	
	//判断状态的值
	public static int dayToOvu ;		//距离排卵日的天数，负数的话为已经排卵
	/**
	 * Like the other cycle-state ints here, it is not final and starts at 0 until something
	 * assigns it, so a read before any assignment looks the same as a genuine zero-day value.
	 */
	public static int dayToMessure ;	//距离月经的天数，负数为已经来月经
	public static int daysToNextMessure ;//距离下次月经的天数，负数则为逾期
	public static int currentPregnancy ;	//当前孕期状态
	public static int currentPhysio ;	//当前生理状态
	//闹钟路径
	public static String alarmPath = "";
	
	//缓存路径
	public static String CACHE_PATH = "/xs/afinal";
	/**
	 * These paths and the two ints below are non-final, so any class can change them at runtime
	 * and every other reader sees the new value.
	 */
	public static String IMAGES_PATH = "/xs/images";
	public static int SIZEVALUE = 10;
	public static int DEVICETYPEVALUE = 2;
	
	//服务器地址
	public static String BASE_URL = "http://203.0.113.20:8080/smartmami";
	/**
	 * Endpoint strings at this level are non-final and can be replaced at runtime; the forum URLs
	 * in the nested classes below are final, except GetBbsTopic.URL and GetBbsList.URL.
	 */
	public static String SUMMARY_URL = "http://203.0.113.20/upload/mobile.php?version=4&module=stateprompt";
	public static String REQUEST_AUTHCODE_URL = "https://203.0.113.20/upload/cleverapi.php?mod=getcode";
	public static String LOGIN_URL = "https://203.0.113.20/upload/cleverapi.php?mod=login";
	public static String TIP_URL = "http://203.0.113.20/upload/mobile.php?version=4&module=phycycleprompt";
	public static String SHARE_URL = "http://www.baidu.com";
	public static String APP_NAME = "wedding";
	
	//论坛登录需要的参数
	public static class LOGINBBS{
		/**
		 * FORMHASH has the same value here as in PUBLISHTHREAD, BBS and GetBbsTopic, so any of
		 * these constants yields the same parameter name.
		 */
		public static final String FORMHASH = "formhash";
		public static final String LOGINBBS_PASSWORD = "loginbbs_password";
		public static final String LOGINBBS_USERNAME = "loginbbs_username";
		public static final String URL = "https://203.0.113.20/upload/mobile.php?version=4&module=login";
	}
	
	//论坛发帖需要的参数
	public static class PUBLISHTHREAD{
		/**
		 * Keys for posting a thread; PASSWORD and PASSWORD2 are separate parameters, and
		 * BBSPASSWORD and BBSUSERNAME are distinct from PASSWORD and USERNAME.
		 */
		public static final String BBSPASSWORD = "bbspassword";
		public static final String BBSUSERNAME = "bbsusername";
		public static final String EMAIL = "email";
		public static final String FID = "fid";
		public static final String FORMHASH = "formhash";
		public static final String MESSAGE = "message";
		public static final String PASSWORD = "password";
		public static final String PASSWORD2 = "password2";
		public static final String SUBJECT = "subject";
		public static final String TID = "tid";
		public static final String TOPICSSUBMIT = "topicsubmit";
		public static final String URL = "http://203.0.113.20/upload/mobile.php?version=4&module=newthread";
		public static final String USERNAME = "username";
	}
	
	//论坛注册需要的参数
	public static class BBS{
		/**
		 * Carries every posting key from PUBLISHTHREAD with identical values, plus PAGE,
		 * LOGINSUBMIT and REGSUBMIT; its endpoint field is named URL_REG rather than URL.
		 */
		public static final String BBSPASSWORD = "bbspassword";
		public static final String BBSUSERNAME = "bbsusername";
		public static final String EMAIL = "email";
		public static final String FID = "fid";
		public static final String FORMHASH = "formhash";
		public static final String LOGINSUBMIT = "loginsubmit";
		public static final String MESSAGE = "message";
		public static final String PAGE = "page";
		public static final String PASSWORD = "password";
		public static final String PASSWORD2 = "password2";
		public static final String REGSUBMIT = "regsubmit";
		public static final String TID = "tid";
		public static final String URL_REG = "https://203.0.113.20/upload/mobile.php?version=4&module=register";
		public static final String USERNAME = "username";
	}
	
	//论坛帖子详情
	public static class GetBbsThreadDetail{
		/**
		 * Same key values as BBS.PAGE and BBS.TID, so both classes produce identical parameter
		 * names.
		 */
		public static final String PAGE = "page";
		public static final String TID = "tid";
		public static final String URL = "http://203.0.113.20/upload/mobile.php?version=4&module=viewthread";
	}
	
	//论坛版块帖子列表
	public static class GetBbsTopic{
		public static final String FID = "fid";
		public static final String FORMHASH = "formhash";
		/**
		 * Not final, unlike the thread-detail URL above, so this and GetBbsList.URL can be
		 * reassigned at runtime.
		 */
		public static String URL = "http://203.0.113.20/upload/mobile.php?version=4&module=forumdisplay";
	}
	
	//论坛版块列表
	public static class GetBbsList{
		public static String URL = "http://203.0.113.20/upload/mobile.php?version=4&module=forumindex";
	}
	

	/**sp对应的值**/
	//用于获取闹钟运行的系统属性值
	public static class SYSTEMPROPERTY{
		
		 //闹钟属性标志
        public static final String SYSTEMPROPERTY = "system_property"; //闹钟属性标志
        /**
         * SharedPreferences keys are case sensitive, so these mixed-case values must be used
         * exactly as written when reading back what was stored.
         */
        public static final String MEASURINGSTATE = "MeasuringState"; //闹钟属性标志 
        public static final String SYNCHRONOUSDATE = "SynchronousData";//数据同步开关
		
	};
	
	/**密码锁相关变量**/
		public static class PASSWORD{
			
			/**
			 * PASSWORD here holds the same string as LOGIN.PASSWORD and REGISTER.PASSWORD, so only
			 * the enclosing class name tells them apart in code.
			 */
			public static final String IS_RE_LOCK = "isReLock";
			public static final String IS_CAN_RETURN = "isCanReturn";
	        public static final String PASSWORD = "password"; //密碼值
		};
	
	
	//闹钟类型
	public static class ALARM{
		/**
		 * The type codes run 0 to 3 with ALL last; HOUR, MINUTE and ALARMNAME are string keys, not
		 * type codes, even though they share the class.
		 */
		public static final int RINGTONE = 0;//闹铃
		public static final int NOTIFICATION = 1;//通知
		public static final int ALARM = 2;//闹钟
		public static final int ALL = 3;
        public static final String HOUR = "hour"; //闹钟几点标志
        public static final String MINUTE = "minute"; //闹钟几分标志
        public static final String ALARMNAME = "alarmname"; //闹钟名称标志
	};
	
	//获取经期等值，日期等的值
	public static class PHYSIOLOGICSTATE{
		
		/**
		 * The four states are numbered 0 to 3 in the order their comments list them: period, first
		 * safe window, fertile window, second safe window.
		 */
		public static final int PHYSIOLOGICSTATE_AUNT = 0; //姨妈状态
		public static final int PHYSIOLOGICSTATE_SAFE1 = 1; //安全期1状态
		public static final int PHYSIOLOGICSTATE_EASY = 2; //易孕期状态
		public static final int PHYSIOLOGICSTATE_SAFE2 = 3; //安全期2状态
		
	};
	

	
	/**登录说需要的参数**/
	public static class LOGIN{
		/**登陆登出注册的ACTION**/
		public static final String ACTION = "appLogin";
		/**
		 * Field names of the user record; USERINFO repeats all of these with identical values, and
		 * QUERY uses the same strings under some differently spelled constant names such as
		 * PEGISTRATIONDATE.
		 */
		public static final String USERID = "userid";
        public static final String PASSWORD = "password";
        public static final String NICKNAME = "nickname";
        public static final String HEADPORRRAIT = "headPortrait";
        public static final String PERSONALIZEDSIGNATURE = "personalizedSignature";
        public static final String REGISTRATIONDATE = "registrationDate";
        public static final String AGE = "age";
        public static final String STATURE = "stature";
        public static final String WEIGHT  = "weight";
        public static final String MARITALSTATUS = "maritalStatus";
        public static final String PHONE = "phone";
        public static final String MAILBOX = "mailbox";
        public static final String SEX = "sex";
        /**
         * MALE and FEMALE are values for the SEX field rather than keys.
         */
        public static final String MALE = "male";
        public static final String FEMALE = "female";
	};
	
	/**注冊需要的參數**/
	public static class REGISTER{
		/**
		 * ACTION holds the server method name; the remaining constants are that call's parameter
		 * names.
		 */
		public static final String ACTION = "saveUserAccount";
		public static final String PHONE = "phone";
        public static final String PASSWORD = "password";
        public static final String CODE = "code";
        public static final String INVITECODE = "inviteCode";
	}
	
	public static class SENDSMS{
		public static final String ACTION = "findCode";
		public static final String PHONE = "phone";
        /**
         * TRPE maps to the parameter name "type".
         */
        public static final String TRPE = "type";
        
	}
	
	public static class LOGOUT{
		/**
		 * The logout call declares only its method name; no parameter keys are declared for it.
		 */
		public static final String ACTION = "cancellation";
	};
	
	
	public static class QUERY{
		public static final String ACTION = "findIdUserAccount";
        public static final String USERID = "userid";
        public static final String NICKNAME = "nickname";
        public static final String HEADPORTRAIT = "headPortrait";
        public static final String PERSONALIZEDSIGNATURE = "personalizedSignature";
        public static final String PEGISTRATIONDATE = "registrationDate";
        public static final String AGE = "age";
        public static final String STATURE = "stature";
        public static final String WEIGHT  = "weight";
        public static final String MARITALSTATUS = "maritalStatus";
        public static final String PHONE = "phone";
        public static final String MAILBOX = "mailbox";
        /**
         * HEAD uses the key "head", distinct from the "headPortrait" key above.
         */
        public static final String HEAD = "head";
	};
	
	public static class UPDATE{
		/**
		 * Only nickname, signature and password keys are declared for updates, each alongside the
		 * userid key.
		 */
		public static final String ACTION = "updateUserAccount";
        public static final String USERID = "userid";
        public static final String NICKNAME = "nickname";
        public static final String PERSONALIZEDSIGNATURE = "personalizedSignature";
        public static final String PASSWORD = "password";
	};
	
	public static class POINTS{
		public static final String ACTION = "findUserAllCredits";
        public static final String USERCREDITS = "userCredits";
        public static final String CREDID = "credid";
        public static final String USERID = "userid";
        public static final String MESSAGE = "message";
	};
	
	/**修改個人資訊需要的**/
	public static class USERINFO{
		/**登陆登出注册的ACTION**/
		public static final String ACTION = "appLogin";
		/**
		 * Repeats every LOGIN constant with the same values, ACTION included, then adds region,
		 * synchronous and upload keys.
		 */
		public static final String USERID = "userid";
        public static final String PASSWORD = "password";
        public static final String NICKNAME = "nickname";
        public static final String HEADPORRRAIT = "headPortrait";
        public static final String PERSONALIZEDSIGNATURE = "personalizedSignature";
        public static final String REGISTRATIONDATE = "registrationDate";
        public static final String AGE = "age";
        public static final String STATURE = "stature";
        public static final String WEIGHT  = "weight";
        public static final String MARITALSTATUS = "maritalStatus";
        public static final String PHONE = "phone";
        public static final String MAILBOX = "mailbox";
        public static final String SEX = "sex";
        public static final String MALE = "male";
        public static final String FEMALE = "female";
        public static final String REGION = "region";
        public static final String SYNCHRNOUS = "synchronous";
        public static final String HEADPORTRAITFILE = "headPortraitFile";
        /**
         * The name and type keys are the upload key with a suffix appended: "headPortraitFile"
         * plus "FileName" gives "headPortraitFileFileName", and plus "FileType" gives
         * "headPortraitFileFileType".
         */
        public static final String HEADPORTRAITNAME = "headPortraitFileFileName";
        public static final String HEADPORTRAITTYPE = "headPortraitFileType";
		
	};
	
	//提交問題與意見需要的參數
		public static class FEEDBACK{
			/**
			 * HEADPORTRAITFILE has the same value as USERINFO.HEADPORTRAITFILE, so feedback
			 * attachments and portraits use one upload key name.
			 */
			public static final String ACTION = "saveFeedback";
			public static final String EMAIL = "email";
	        public static final String CONTENT = "content";
	        public static final String USERID = "userid";
	        public static final String HEADPORTRAITFILE = "headPortraitFile";
		}
		
		//我的反饋 查詢需要的參數
		public static class TOREPLY{
			public static final String ACTION = "findUseridFeedback";
			/**
			 * PAGE and ROWS carry the paging request; the keys from FEEDID onward name fields of
			 * each feedback entry.
			 */
			public static final String PAGE = "page";
	        public static final String ROWS = "rows";
	        public static final String USERID = "userid";
	        public static final String FEEDID = "feedid";
	        public static final String IMGURL = "imgUrl";
	        public static final String CONTENT = "content";
	        public static final String STATE = "state";
	        public static final String FEEDBACKDATE = "feedbackDate";
	        public static final String REPLY = "reply";
	        public static final String REPLYDATE = "replyDate";
	        
		}
	
	//幫助需要的參數
		public static class HELP{
			public static final String ACTION = "findPageHelp";
			/**
			 * Uses the same "page" and "rows" key strings as TOREPLY.
			 */
			public static final String PAGE = "page";
	        public static final String ROWS = "rows";
	        public static final String HELPID = "helpid";
	        public static final String TITLE = "title";
	        public static final String MESSAGE = "message";
	        
		}
	
		
		//查询首页广告需要的参数
		public static class GET_HOME_ADV{
			public static final String ACTION = "getHomeAdv";
			public static final String ADV_LIST = "advlist";
	        /**
	         * The key strings differ in spelling from the constant names ("imagedate",
	         * "imagatype"); only the string values reach the server, so they must stay as written.
	         */
	        public static final String IMAGE_DATA = "imagedate";
	        public static final String IMAGE_TYPE = "imagatype";
	        public static final String IMAGE_DETAIL = "imagedetail";
	        public static final String IMAGE_URL = "imageurl";
	        
		}
		//查询系统参数
				public static class GET_SYSTEM_PROPERTY{
					public static final String ACTION = "getsystemproperty";
					public static final String HOMEGROUPLIST = "homegrouplist";
			        public static final String KEYGROUPLIST = "keygrouplist";
			        public static final String GROUPNAME = "groupname";
			        public static final String GROUPLEVEL = "grouplevel";
			        public static final String GROUPIMAGE = "groupimage";
			        public static final String GROUPID = "groupid";
			        
				}
		
	
		//版本更新需要的参数
	public static class UPDATAMANAGER{
			public static final String ACTION = "findDescDateVersionControl";
			/**
			 * ANDROID is a value, not a key; VERSIONCODE, VERSIONURL and VERSIONINFO map to
			 * "version", "url" and "message".
			 */
			public static final String ANDROID = "Android";
			public static final String VERSIONCODE= "version";
	        public static final String VERSIONURL= "url";
	        public static final String VERSIONINFO= "message";
	        public static final String UPDATA = "updata";
	        public static final String SIZE = "size";
	        public static final String TYPE = "type";
	}
		
	
	
		//所有消息需要的数值
		public static class GET_ALLMESSAGE{
			
			//返回成功的码值
			public static final int SUCCESSCODE = 1012;
			
			//数据出错时的码值,回复的msg不一样只是最外层的结构一样
			public static final int FAILDCODE_1 = 1101;
			/**
			 * The two failure codes equal Main.FAILCODE and Main.FAIL, while the success code here
			 * (1012) differs from Main's 1011, the help code 1016 and the 1007 to 1009 codes in
			 * QUERYPHYSINLOGY, so each call is checked against its own success value.
			 */
			public static final int FAILDCODE_2 = 1100;
			
			//方法名
			public static final String ACTION = "findAllMessage";
			//错误码
			public static final String CODE = "code";
			//message
			public static final String MESSAGE = "message";
			
			//提示数据库标志
			public static final String HASPROMPTDB = "haspromptdb";
			
			 //信息总条数，总页数
	        public static final String ROWS = "rows";
	        /**
	         * TYPE here is the key "type", not the digit string held in Main.TYPE.
	         */
	        public static final String TYPE = "type";
	        
	        public static final String MSGID = "msgid";
	
		}
		
		//关于主页需要的数值
		public static class Main{
			
			//成功返回的值
			public static final int  SECESSCODE = 1011;
			
			/**
			 * Here ACTION holds the key "action" itself, unlike other groups where ACTION holds a
			 * server method name.
			 */
			public static final String ACTION = "action";
			public static final String INFO = "info";
			public static final String FIRST = "first";
			public static final String STARTTIME = "startTime";
			
			//类跳转标记
	        public static final String DAYSTOMESSURE = "dayToMessure";
	        
	        //判断成功的值
	        public static final String TRUE = "true";
	        /**
	         * TRUE and FALSE are text forms, matched as strings rather than boolean values.
	         */
	        public static final String FALSE = "false";
	        
	        public static final String URL = "url";
	        public static final String VERSION = "version";
	        public static final String APPID = "appId";
	        public static final String SUCCESS = "success";
	        public static final String DATA = "data";
	        
	        //总页数，信息数量，页数，信息条数，
	        public static final String TOTAL = "total";//页数
	        /**
	         * TOTAL, DATATOTAL and TOTAL_PAGE are three different keys even though the first two
	         * carry the same page-count note.
	         */
	        public static final String DATATOTAL = "datatotal";//页数
	        public static final String TOTAL_PAGE = "total_page";
	        public static final String COUNT = "count";//信息的数量
	        public static final String PAGE = "page";
	        public static final String PAGECOUNT = "pagecount";
	        public static final String PAGEINFO = "pageinfo";
	        public static final String MESSAGE = "message";
	        public static final String CODE = "code";
	        public static final String ROWS = "rows";
	        public static final String DEVICETYPE = "deviceType";
	        
	        /**
	         * CURRENTPAGE uses the underscored key "current_page", distinct from PAGE.
	         */
	        public static final String CURRENTPAGE = "current_page";
	        
	        
	        public static final String LIST = "list";

	        public static final String KEY_WORD = "keywords";
	      //保存是否第一次登陆的标志
	        public static final String MESSUREDAY = "first_messureday";
	        public static final String FIRSTPREF = "first_pref";
	        /**
	         * MESSUREDAY, FIRSTPREF and FIRSTMESSURE are three independent keys sharing the
	         * "first_" prefix.
	         */
	        public static final String FIRSTMESSURE = "first_messure";
	        
	        //返回错误值
	        public static final int  FAILCODE = 1101;

			//返回错误值 1100可能为key和id的其他错误码值
	        public static final int  FAIL= 1100;
	       //提示帮助返回的值
	        public static final int  SECESSCODE_HELP = 1016;
	        
	      //通用字段
	        public static final String TYPE = "11351";
	        /**
	         * TYPE and TYPEPASSWORD hold digit strings, not ints, so they are used as text;
	         * TYPEPASSWORD is the variant tied to password changes.
	         */
	        public static final String TYPEPASSWORD = "11352"; //有关修改密码的type队形

	}
		

		
	
	//SharedPreferences 中使用的键
		public static class SHARE_PRE {
			//后台百度推送服务
			public static final String BAIDU_PUSH = "baidu_push";
			/**
			 * Key for stored search words, kept beside the push-service flag key above.
			 */
			public static final String SEARCH_WORDS = "search_words";
		}
		
		

		/**
		 * 用于存放工具类公需常量的内部类。
		 * */
		public static final class PublicConstants {
			// 缓存图片路径
			public static final String PICTURE_CACHE_PATH = "picture_cache";
			/**
			 * Passed as the database version to DbUtils.create in GlobalManager; raising it runs
			 * the upgrade listener there, which drops the DataRecord table. PICTURE_CACHE_PATH
			 * above names the folder passed to Utils.getDiskCacheDir for the bitmap disk cache.
			 */
			public static final int DB_VERSION = 3;
		}
		
		//查询生理时间各种需要的参数
		public static class QUERYPHYSINLOGY{
			/**
			 * ACTION names the query call and the constants above the returned-data note are its
			 * keys; the block after that note names fields of each returned record.
			 */
			public static final String ACTION = "findUseridDateTimePhysiology";
			public static final String USERID = "userid";
	        public static final String CURRENTDATE = "currentDate";
	        public static final String LAST_STATE = "LastState";
	        public static final String LAST_AUNT_BEGIN_DATE = "LastAuntBeginDate";
	        public static final String MESSAGE = "message";
	        public static final String TYPE = "type";
	        //返回的数据
	        public static final String MYUNTIS = "myAuntIs";//姨妈第几天
	        public static final String BLEEDINGAMOUT = "bleedingAmount";
	        public static final String MENSTRYALCYCLE = "menstrualCycle";
			/**
			 * The field names shared with UPDATEPHYSINLOGY hold identical strings, so a record
			 * read with these keys can be saved back under the same names.
			 */
			public static final String WHETHERSLEEPLATE = "whetherSleepLate";
			public static final String WHETHERCOLD = "whetherCold";
			public static final String LOVEISLOVE = "loveIsLove";
			public static final String OVULATIONTIME = "ovulationTime";
			public static final String RECORDDATE = "recordDate";
			public static final String BBT = "bbt";
			public static final String RESISTANCESALIVA = "resistanceSaliva";
			public static final String LEUCORRHEASITUATION = "leucorrheaSituation";
			public static final String DIARY = "diary";
			public static final String CONTID = "contid";//删除的id
			/**
			 * PHTID uses the key "Phyid" with an uppercase P, unlike the lowercase ids elsewhere;
			 * keys are matched exactly.
			 */
			public static final String PHTID = "Phyid";//刷新数据

			public static final String POINT_DATE = "point_date";
			public static final String POINT_COUNT = "point_count";

			//判断返回码的值
			public static final int SECESSCODE = 1009;
			/**
			 * This group declares three success values, 1007, 1008 and 1009, where other groups
			 * declare one.
			 */
			public static final int SECESSCODE_ONE = 1007;
			public static final int SECESSCODE_TWO = 1008;
			
			//白带状态
			public static final String LEUCORRHEA_NO  = "没有白带";
			/**
			 * These and the flag and bleeding constants below are text values to store or show,
			 * not keys.
			 */
			public static final String LEUCORRHEA_YELLOW  = "黄稠状";
			public static final String LEUCORRHEA_BLOOD  = "血丝状";
			public static final String LEUCORRHEA_TRANSPARENT  = "透明拉丝状";
			public static final String LEUCORRHEA_SHAPE  = "豆腐渣状";
			public static final String LEUCORRHEA_STICKY  = "粘稠状";
			
			/**生理周期点评项**/
			
			public static final String BODYTEMPERATURE = "基础体温";
			
			//刷新数据标志
	        public static final String SLEEPTRUE = "熬夜了";//熬夜的标识
	        /**
	         * Each flag comes as a true and false pair of text values.
	         */
	        public static final String SLEEPFALSE = "木熬夜";//没熬夜的标识
	        public static final String HEALTHTRUE = "感冒了";//生病的标识
	        public static final String HEALTHFALSE = "木感冒";//生病的标识
	        public static final String MENSTRUATIONTRUE = "姨妈来了";//来姨妈标识
	        public static final String MENSTRUATIONFALSE = "姨妈走了";//来姨妈标识
	        public static final String LOVELOVETRUE = "爱爱了";//爱爱标识
	        public static final String LOVELOVEFALSE = "木爱爱";//爱爱标识
            
           
            /**
             * The three bleeding-amount options cover one to two, three to five, and more than
             * five pads per day.
             */
            public static final String THEBLEEDING_ONE_TWO = "每天换1-2片";
			public static final String THEBLEEDING_THREE_FIVE = "每天换3-5片";
			public static final String THEBLEEDING_FIVEOUT = "每天换5片以上";
		}
		
		/**
		 * Unlike the query group, it declares no response codes or value strings, only the call
		 * name and its parameter keys.
		 */
		public static class UPDATEPHYSINLOGY{
			public static final String ACTION = "saveOrUpdatePhysiology";
			public static final String USERID = "userid";
	        public static final String CURRENTDATE = "currentDate";
	        
	        //修改的参数
	        public static final String MYAUNTTS = "myAuntIs";
	        public static final String BLEEDINGAMOUNT = "bleedingAmount";
	        public static final String MENSTRUALCYCLE = "menstrualCycle";
			public static final String EHETHERSLEEPLATE = "whetherSleepLate";
			public static final String WHETHERCOLD = "whetherCold";
			public static final String LOVEISLOVE = "loveIsLove";
			public static final String OVULATIONTIME = "ovulationTime";
			public static final String BBT = "bbt";
			public static final String RESISTANCESALIVA = "resistanceSaliva";
			public static final String LEUCORRHEASITUATION = "leucorrheaSituation";
			public static final String DIARY = "diary";
			
		
		}
}
