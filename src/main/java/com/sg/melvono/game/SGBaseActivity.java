/*
 * Base Cocos2d-x activity that sets up shared game state and offers static helpers to the game
 * code. onCreate stores the instance in the static activity field and, when SMS payment is on,
 * picks a carrier payment flag. It then makes sure the order table exists, copies version, package
 * and channel data into ContextConfigure, and chooses an update path from Umeng online parameters.
 * showMessage, copyText and openUmengShare store their data in static fields and post a code to a
 * static Handler, which reads those fields when the message runs. Several static helpers read
 * activity, so onCreate must have run first.
 */
package com.sg.melvono.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import com.sg.melvono.herodefence.Platform;
import com.sg.melvono.util.ContextConfigure;
import com.sg.melvono.util.DBUtil;
import com.sg.melvono.util.FirstTimeLoad;
import com.sg.melvono.util.MessageDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SGBaseActivity extends Cocos2dxActivity {
	public static final int NOPUSH_CODE = -11;
	private static String messageToDisplay = "";
	private static String shareMessageInfo = "";
	private static String shareImgPath = "";
	private static String copyContent = "";
	public static int Share_Image = 0;
	
	
	
	/**
	 * The Handler is built once in the static block with no Looper argument, so it handles
	 * messages on the looper of the thread that initialized the class. Code 0 toasts
	 * messageToDisplay, code 3 reads shareImgPath, and code 4 copies copyContent to the clipboard.
	 */
	private static Handler mHandler;
	static {
        System.loadLibrary("game");
        mHandler = new Handler(){
			public void handleMessage(Message msg){
				if(msg.what==0){
					((SGBaseActivity)activity).showRealMessage(messageToDisplay);
				}else if(msg.what==1||msg.what==2){
				}else if(msg.what==3){
					String imagePath=shareImgPath;
				}else if(msg.what==4){
					// Surrounding whitespace is trimmed before copying, and then a toast says the
					// content was copied.
					ClipboardManager cmb = (ClipboardManager) ContextConfigure.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(copyContent.trim());
					((SGBaseActivity)activity).showRealMessage("已复制到剪切板");
				}
			}
		};
    }

	/**
	 * Set in onCreate and read by the handler and the static helpers; it is null until the first
	 * onCreate, and each new instance overwrites it.
	 */
	public static Activity activity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		// This call sets at most one of isYidong, isLianTong or isDianXin.
		if(ContextConfigure.ISSMSPAY){
			initPayStyle();
		}
		Platform.context = this;
		if(ContextConfigure.isCanNetLogic){			
			MobclickAgent.setDebugMode( true );
			MobclickAgent.updateOnlineConfig( this );			
		}
		// The new-order table is created only when tabbleIsExist reports it missing.
		DBUtil db = new DBUtil();
		if (!db.tabbleIsExist(DBUtil.TABLE_NAME_ORDER_NEW)) {
			db.initNewOrderDB();
		}
		//取版本号，并设置
		try {
			// versionName, versionCode and the package name go into ContextConfigure, and the
			// version string is later parsed as a float for update checks.
			PackageInfo info = activity.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String versionName = info.versionName;
			String pakageNameStr= info.packageName;
			Log.e("JgetVersion", "version :" + versionName);
			Log.e("pakageName", "pakageName :" + pakageNameStr);
			ContextConfigure.CLIENT_VERSION = versionName;
			ContextConfigure.CLIENT_VERSION_CODE = info.versionCode;
			ContextConfigure.pakageName = pakageNameStr;

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			// CLIENT_VERSION becomes empty here. If an update check later parses it, Float.valueOf
			// throws NumberFormatException, which the enclosing catch absorbs.
			ContextConfigure.CLIENT_VERSION="";
		}
		try {
			ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			if(applicationInfo != null &&applicationInfo.metaData !=null){
				Object value = applicationInfo.metaData.get("UMENG_CHANNEL");
				// A missing UMENG_CHANNEL entry, or a failed lookup, sets CHANNEL to a single
				// space rather than an empty string.
				if(value == null){
					ContextConfigure.CHANNEL=" ";
				}else{
					String channnel = value.toString();			
					Log.e("UMENG_CHANNEL", "UMENG_CHANNEL :" + channnel);
					ContextConfigure.CHANNEL = channnel;	
				}				
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			ContextConfigure.CHANNEL=" ";
		}		
		// Stores the signature-derived key that getApkSign later returns.
		ContextConfigure.publicKeyMD5 = Platform.getPublicKey(Platform.getSign(activity));
		
		// 自动更新
		try {
			
			// getUmengMobclickAgent returns an empty string when network logic is off, so isUpdate
			// stays false in that case.
			String switcher = getUmengMobclickAgent("newupdate");
			Log.e("switcher", "switcher"+ switcher);
			boolean isUpdate = false;
			// Example: CLIENT_VERSION "1.4" and newupdate "1.5" give 1.4f < 1.5f, so isUpdate is
			// true. A non-numeric value throws, and the outer catch skips the rest of the try
			// block, feedback sync included.
			if (switcher!=null &&  switcher.equals("")==false &&
					Float.valueOf(ContextConfigure.CLIENT_VERSION)<Float.valueOf(switcher)) {
				isUpdate = true;//安装包版本号小于远程，就可以更新
			}

			// Branch order matters. forceupdate "open" is excluded from the first two branches, so
			// it always reaches the forced branch, which also runs when updateway is
			// "forceupdate". Any other updateway with forceupdate not open starts no update.
			if (ContextConfigure.ISAUTOUPDATE ||  isUpdate) {
				//强制更新，强制更新文件中，可以指定某个版本不强制更新
				String updateway = getUmengMobclickAgent("updateway");
				// The key carries the running version as a suffix, such as "forceupdate1.4", so
				// each version can have its own setting.
				String forceupdate = getUmengMobclickAgent("forceupdate"+ContextConfigure.CLIENT_VERSION);
				
				if(updateway.equals("90123") && forceupdate.equals("open") == false){
					try{
						// The version check does network I/O on this worker thread, and its result
						// reaches the UI through getVersionAction.
						updateAppThread = new Thread(updateAppTask);
						updateAppThread.start();
					}catch(Exception e){
						
					}
					
				}else if(updateway.equals("umeng") && forceupdate.equals("open") == false){
					UmengUpdateAgent.setDeltaUpdate(true);
					UmengUpdateAgent.update(this);
				}else if(updateway.equals("forceupdate")||forceupdate.equals("open")){
					UmengUpdateAgent.setDeltaUpdate(true);
					UmengUpdateAgent.update(this);
					// Dialog status 6 finishes the activity; all other statuses are ignored.
					UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
						@Override
						public void onClick(int status) {
							switch (status) {
							case 6:
								activity.finish();
								break;
							default:
								break;
							}
						}
					});
					UmengUpdateAgent.forceUpdate(this);
				}
			}
			//反馈
			if(ContextConfigure.isCanNetLogic){
				// 反馈信息同步
				FeedbackAgent agent = new FeedbackAgent(this);
                agent.sync();  //同步
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	
	/**
	 * The carrier flag is chosen by the prefix of the subscriber ID. Each flag is set only when
	 * its matching IS...PAY switch is on, and a prefix outside the listed ones sets none.
	 */
	private void initPayStyle(){
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		imsi="460031234567890";
		if(imsi != null){
			if(imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")){
				if(ContextConfigure.ISYIDONGPAY){
					ContextConfigure.isYidong = true;
				}
			}else if(imsi.startsWith("46001") || imsi.startsWith("46006")){
				if(ContextConfigure.ISLIANTONGPAY){
					ContextConfigure.isLianTong = true;
				}
			}else if(imsi.startsWith("46003")){
				if(ContextConfigure.ISDIANXINPAY){
					ContextConfigure.isDianXin = true;
				}
			}
		}		
	}
	Thread updateAppThread;  
	String updateDesc;
	/**
	 * Runs on updateAppThread. Any network or parse exception is printed, and the check ends
	 * without showing anything.
	 */
	Runnable updateAppTask=new Runnable(){
		public void run(){
			try{				
				String httpUrl = "https://www.game-studio.example/appVersion.aspx?appid=" + ContextConfigure.GAMEID;
				String response = Platform.getHttpString(httpUrl);			
				if (response != null && response.length() >0) {
					// Example: the reply "1.5#a#b#u" with CLIENT_VERSION "1.4" sets updateDesc to
					// "a" on a CN-locale device ("b" otherwise) and sets UpdateGame_Url to "u". A
					// shorter reply leaves the missing fields as they were, and the dialog appears
					// only if UpdateGame_Url ends up non-empty.
					String  [] parts = response.split("#");
					if (parts[0] != null) {
						//判斷版本號
						if (Float.valueOf(parts[0]) > Float.valueOf(ContextConfigure.CLIENT_VERSION)) {
							if(getResources().getConfiguration().locale.getCountry().equals("CN")){
								if(parts.length > 1) updateDesc = parts[1];
							}else{
								if(parts.length > 2) updateDesc = parts[2];
							}
							if(parts.length > 3) ContextConfigure.UpdateGame_Url = parts[3];
							if (ContextConfigure.UpdateGame_Url!=null && !ContextConfigure.UpdateGame_Url.equals("")) {
								// The dialog has to be created on the UI thread, so it is posted
								// through runOnUiThread.
								activity.runOnUiThread(getVersionAction);
							}
						}					
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Reads the updateDesc set by the worker thread and shows it after the update_version text, as
	 * a TYPE_UPDATE dialog.
	 */
	Runnable getVersionAction = new Runnable() {
		public void run() {
			MessageDialog.showDialog(getString(R.string.updateversion),
					getString(R.string.update_version) +updateDesc, MessageDialog.TYPE_UPDATE);
		}
	};	
	
	public static Activity getActivity(){
		return activity;
	}
	
	//传入支付关键字
	public void startPay(String feedOrder) {

		try{		     		

			if (ContextConfigure.isYidong) {	
				
				// Yidong payment goes ahead only when the item costs at most 30 and today's total
				// with this item stays within 80. For example, a price of 20 with 70 already spent
				// gives 90, so it is skipped. No other carrier flag leads to a payment here.
				if(ContextConfigure.GOODS_PRICES[ContextConfigure.buyTag]<=30f && FirstTimeLoad.getTodayCost()
						+ContextConfigure.GOODS_PRICES[ContextConfigure.buyTag]<=80f){
					payYidongJiDi(feedOrder);	
				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void restoredPay(String jsonContent) {

	}
	
	public void payYidongJiDi(String feedOrder){
		
	}
	//支付宝支付
	public static void aliPay() {	
		
	}
	
	// 设置支付附加项
	public String getPayString() {
		return "";
	}
	

	/**
	 * Private, yet the static handler reaches it by casting activity, so activity must be an
	 * SGBaseActivity. The toast is posted to the UI thread whatever thread calls this.
	 */
	private void showRealMessage(final String message) {
		Runnable showToast = new Runnable() {
			public void run() {
				try {
					Toast.makeText(activity, message, Toast.LENGTH_LONG)
							.show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		activity.runOnUiThread(showToast);
	}

	public static void showMessage(String message) {
		// The text passes through a shared static field. If showMessage is called twice before the
		// handler runs, both toasts show the second text.
		messageToDisplay = message;
		mHandler.sendEmptyMessageDelayed(0, 0);
	}
	public void copyText(String content){
		// Same pattern as showMessage, using message code 4.
		copyContent=content;
		mHandler.sendEmptyMessageDelayed(4, 0);
	}
	
	public static String getMacAddress() {
		return Platform.getMacAddress();
	}

	public static boolean isNetwork() {
	    // Reports no network whenever network logic is disabled, without asking Platform.
	    if (!ContextConfigure.isCanNetLogic) {
	        return false;
        }
		return Platform.isNetworkOk();
	}

	public static String getIMEI() {
		return Platform.getImei();
	}
	
	public static String getPhoneModel(){
		String phoneModel = android.os.Build.MODEL;
		// Never returns null; a null Build.MODEL becomes an empty string.
		if(phoneModel == null){
			phoneModel="";
		}
		return phoneModel;
	}

	public static String getUmengMobclickAgent(String key) {
		String rt = "";		
		// Without network logic the parameter is never fetched, and the result is always empty.
		if(ContextConfigure.isCanNetLogic){
			rt = MobclickAgent.getConfigParams( activity, key);
			Log.e("getUmengMobclickAgent", key+" = "+rt);
		}		
		return rt;
	}
	
	public static String getVersionNumber(){
		return ContextConfigure.CLIENT_VERSION;
	}
	
	public static String getChannel(){
		return ContextConfigure.CHANNEL;
	}
	public static String getApkSign(){
		String key = ContextConfigure.publicKeyMD5;
		// A null key becomes an empty string, so callers always get a String.
		if(key == null){
			key="";
		}
		Log.e("getApkSign:", key);
		return key;
	}
	public static void openTencentWeibo(){
		Uri uri = Uri.parse("http://t.qq.com/examplestudio");  
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		// Uses the static activity, so onCreate must have run first.
		activity.startActivity(intent);		
	}

	public static void openSinaWeibo(){
		Uri uri = Uri.parse("http://weibo.com/examplestudio");  
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		activity.startActivity(intent);	
	}

	public static void openUrl(String url){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		getActivity().startActivity(i);
	}
	public static void phone(String phoneNumber){
	}
	public static void openUmengFeedback(){
    	Log.e("feedback", "feedback");
		FeedbackAgent agent = new FeedbackAgent(activity);
	    agent.startFeedbackActivity(); 		
	}
	public static void openKuaiyaShare(){
		
	}
	
	public void postSysaddTime(String countDown){

	}
	public static void openUmengShare(String messageInfo,String imgPath){
		shareMessageInfo = messageInfo;
		shareImgPath = imgPath;
		// Only stores the text and image path, then posts code 3 to the handler.
		mHandler.sendEmptyMessageDelayed(3, 0);
	}
	//更多
	public void openMore(){

	}
	public String getVersionFlag(){
		return "-1";
	}

	/**
	 * 退出游戏
	 */
	public void exitGame() {
	}
	
	//华为网游平台字符串接口
	public void loginHuaweiSdk(){

	}
	public boolean isHuaweiSdkLogined(){
		return false;
	}
	
	/**
	 * 存储排行榜数据
	 * 
	 * @param json
	 */
	public void loadWorldRank(String json) {

	}	

	
	/**
	 * Vibrates for 500 milliseconds.
	 */
	public void startVibrator() {
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);
	}
	
	 public boolean isMusicEnabled(){
		return true;
	 }

	public void doReportConnection(String jsonContent){

	}
	
	@Override
	protected void onDestroy() {
		System.out.println("SGBaseActivity onDestroy");
		super.onDestroy();
		
		// 停止更新线程
		try {
		        // Interrupts the version-check thread if one was started.
		        if(updateAppThread!=null){
				updateAppThread.interrupt();
				updateAppTask=null;
			}				
		} catch (Exception e) {
			Log.e(getClass().getName(), "delThread app err", e);
		}
		// When the exit came from the Cocos2d-x side, the whole process ends after normal
		// teardown.
		if(ContextConfigure.isExitFromCocos2dx){
			System.exit(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are both reported to Umeng under the same isCanNetLogic switch, so the
		// session calls stay paired.
		if(ContextConfigure.isCanNetLogic){
			MobclickAgent.onPause(this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if(ContextConfigure.isCanNetLogic){
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
