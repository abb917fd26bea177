/*
 * Static helpers shared by the game activity and native code, all resting on the activity stored
 * in context. They cover network status, directory creation, device IDs, HTTP GET and POST, and a
 * bridge into native code. Each HTTP request carries a "p" header built from the app's own signing
 * certificate. getSign finds this package among the installed packages and takes its first
 * signature. getPublicKey then parses that signature as X.509 and passes the encoded public key to
 * the MD5 helper as text. Network errors are logged and come back as a null result rather than an
 * exception. context must be set before any helper that reads it, as HeroDefence.onCreate does.
 */
package com.sg.melvono.herodefence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Platform {
	public static Activity context = null;

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the manager or
	 * its network list is null.
	 */
	public static boolean isNetworkOk() {
		boolean bret = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if (manager != null)
		{
			NetworkInfo[] info = manager.getAllNetworkInfo(); 
			if (info != null) { 
				for (int i = 0; i < info.length; i++) { 
					if (info[i].getState() == NetworkInfo.State.CONNECTED) { 
						bret = true;
						break;
					} 
				} 
			}
		}
		return bret;
	}

    /**
     * Returns true if the path already exists, even when it is a regular file, or if mkdirs
     * succeeds.
     */
    public static boolean createDir(String path) {
        File file = new File(path);
        boolean flag = true;
        if (!file.exists()) {
            flag = file.mkdirs();
        }
        return flag;
    }

	/**
	 * Passes a message name and a payload string to the native side and returns its reply.
	 * HeroDefence sends "payCallBack" with a JSON payload through this method.
	 */
	public static String callClientFunction(String msg,String data)
	{return callCFunction(msg,data);}
	/**
	 * This method is implemented in native code through JNI. Calling it before its library is
	 * loaded throws UnsatisfiedLinkError.
	 */
	public static native String callCFunction(String msg,String data);

	/**
	 * Uses 10-second connect and read timeouts and a new client for each call. It returns the body
	 * only on HTTP 200, and null on any other status or on any exception.
	 */
	public static String getHttpString(String sUrl)
	{
		String httpString = null;
		try{
			HttpGet request = new HttpGet(sUrl);
			// The header is recomputed on every request, which means scanning the installed
			// packages each time.
			request.setHeader("p", getPackagePublicKey());
			HttpParams par = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(par, 10000);
			HttpConnectionParams.setSoTimeout(par, 10000);
			HttpClient httpClient = new DefaultHttpClient(par);
			HttpResponse response = httpClient.execute(request);
			if(response.getStatusLine().getStatusCode()== HttpStatus.SC_OK)
			{
				httpString = EntityUtils.toString(response.getEntity());
				if(httpString==null) return null;
			}
			else
			{
				Log.e("Connection","Connection HttpResponse err!");
			}
			httpClient.getConnectionManager().shutdown();
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("Connection","Connection err",e);
		}
		
		return httpString;
	}
    /**
     * Sends the map as a UTF-8 form body, so {"id":"7"} becomes id=7. Timeouts are 5 seconds, and
     * a non-200 status or any exception, a null map included, yields null.
     */
    public static String getHttpPostString(String sUrl,Map<String,String> map) {

		String ret = null;
		try {

			HttpPost postRequest = new HttpPost(sUrl);
			postRequest.setHeader("p",getPackagePublicKey());
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			            
			Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();

			while(iterator.hasNext()){
				Map.Entry<String, String> entry = iterator.next();
				nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}

			postRequest.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(postRequest);

			if(response.getStatusLine().getStatusCode()== HttpStatus.SC_OK)
			{
				ret = EntityUtils.toString(response.getEntity());
				if(ret==null) return null;
			}
			else
			{
				Log.e("Connection","Connection HttpResponse err!");
			}
			httpclient.getConnectionManager().shutdown();
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("Connection","Connection err",e);
		}

		return ret;
	}
	public static String getHardAddr()
	{
		// For example, IMEI "abc1" and MAC "0a:1b" give "ABC1_0A:1B". The placeholders become
		// NULLIMEI and NULLMAC.
		return getImei().toUpperCase()+"_"+getMacAddress().toUpperCase();
	}

	public static String getImei() {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        imei = (imei == null) ? "nullimei" : imei;
        return imei;
	}

    public static String getMacAddress() {
        String macAddr = "nullmac";
        WifiManager mWifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // "nullmac" is kept when there is no Wi-Fi manager, no connection info, or a null address.
        WifiInfo info = (mWifiMgr == null) ? null : mWifiMgr.getConnectionInfo();
        if (info != null) {
            macAddr = info.getMacAddress();
            macAddr = (macAddr == null) ? "nullmac" : macAddr;
        }
        return macAddr;
    }

	public static String getPackagePublicKey()
	{
		return getPublicKey(getSign(context));
	}
	
	// 获取签名
	public static byte[] getSign(Context context)
	{
		byte[] ret = null;
		if(context != null)
		{
			List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
			
			Iterator<PackageInfo> iter = apps.iterator();
			while(iter.hasNext())
			{
				PackageInfo packageinfo = iter.next();
				String packageName = packageinfo.packageName;
				if(packageName.equals(context.getApplicationContext().getPackageName()))
				{
					ret = packageinfo.signatures[0].toByteArray();
					break;
				}
			}
		}
		return ret;
	}
	
	// 获取公钥
	public static String getPublicKey(byte[] sign)
	{
		String ret = null;
		
        try {
        	if(sign != null)
        	{
        		CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        		X509Certificate cert = (X509Certificate) certFactory
        				.generateCertificate(new ByteArrayInputStream(sign));
        		
        		// The encoded key bytes are turned into text with the default charset before
        		// hashing. The method returns null when sign is null or parsing fails.
        		String publickey = new String(cert.getPublicKey().getEncoded());
        		MD5 md5 = new MD5(publickey);
        		ret = md5.asHex();
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
	}
	
    public static void turnToUrl(String url)
    {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // context is an Activity, so no new-task flag is needed. An ActivityNotFoundException
        // raised when no app handles the URI is not caught here.
        context.startActivity(it);
    }
}
