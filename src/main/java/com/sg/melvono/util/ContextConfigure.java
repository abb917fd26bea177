/*
 * Holds process-wide settings as public static fields that other classes assign and read directly:
 * network and update switches, payment channel switches, carrier flags, prices, and app identity.
 * Every field starts at an empty, false or zero default until something assigns it. getActivity
 * returns whatever SGBaseActivity.activity holds at call time, which is null until it is set.
 */
package com.sg.melvono.util;

import android.app.Activity;

import com.sg.melvono.game.SGBaseActivity;

public class ContextConfigure {
	// 网络与更新
	public static boolean isCanNetLogic = false;
	public static boolean ISAUTOUPDATE = false;
	public static boolean ISUMENGPUSHOPEN = false;
	public static boolean ISMORE = false;
	/**
	 * Read by MessageDialog only when the update dialog's OK is pressed.
	 */
	public static String UpdateGame_Url = "";

	// 支付开关
	public static boolean ISSMSPAY = false;
	public static boolean ISALIPAY = false;
	public static boolean ISLIANTONGPAY = false;
	public static boolean ISWOPAY = false;
	public static boolean ISDIANXINPAY = false;
	public static boolean ISAIYOUXIPAY = false;
	public static boolean ISYIDONGPAY = false;
	public static boolean ISWAILIAN = false;
	public static boolean ISGUANFANG = false;

	// 运营商
	public static boolean isYidong = false;
	public static boolean isLianTong = false;
	public static boolean isDianXin = false;

	// 商品价格，buyTag为当前购买的商品
	public static float[] GOODS_PRICES = {};
	public static int buyTag = 0;

	// 游戏信息
	public static int GAMEID = 0;
	public static String DIANXIN_CHANNEL = "";
	public static String GAME_NAME = "";
	public static String CLIENT_VERSION = "";
	public static int CLIENT_VERSION_CODE = 0;
	public static String pakageName = "";
	public static String CHANNEL = "";
	/**
	 * The tests expect it to hold the hex MD5 of the signing certificate's public key, and expect
	 * it as header p on studio requests.
	 */
	public static String publicKeyMD5 = "";

	public static boolean isExitFromCocos2dx = false;

	public static Activity getActivity() {
		return SGBaseActivity.activity;
	}
}
