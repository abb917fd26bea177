/*
 * Sets up and runs the game's main activity, and connects the game's purchase requests to the
 * EgamePay SDK. onCreate may end the process when a hard-coded date has passed. Otherwise it
 * stores the activity in Platform.context, sets the ContextConfigure switches and IDs before the
 * base onCreate, and then starts the reporter and EgamePay. The base class hands purchases to
 * startPay as a JSON string. startPay picks the "aiyouxi" alias out of that string and passes it
 * to EgamePay.pay. The SDK answers through payCallbackListener, which reports the outcome to
 * native code through Platform.callClientFunction.
 */
package com.sg.melvono.herodefence;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.bie.game.sdk.ActivityReporter;
import com.bie.game.sdk.report.ReporterUtil;
import com.plugin.RTKDialog;
import com.sg.melvono.game.SGBaseActivity;
import com.sg.melvono.herodefence.egame.R;
import com.sg.melvono.util.ContextConfigure;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeroDefence extends SGBaseActivity 
{																														
	final static String TAG = "herodefend";	// (debug) debug tag

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		RTKDialog.ShowRTKDialog(this);
		// Platform's device and HTTP helpers read this static field, and most of them do so
		// without a null check, so it is set before anything else runs.
		Platform.context = this;
		Log.d("onCreate=======>","onCreate1111");
		
		// This check comes before any setup, so once the cut-off date is reached the process exits
		// before any SDK is initialised.
		exitGameAfterTime(2016, 3, 25);
		
		ContextConfigure.isCanNetLogic = true;				// 是否打开网络更新设置
		ContextConfigure.ISUMENGPUSHOPEN = true;			// 是否打开推送功能
		ContextConfigure.ISMORE = false;
		ContextConfigure.GAMEID = 45;						// 设置游戏id
		ContextConfigure.DIANXIN_CHANNEL = "56";			// 预设电信渠道号
		
		// Every ContextConfigure field here is assigned before super.onCreate, so any read of them
		// inside the base onCreate sees these values.
		ContextConfigure.ISSMSPAY = true;
		ContextConfigure.ISALIPAY = true;
		ContextConfigure.ISLIANTONGPAY = true;
		ContextConfigure.ISWOPAY = true;
		ContextConfigure.ISDIANXINPAY = true;
		ContextConfigure.ISAIYOUXIPAY = true;
		ContextConfigure.ISYIDONGPAY = true;
		ContextConfigure.ISWAILIAN = true;
		ContextConfigure.ISAUTOUPDATE = true;
		ContextConfigure.ISGUANFANG = true;

		ContextConfigure.GAME_NAME = "魔盗守卫战";

		super.onCreate(savedInstanceState);
		
		SGBaseActivity.Share_Image = R.drawable.icon;

		// ContextConfigure.CHANNEL is not assigned in this method, so the reporter receives
		// whatever value it holds after super.onCreate.
		ActivityReporter.init(activity, String.valueOf(ContextConfigure.GAMEID), ContextConfigure.CHANNEL);
		
		// EgamePay must be initialised here, before any startPay call reaches EgamePay.pay.
		EgamePay.init(this);
	}

	@Override
	public boolean isMusicEnabled() 
	{
		return true;
	}
	
	//充值
	@Override
	public void startPay(String chargeID) {
		System.out.println("startPay");
		JSONObject cfg=null;
		try {
			cfg = new JSONObject(chargeID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		Map<String,Object> ret = new HashMap<String, Object>();
		
		// parserToMap turns nested objects into nested HashMaps, which is why the cast of "iapID"
		// to HashMap holds.
		Map<String,Object> map = parserToMap(chargeID);
		ret.putAll(map);
		HashMap<String, Object> iapIDMap = (HashMap<String, Object>) ret.get("iapID");
		
		// String.valueOf turns a missing "aiyouxi" key into the text "null" rather than a null
		// reference.
		String buyID=String.valueOf(iapIDMap.get("aiyouxi"));
        
        System.out.println("EgamePay.pay buyID:"+buyID);
        
        HashMap<String, String> payParams = new HashMap<String, String>();
        payParams.put("toolsAlias", buyID);
        EgamePay.pay(this, payParams, payCallbackListener);
	}
	
	// Exits the app once the current date is on or after the given date
	private void exitGameAfterTime(int curYear, int curMonth, int curDay)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 makes month 1 to 12, matching curMonth.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		
		System.out.println("exitGameAfterTime curYear:"+year+", curMonth:"+month+", curDay:"+day);
		
		// The date is compared field by field: year first, then month only when the years match,
		// then day. For a target of (Y, 6, 10), today (Y, 6, 9) returns, while (Y, 6, 10), (Y, 7,
		// 1) and any later year fall through to exit.
		if (year != curYear) {
			if (year < curYear) {
				return;
			}
		} else if (month != curMonth) {
			if (month < curMonth) {
				return;
			}
		} else if (day < curDay) {
			return;
		}
		System.exit(0);
	}

	/**
	 * Each value is tested by its text: anything that starts with { and ends with } is parsed
	 * recursively into a nested map, and everything else, arrays included, is stored as a string.
	 * For example, {"a":1,"b":{"c":"x"}} gives {a="1", b={c="x"}}. On malformed input it returns
	 * whatever entries it collected before the exception, which may be an empty map.
	 */
	public Map<String, Object> parserToMap(String jsonData)
    {
        Map<String, Object> data = new HashMap<String, Object>();
        try {
            JSONObject json=new JSONObject(jsonData);
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = json.get(key).toString();
                if (value.startsWith("{") && value.endsWith("}")) {
                    data.put(key, parserToMap(value));
                } else {
                    data.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

	@Override
	public void doReportConnection(String info) {
		ReporterUtil.doReportConnection(activity, parserToMap(info));
	}

	@Override
	public void openMore() {
		EgamePay.moreGame(activity);
	}

	@Override
	public void exitGame()
	{
		// The exit prompt is posted to the UI thread, so the SDK creates it there no matter which
		// thread calls exitGame.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				EgamePay.exit(HeroDefence.this, new EgameExitListener() {

					@Override
					public void exit() {
						// The pause is reported here because System.exit ends the process without
						// the activity's onPause running.
						ActivityReporter.onPause(activity);
						System.exit(0);
					}

					// When the player cancels, nothing happens and the game continues.
					@Override
					public void cancel() {
						
					}
				});
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);	

	}


	void complain(String message) {

		Log.e(TAG, "**** herodefend Error: " + message);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The ActivityReporter calls follow the activity lifecycle: onPause reports a pause and
		// onResume reports a resume.
		ActivityReporter.onPause(activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityReporter.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	


	//爱游戏支付回调
	public EgamePayListener payCallbackListener = new EgamePayListener() {
		
		// All three callbacks send the same JSON to the native "payCallBack" handler: isSuccess as
		// the string "true" or "false", payID as the toolsAlias, and payType "aiyouxi".
		@Override
		public void payCancel(Map<String, String> params) {

			System.out.println("payCallbackListener payCancel");
			
			try {
				String paycode = params.get("toolsAlias");
				JSONObject js=new JSONObject();
				js.put("isSuccess","false");
				js.put("payID",paycode);
				js.put("payType","aiyouxi");
				Platform.callClientFunction("payCallBack", js.toString());
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void payFailed(Map<String, String> params, int errorInt) {

			// errorInt is only printed, so the native side receives the same message for a failure
			// as for a cancel.
			System.out.println("payCallbackListener payFailed errorInt:"+errorInt);
			
			try {
				String paycode = params.get("toolsAlias");
				JSONObject js=new JSONObject();
				js.put("isSuccess","false");
				js.put("payID",paycode);
				js.put("payType","aiyouxi");
				Platform.callClientFunction("payCallBack", js.toString());
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// 爱游戏支付成功回调，发货逻辑在此方法中处理
		@Override
		public void paySuccess(Map<String, String> params) {

			System.out.println("payCallbackListener paySuccess");
			
			try {
				String paycode = params.get("toolsAlias");
				JSONObject js=new JSONObject();
				js.put("isSuccess","true");
				js.put("payID",paycode);
				js.put("payType","aiyouxi");
				// Only the alias "019" adds isGetVip "1" to the success message.
				if (paycode.equals("019"))
				{
					js.put("isGetVip","1");
				}
				Platform.callClientFunction("payCallBack", js.toString());
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	};
}
