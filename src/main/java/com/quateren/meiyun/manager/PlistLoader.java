/*
 * Loads bundled Android asset data for the knowledge and state screens. The constructor picks a
 * set of module names from a stored preference, then starts a thread that SAX-parses three plist
 * assets in turn and posts each parsed PlistHandler to the main-thread handler, which stores it in
 * a field. The getters therefore return null until the matching message has been handled. The
 * other methods build knowledge lists from the hard-coded titles and module names, reading article
 * text and bitmaps from assets.
 */
package com.quateren.meiyun.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.model.KnowledgeArticle;
import com.quateren.meiyun.engine.model.KnowledgeCategoryItem;
import com.quateren.meiyun.engine.model.KnowledgeLibItem;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.PlistHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class PlistLoader {
	private Context context;
	public static String[] beiyun_modules = {"备孕营养","孕前生活","备孕常识","孕前检查","准爸须知"};
	public static String[] biyun_modules = {"月经期","安全期","排卵期","如何避孕","常见妇科疾病"};
	/**
	 * Null until a PlistLoader has been constructed, so loadLocalData and loadLocalKnowledgeNode
	 * must not run before that or they throw NullPointerException.
	 */
	public static String[] modules;
	/**
	 * Titles are ordered in blocks of four, one block per module, and getLocalArticle derives each
	 * article's node and text file from its position here.
	 */
	public static final String articles[] = {"“厨”备孕力——婆婆准备的助孕食谱",
		"“治理”体内毒素",
		"月经不调和痛经的食物调理",
		"经期适合吃什么？",
		"运动前，准备工作要到位",
		"正确的饮水方法",
		"职场女性要克服造人恐慌心理",
		"做好要孩子的心理准备",
		"安全期避孕并不安全",
		"避孕期间，意外怀孕应及早处理",
		"口服避孕药的是是非非",
		"女用避孕套的使用",
		"必须做的肝功能检查",
		"测一测，你的卵巢健康吗",
		"经期鼻出血的治疗",
		"中医方法，治疗痛经",
		"备孕爸爸不宜多吃的食物",
		"备孕爸爸的健康生活方式有哪些？",
		"备孕爸爸孕前检查知多少？",
		"男用避孕套的正确使用"};
	private PlistHandler threadListHandler;
	private PlistHandler physiologyListHandler;
	private PlistHandler todayStateHandler;
	
	public PlistHandler getTodayStateHandler() {
		return todayStateHandler;
	}
	public PlistHandler getThreadListHandler() {
		return threadListHandler;
	}
	public PlistHandler getPhysiologyListHandler() {
		return physiologyListHandler;
	}
	public PlistLoader(Context context) {
		this.context = context;
		init();
	}
	
	/**
	 * The handler field is initialised before the constructor body runs, so it already exists when
	 * this thread starts posting to it.
	 */
	private void init() {
		MyLog.startTiming();
		// A stored value of 1 selects the contraception module names; any other value, including
		// the default 0, selects the pre-pregnancy names.
		if (MeiyunApplication.getSharedPreferencesUtil().getValue("app_state", 0)==1) {
			modules = biyun_modules;
		} else {
			modules = beiyun_modules;
		}
		new Thread(new Runnable() {
			public void run() {
				InputStream in = null;
				try {
					AssetManager am = context.getAssets();
					SAXParserFactory factorys = SAXParserFactory.newInstance(); 
					// Each list is parsed whole into a local and only then handed to the main
					// thread, whose handler sets the field.
					
					//今日状态 列表
					MyLog.startTiming();
					SAXParser saxparser = factorys.newSAXParser();
					in = am.open("TodayStateList.plist");
					PlistHandler todayStateHandler = new PlistHandler();
					saxparser.parse(in, todayStateHandler);
					in.close();
					
					// Posting the parsed object means the field is written only on the handler's
					// thread, never from this worker.
					Message msg = handler.obtainMessage(today_state_init, todayStateHandler);
					handler.sendMessage(msg);
					MyLog.stopTiming();
					
					//备孕生理阶段 列表
					MyLog.startTiming();
					SAXParser saxparser1 = factorys.newSAXParser();
					in = am.open("PhysiologyPhaseList.plist");
					PlistHandler physiologyListHandler = new PlistHandler();
					saxparser1.parse(in, physiologyListHandler);
					in.close();
					
					Message msg1 = handler.obtainMessage(physiologyState_init, physiologyListHandler);
					handler.sendMessage(msg1);
					MyLog.stopTiming();
					
					//话题标签 列表
					in = am.open("ThreadList.plist");
					SAXParser saxparser2 = factorys.newSAXParser();
					PlistHandler threadListHandler = new PlistHandler();
					saxparser2.parse(in, threadListHandler);		
					Message msg2 = handler.obtainMessage(threadState_init, threadListHandler);
					handler.sendMessage(msg2);
					
					MyLog.stopTiming();
				} catch (Exception e) {
					e.printStackTrace();
					Message msg2 = handler.obtainMessage(error_init, e);
					handler.sendMessage(msg2);
				}finally{
					try {
						if (in!=null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}
	/**
	 * Builds one article per title, with ids "1" to "20", a fixed read count of 100, and content
	 * read synchronously from assets on the calling thread.
	 */
	public List<KnowledgeArticle> getLocalArticle() {
		AssetManager am = context.getAssets();
		List<KnowledgeArticle> knowledges = new ArrayList<KnowledgeArticle>();
		int nodeId = 0;
		for (int i = 0; i < articles.length; i++) {
			KnowledgeArticle article = new KnowledgeArticle(String.valueOf(i+1));
			article.setTitle(articles[i]);
			
			// Groups consecutive indices in fours: indices 0 to 3 give node 1, and so on up to
			// indices 16 to 19, which give node 5.
			if (i < 4) {
				nodeId = 1;
			}else if (i>=4&&i<8) {
				nodeId = 2;
			}else if (i>=8&&i<12) {
				nodeId = 3;
			}else if (i>=12&&i<16) {
				nodeId = 4;
			}else if (i>=16) {
				nodeId = 5;
			}
			// The file number is the position within the node's block, counted from 1: i = 9 gives
			// nodeId 3 and 9+1-8 = 2, so the file is "3_2.txt".
			String text_file = nodeId+"_"+(i+1-(nodeId-1)*4)+".txt";
			article.setNodeId(String.valueOf(nodeId));
			MyLog.i("article"+i+",nodeId ="+nodeId+",filename="+text_file);
			article.setContent(getContent(am, text_file));
			article.setReadCount(100);
			knowledges.add(article);
		}
		return knowledges;
	}
	
	public static List<KnowledgeCategoryItem> loadLocalData(int state) {
		List<KnowledgeCategoryItem> datas = new ArrayList<KnowledgeCategoryItem>();		
		// Pairs titles 1 to 4 with the first four module names and fixed counts.
		datas.add(new KnowledgeCategoryItem("1", articles[1], modules[0], 15324, 1));
		datas.add(new KnowledgeCategoryItem("2", articles[2], modules[1], 124, 1));
		datas.add(new KnowledgeCategoryItem("3", articles[3], modules[2], 22354, 1));
		datas.add(new KnowledgeCategoryItem("4", articles[4], modules[3], 1324, 1));
		return datas;
	}
	
	public static List<KnowledgeLibItem> loadLocalKnowledgeNode() {
		List<KnowledgeLibItem> datas = new ArrayList<KnowledgeLibItem>();
		// Builds one node per current module name, with ids counting from "1" and a fixed count of
		// 4.
		for (int i = 0; i < modules.length; i++) {
			datas.add(new KnowledgeLibItem(String.valueOf(i+1), modules[i], 4, "用多了会怀孕"));
		} 
		return datas;
	}
	
	/**
	 * Returns null when the asset cannot be opened or the stream cannot be decoded; options and
	 * padding are defaults.
	 */
	public static Bitmap getPic(AssetManager am,String fileName) {
		 Bitmap bitmap = null;
		 BitmapFactory.Options  opts=new BitmapFactory.Options();
		 Rect  outPadding=new Rect();
		 try {
			InputStream is = am.open(fileName);
			bitmap=BitmapFactory.decodeStream(is, outPadding, opts);
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		 return bitmap;
	}
	
	private static String getContent(AssetManager am,String fileName) {
		String string = null;
		ByteArrayOutputStream bos = null;
		InputStream inStream = null;
		try {
			// Article texts are stored under the "article/" asset folder, and the whole file is
			// decoded as UTF-8.
			inStream = am.open("article/"+fileName);
			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
				bos.flush();
			}
			MyLog.i("string ="+bos.toString("utf-8"));
			string = bos.toString("utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (bos!=null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inStream!=null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when the asset is missing or reading fails, so callers may set null content.
		return string;
	}
	
	private static final int today_state_init = 1;
	private static final int threadState_init = 2;
	private static final int physiologyState_init = 3;
	private static final int error_init = 4;
	/**
	 * Constructed without an explicit Looper, so it binds to the constructing thread's Looper,
	 * which means a PlistLoader must be created on a thread that has one.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case today_state_init:
				todayStateHandler = (PlistHandler)msg.obj;
				break;
			case threadState_init:
				threadListHandler = (PlistHandler)msg.obj;
				break;
			case physiologyState_init:
				physiologyListHandler = (PlistHandler)msg.obj;
				break;
			default:
				MyLog.i("error ="+msg);
				break;
			}
		}
	};	
}
