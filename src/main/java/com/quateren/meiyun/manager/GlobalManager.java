/*
 * Keeps the app's shared services in one lazily created instance: the context, plist loader,
 * request client, image loaders, local database, device id and user data manager, plus the
 * logged-in user and the listeners told when it changes. init must run before the getters are
 * useful, since until then they return null. init records the device id, configures the image
 * loader, opens the database and restores the saved user, sets up the bitmap cache, then builds
 * the user data manager and request client. setUserInfoBean replaces the current user and calls
 * every registered observer synchronously on the caller's thread.
 */
package com.quateren.meiyun.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.api.IUserDataManager;
import com.quateren.meiyun.engine.impl.RequestClient;
import com.quateren.meiyun.engine.impl.UserDataManager;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.utils.MyLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.utils.Utils;

/**
 * 程序中只有一个对象，所以使用单例模式
 */
public class GlobalManager
{
    private static GlobalManager manager;
 
    /**android上下文对象*/
    private Context context;
    private PlistLoader plistLoader;
    private IRequestClient client;
    private FinalBitmap finalBitmap;

    /**数据库操作对象*/
    private DbUtils finalDb;
    /**设备uuid*/
    private String deviceUuid;
    /**用户的数据库操作类*/
    private IUserDataManager userDataMgr;
    /**当前登录的用户对象*/
    private UserInfoBean userInfoBean;
    /**当前登录的用户对象变化监听链表*/
    private List<UserInfoChangedObserver> observers = new ArrayList<UserInfoChangedObserver>();
 
    /**
     * Creates the single instance on first call and returns that same object afterwards; creation
     * does not call init.
     */
    public static final GlobalManager getManager()
    {
        if(null == manager)
        {
            manager = new GlobalManager();
        }
        return manager;
    }
 
    public void init(Context context)
    {
        this.context = context;
        this.plistLoader = new PlistLoader(context);
        deviceUuid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // TextUtils.isEmpty is true for both null and "", so either result from the telephony
        // lookup switches to the secure Android ID.
        if (TextUtils.isEmpty(deviceUuid)) {
            deviceUuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        initImageLoader(context);
        // initDb may set userInfoBean directly from the database, which skips setUserInfoBean, so
        // no observer is notified for that restored user.
        initDb(context);
        initAfinalCache(context);
        userDataMgr = new UserDataManager(context);
        client = new RequestClient(context, new FinalHttp());
    }
 
    public Context getContext()
    {
        return context;
    }
 
    public PlistLoader getPlistLoader()
    {
        return this.plistLoader;
    }
    
    public IRequestClient getRequestClient(){
    	return client;
    }
    public DbUtils getFinalDb() {
		return finalDb;
	}
    /**
     * 获取当前设备的uuid
     * @return
     */
	public String getDeviceUuid() {
		return deviceUuid;
	}
	
	public FinalBitmap getFinalBitmap(){
		return finalBitmap;
	}
	
	public IUserDataManager getUserDataMgr(){
		return userDataMgr;
	}
	/**
	 * 获取用户登录的信息对象
	 * @return
	 */
	public UserInfoBean getUserInfoBean() {
		return userInfoBean;
	}
	/**
	 * 设置用户登录的信息对象
	 * @param userInfoBean
	 */
	public void setUserInfoBean(UserInfoBean userInfoBean) {
		// Every call notifies, including a null user or the same object again.
		this.userInfoBean = userInfoBean;
		notifyObserver();
	}
	/**
	 * 添加当前登录的用户对象变化监听器
	 * @param observer
	 */
	public void addObserver(UserInfoChangedObserver observer){
		synchronized (observers) {
			// contains uses equals, so an observer equal to one already registered is not added
			// twice.
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
		}
	}
	/**
	 * 移除当前登录的用户对象变化监听器
	 * @param observer
	 */
	public void removeObserver(UserInfoChangedObserver observer){
		synchronized (observers) {
			observers.remove(observer);
		}
	}
	/**
	 * 当前登录的用户对象变化事件，触发监听器
	 */
	private void notifyObserver(){
		synchronized (observers) {
			// Callbacks run on the caller's thread while the list lock is held, so a callback must
			// not add or remove observers, because the list is being iterated.
			for (UserInfoChangedObserver observer : observers) {
				observer.onUserInfoChanged();
			}
		}
	}
	/**
	 * 初始化Image Loader图片加载器
	 * @param context
	 */
	private void initImageLoader(Context context){
        // Fades in over the system short animation time only for images fetched from the network,
        // not from disk or memory; the options below decode as RGB_565, which takes two bytes per
        // pixel instead of four and drops alpha.
        BitmapDisplayer dis = new FadeInBitmapDisplayer(context.getResources().getInteger(android.R.integer.config_shortAnimTime), true, false, false);
        //配置其他 加载参数
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheOnDisk(true)
        .displayer(dis)
        .resetViewBeforeLoading(false)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .build();

        // Built on the application context; these options become the default for display calls
        // that pass none.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
        .threadPriority(Thread.MAX_PRIORITY)
        .defaultDisplayImageOptions(options)
        .build();
        // 初始化
        ImageLoader.getInstance().init(configuration);
	}
	private String getDataSql(String field){
		return "ALTER TABLE \"userRecordTable\" ADD \""+field+"\" INTEGER";
	}
	/**
	 * 初始化sqlite数据库
	 * @param context
	 */
	private void initDb(Context context){
		
        // When an upgrade runs, the listener drops only the DataRecord table, losing its rows;
        // other tables are left as they are.
        finalDb = DbUtils.create(context, "smartmami.db", ConstantUtil.PublicConstants.DB_VERSION,
        								new DbUtils.DbUpgradeListener() {

			@Override
			public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
				// 升级时删除旧的记录表
				try {
					dbUtils.dropTable(DataRecord.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
        // The saved user id is read with "" as default; when it is empty or no row matches,
        // userInfoBean stays null.
        String uid = MeiyunApplication.getSharedPreferencesUtil().getValue("user_id", "");
        MyLog.i("uid  = " + uid);
        if(!TextUtils.isEmpty(uid))
			try {
				userInfoBean = finalDb.findFirst(Selector.from(UserInfoBean.class).where("userid", "=", uid));
			} catch (DbException e) {
				e.printStackTrace();
			}
	}
	/**
	 * 初始化afinal缓存主要用于配置缓存文件目录地址
	 * @param context
	 */
	private void initAfinalCache(Context context){
		finalBitmap=FinalBitmap.create(context);
		finalBitmap.configDiskCachePath(Utils.getDiskCacheDir(context, ConstantUtil.PublicConstants.PICTURE_CACHE_PATH).getAbsolutePath());// 配置本地存储图片路径
		finalBitmap.configMemoryCachePercent(0.5f);// 配置缓存占的比例
		// 1024*1024*60 = 62,914,560 bytes, a 60 MB disk cache, while the 0.5f above sets the
		// memory cache fraction.
		finalBitmap.configDiskCacheSize(1024*1024*60);// 配置存储图片大小
		finalBitmap.configRecycleImmediately(false);
		
		// init comes last so the path, sizes and recycle setting above are in place when the cache
		// is built.
		finalBitmap.init();
	}
	
	/**
	 * onUserInfoChanged carries no argument, so listeners read the new user from getUserInfoBean.
	 */
	public interface UserInfoChangedObserver{
		void onUserInfoChanged();
	}
}
