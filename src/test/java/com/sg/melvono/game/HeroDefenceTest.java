/*
 * Drives the game's start-up, update check, payment, exit, device info and HTTP helpers under
 * Robolectric. Local HTTP and HTTPS servers on ports 80 and 443 answer for the studio host. A
 * shared handler records each request in lastRequest and replies with the static answer, so every
 * test sets answer before it triggers a request. setUpLikeADevice signs the package, presets the
 * ContextConfigure switches and installs a SecurityManager whose checkExit throws Exit, which
 * exitStatus turns into a return value. The stubbed SDKs report calls through the log, which
 * logged() searches.
 */
package com.sg.melvono.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.sg.melvono.herodefence.HeroDefence;
import com.sg.melvono.herodefence.Platform;
import com.sg.melvono.util.ContextConfigure;
import com.sg.melvono.util.DBUtil;
import com.umeng.analytics.MobclickAgent;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Permission;
import java.security.cert.CertificateFactory;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(HeroDefenceTest.Runner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // with Conscrypt installed, the test server's TLS handshake (SunJSSE) fails
public class HeroDefenceTest {
	/** Robolectric with org.apache.http from httpclient alone: android-all's part of it has an SSLSocketFactory that httpclient can't use. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// doNotAcquirePackage leaves org.apache.http to the ordinary class loader, so
			// httpclient's own classes are loaded instead of instrumented ones.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
		}
	}

	/**
	 * Application id the app runs as: it receives the test signature, and pakageName must equal
	 * it.
	 */
	private static final String PACKAGE = "com.sg.melvono.herodefence.egame";
	private static final String HOST = "http://www.game-studio.example";
	private static HttpServer studio; // the studio's fixed host, pointed at this machine by src/test/hosts
	private static HttpsServer studioTls; // the same host over TLS, its certificate trusted through studio.p12 (pom.xml)
	/**
	 * Body of the next reply: null gives a 404 with no body, and an empty string gives a 200 with
	 * no body.
	 */
	private static String answer;
	private static String lastRequest;

	/**
	 * Bytes of sign.der, used both as the package signature and to recompute the expected
	 * publicKeyMD5.
	 */
	private byte[] cert;
	private ActivityController<SGBaseActivity> controller;
	private SGBaseActivity activity;

	/**
	 * Extends SecurityException, a RuntimeException, so System.exit unwinds the test instead of
	 * ending the JVM, and exitStatus can catch it.
	 */
	static class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	@BeforeClass
	public static void startStudioServer() throws Exception {
		// Bound on the standard ports, so URLs without a port reach these servers once the host
		// name resolves to this machine.
		studio = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		studioTls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		char[] password = "studiotls".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(HeroDefenceTest.class.getResourceAsStream("/studio.p12"), password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keys, password);
		// Uses the JDK's SunJSSE provider. Passing null for trust managers and randomness takes
		// the defaults, since the server only presents its own key.
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(keyManagers.getKeyManagers(), null, null);
		studioTls.setHttpsConfigurator(new HttpsConfigurator(tls));
		HttpHandler handler = exchange -> {
			// Both servers share this handler; the HttpsExchange check tells which one received
			// the request.
			lastRequest = exchange.getRequestMethod() + " " + (exchange instanceof HttpsExchange ? "https://" : "http://")
					+ exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI() + " p=" + exchange.getRequestHeaders().getFirst("p")
					+ " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
			// In HttpServer, -1 means no response body, whereas 0 would mean a chunked body.
			exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		};
		// HttpsServer extends HttpServer, so one loop starts both.
		for (HttpServer server : new HttpServer[] { studio, studioTls }) {
			server.createContext("/", handler);
			server.start();
		}
	}

	@AfterClass
	public static void stopStudioServer() {
		studio.stop(0);
		studioTls.stop(0);
	}

	@Before
	public void setUpLikeADevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted so getIMEI can read the device id.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		cert = getClass().getResourceAsStream("/sign.der").readAllBytes();
		// Sets the signature on the stored package info that the app reads its public key from.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[] { new Signature(cert) };
		// what HeroDefence.onCreate sets before super.onCreate
		SGBaseActivity.activity = null;
		ContextConfigure.isCanNetLogic = true;
		// Appears in the update request as appid=45.
		ContextConfigure.GAMEID = 45;
		ContextConfigure.ISSMSPAY = ContextConfigure.ISYIDONGPAY = ContextConfigure.ISLIANTONGPAY = ContextConfigure.ISDIANXINPAY = true;
		ContextConfigure.ISAUTOUPDATE = true;
		// Starts false so startUpBehindTheExpiryCheck can show that start-up sets it.
		ContextConfigure.isDianXin = false;
		answer = "";
		// Only checkExit is restricted; the empty checkPermission lets everything else through.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
	}

	@After
	public void tearDown() {
		// Removes the manager so exits after the test are not intercepted. setPaid(false) resets
		// the static stub state, which would otherwise carry over into the next test.
		System.setSecurityManager(null);
		EgamePay.setPaid(false);
	}

	/**
	 * Stores arguments two at a time as key and value in the file the MobclickAgent stub reads
	 * online parameters from, then builds and sets up SGBaseActivity. For example,
	 * launch("updateway","90123") stores updateway=90123; an odd count throws at the last key.
	 */
	private void launch(String... onlineParams) {
		SharedPreferences.Editor params = RuntimeEnvironment.getApplication().getSharedPreferences(MobclickAgent.ONLINE_CONFIG, 0).edit();
		for (int i = 0; i < onlineParams.length; i += 2) {
			params.putString(onlineParams[i], onlineParams[i + 1]);
		}
		// commit() writes synchronously, so the parameters exist before the activity starts.
		params.commit();
		// Cleared so no activity from an earlier launch remains.
		SGBaseActivity.activity = null;
		controller = Robolectric.buildActivity(SGBaseActivity.class).setup();
		activity = controller.get();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as posted toasts, dialogs and click work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String tag, String start) {
		// Prefix match; within one test, logs pile up across launches.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(start));
	}

	private static int exitStatus(Runnable run) {
		try {
			run.run();
		} catch (RuntimeException e) {
			// Walks the cause chain because Exit can arrive wrapped in another RuntimeException.
			// Anything else is rethrown, and -1 means run finished without calling exit.
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof Exit) {
					return ((Exit) t).status;
				}
			}
			throw e;
		}
		return -1;
	}

	private void awaitUpdateCheck() throws InterruptedException {
		// Waits at most 10 seconds for the update thread, then idles so the dialog it posted is
		// shown.
		activity.updateAppThread.join(10000);
		idle();
	}

	@Test
	public void launcherEndsTheAppAtTheExpiryCheck() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		// create() on the launcher activity reaches System.exit(0), which comes back here as
		// status 0.
		assertEquals(0, exitStatus(() -> Robolectric.buildActivity(HeroDefence.class).create()));
	}

	@Test
	public void startUpBehindTheExpiryCheck() throws Exception {
		// Builds SGBaseActivity directly, which skips HeroDefence's exit.
		launch();
		assertTrue(ContextConfigure.isDianXin);
		assertFalse(ContextConfigure.isYidong);
		assertSame(activity, Platform.context);
		assertTrue(new DBUtil().tabbleIsExist(DBUtil.TABLE_NAME_ORDER_NEW));
		assertEquals("1.0", ContextConfigure.CLIENT_VERSION);
		assertEquals(1, ContextConfigure.CLIENT_VERSION_CODE);
		assertEquals(PACKAGE, ContextConfigure.pakageName);
		assertEquals("egame", ContextConfigure.CHANNEL);
		byte[] key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert)).getPublicKey().getEncoded();
		byte[] md5 = MessageDigest.getInstance("MD5").digest(new String(key).getBytes());
		// The signum of 1 makes the BigInteger unsigned, and %032x keeps leading zeros, so the
		// expected value is 32 hex digits like MD5.asHex.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), ContextConfigure.publicKeyMD5);
		assertTrue(logged("FeedbackAgent", "sync"));
	}

	@Test
	public void studioUpdateShowsDialogAndConfirmOpensDownload() throws Exception {
		// The reply is split on #: version, Chinese text, English text, download URL. 2.0 is above
		// the installed 1.0, and the default locale picks the English text.
		answer = "2.0#新版本#New version#" + HOST + "/hd.apk";
		launch("updateway", "90123");
		awaitUpdateCheck();
		// The check goes to the https URL with appid=GAMEID and the key hash as header p; the
		// empty body leaves a trailing space.
		assertEquals("GET https://www.game-studio.example/appVersion.aspx?appid=45 p=" + ContextConfigure.publicKeyMD5 + " ", lastRequest);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(dialog).getTitle());
		assertEquals("发现新版本：New version", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(HOST + "/hd.apk", open.getDataString());
	}

	@Test
	public void updateComparesVersionsAndPicksDescriptionByLocale() throws Exception {
		// The same version 1.0 produces no dialog.
		answer = "1.0#同版本#Same#" + HOST + "/hd.apk";
		launch("updateway", "90123");
		awaitUpdateCheck();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With zh-rCN the Chinese field is chosen, and 1.5 is above 1.0.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		answer = "1.5#新版本#New version#" + HOST + "/hd.apk";
		launch("updateway", "90123");
		awaitUpdateCheck();
		assertEquals("发现新版本：新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void umengAndForcedUpdateGoThroughTheUpdateAgent() {
		launch("updateway", "umeng");
		assertTrue(logged("UmengUpdateAgent", "update"));
		// Checked before the second launch, because logs accumulate within the test.
		assertFalse(logged("UmengUpdateAgent", "forceUpdate"));
		// The key forceupdate plus the version 1.0 set to open selects forceUpdate, and the
		// activity starts no update thread of its own.
		launch("updateway", "90123", "forceupdate1.0", "open");
		assertTrue(logged("UmengUpdateAgent", "forceUpdate"));
		assertNull(activity.updateAppThread);
	}

	@Test
	public void purchaseHandsAiyouxiIdToBillingAndAnswersTheGame() {
		// get() constructs the activity without running its lifecycle.
		HeroDefence hero = Robolectric.buildActivity(HeroDefence.class).get();
		List<String> answers = new ArrayList<>();
		EgamePayListener own = hero.payCallbackListener;
		// The proxy records each callback's name and first argument, then delegates to the game's
		// real listener.
		hero.payCallbackListener = (EgamePayListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { EgamePayListener.class }, (proxy, method, args) -> {
					answers.add(method.getName() + " " + args[0]);
					return method.invoke(own, args);
				});
		// Only the aiyouxi id reaches billing, as toolsAlias; the other fields are left out.
		String charge = "{\"iapID\":{\"aiyouxi\":\"019\",\"yidong\":\"30000881\"},\"price\":6}";
		hero.startPay(charge);
		// The first purchase answers payFailed; after setPaid(true), the second answers
		// paySuccess.
		EgamePay.setPaid(true);
		hero.startPay(charge);
		assertEquals(Arrays.asList("payFailed {toolsAlias=019}", "paySuccess {toolsAlias=019}"), answers);
	}

	@Test
	public void exitDialogEndsTheGameOrPlaysOn() {
		launch();
		HeroDefence hero = Robolectric.buildActivity(HeroDefence.class).get();
		hero.exitGame();
		// Cancel keeps the game running, so nothing reports onPause.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(logged("ActivityReporter", "onPause"));
		hero.exitGame();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The exit happens when the looper runs the click's work, so idle is the call wrapped in
		// exitStatus.
		assertEquals(0, exitStatus(HeroDefenceTest::idle));
		assertTrue(logged("ActivityReporter", "onPause"));
	}

	@Test
	public void moreGamesOpenThroughBilling() {
		Robolectric.buildActivity(HeroDefence.class).get().openMore();
		assertTrue(logged("EgamePay", "moreGame"));
	}

	@Test
	public void reportHandsANestedMap() {
		Robolectric.buildActivity(HeroDefence.class).get().doReportConnection("{\"level\":{\"id\":3}}");
		assertTrue(logged("ReporterUtil", "doReportConnection {level={id=3}}"));
	}

	@Test
	public void parserToMapNestsObjectsOnlyAndSkipsBadJson() {
		HeroDefence hero = Robolectric.buildActivity(HeroDefence.class).get();
		// Nested objects become maps, while numbers and arrays become their text, for example 6
		// becomes "6".
		Map<String, Object> map = hero.parserToMap("{\"iapID\":{\"aiyouxi\":\"019\"},\"price\":6,\"list\":[1]}");
		assertEquals(Collections.singletonMap("aiyouxi", "019"), map.get("iapID"));
		assertEquals("6", map.get("price"));
		assertEquals("[1]", map.get("list"));
		// Unparsable input gives an empty map instead of an exception.
		assertTrue(hero.parserToMap("not json").isEmpty());
	}

	@Test
	public void showMessageToasts() {
		launch();
		SGBaseActivity.showMessage("金币不足");
		idle();
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyTextFillsTheClipboard() {
		launch();
		// Surrounding spaces are trimmed before copying.
		activity.copyText("  CODE123 ");
		idle();
		assertEquals("CODE123", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void infoForTheGame() {
		launch("notice", "hello");
		// Set after launch; getIMEI reads it at call time.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("862345678901234");
		assertEquals("862345678901234", SGBaseActivity.getIMEI());
		// Expected format is the IMEI, an underscore, then the upper-cased MAC.
		assertEquals("862345678901234_" + SGBaseActivity.getMacAddress().toUpperCase(), Platform.getHardAddr());
		assertTrue(SGBaseActivity.isNetwork());
		assertEquals(Build.MODEL, SGBaseActivity.getPhoneModel());
		assertEquals("1.0", SGBaseActivity.getVersionNumber());
		assertEquals("egame", SGBaseActivity.getChannel());
		assertEquals(ContextConfigure.publicKeyMD5, SGBaseActivity.getApkSign());
		assertEquals(ContextConfigure.publicKeyMD5, Platform.getPackagePublicKey());
		assertEquals("hello", SGBaseActivity.getUmengMobclickAgent("notice"));
	}

	@Test
	public void infoWithNetLogicOffOrNoImei() {
		launch("notice", "hello");
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(null);
		// With no IMEI and no Wi-Fi service, both parts fall back to placeholders.
		ShadowServiceManager.setServiceAvailability(Context.WIFI_SERVICE, false);
		assertEquals("NULLIMEI_NULLMAC", Platform.getHardAddr());
		// With isCanNetLogic off, the network check fails and online parameters read as empty.
		ContextConfigure.isCanNetLogic = false;
		assertFalse(SGBaseActivity.isNetwork());
		assertEquals("", SGBaseActivity.getUmengMobclickAgent("notice"));
	}

	@Test
	public void linksOpenInTheBrowser() {
		launch();
		SGBaseActivity.openTencentWeibo();
		SGBaseActivity.openSinaWeibo();
		SGBaseActivity.openUrl(HOST + "/news");
		Platform.turnToUrl(HOST + "/forum");
		// the most recent first
		for (String url : new String[] { HOST + "/forum", HOST + "/news", "http://weibo.com/examplestudio", "http://t.qq.com/examplestudio" }) {
			Intent open = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(url, open.getDataString());
		}
	}

	@Test
	public void feedbackOpensFeedbackAgent() {
		launch();
		SGBaseActivity.openUmengFeedback();
		assertTrue(logged("FeedbackAgent", "startFeedbackActivity"));
	}

	@Test
	public void vibratorRunsHalfASecond() {
		launch();
		activity.startVibrator();
		// 500 milliseconds.
		assertEquals(500, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void httpForTheGame() {
		launch();
		answer = "rank";
		assertEquals("rank", Platform.getHttpString(HOST + "/rank?id=1"));
		assertEquals("GET " + HOST + "/rank?id=1 p=" + ContextConfigure.publicKeyMD5 + " ", lastRequest);
		// The map is sent form-encoded in UTF-8, with the space becoming +, as the next
		// assertion's body shows.
		assertEquals("rank", Platform.getHttpPostString(HOST + "/save", Collections.singletonMap("name", "魔 盗")));
		assertEquals("POST " + HOST + "/save p=" + ContextConfigure.publicKeyMD5 + " name=%E9%AD%94+%E7%9B%97", lastRequest);
		assertTrue(Platform.isNetworkOk());
		File dir = new File(activity.getCacheDir(), "maps/1");
		// Creates the missing parent maps as well as 1.
		assertTrue(Platform.createDir(dir.getPath()));
		assertTrue(dir.isDirectory());
	}

	@Test
	public void httpErrorAnswersNull() {
		launch();
		answer = null;
		// A 404 gives null from both GET and POST.
		assertNull(Platform.getHttpString(HOST + "/missing"));
		assertNull(Platform.getHttpPostString(HOST + "/missing", Collections.singletonMap("a", "1")));
	}

	@Test
	public void pauseResumeAndDestroy() throws Exception {
		ActivityController<HeroDefence> hero = Robolectric.buildActivity(HeroDefence.class);
		// pause and resume are forwarded to both SDKs even without create().
		hero.pause();
		assertTrue(logged("MobclickAgent", "onPause"));
		assertTrue(logged("ActivityReporter", "onPause"));
		hero.resume();
		assertTrue(logged("MobclickAgent", "onResume"));
		assertTrue(logged("ActivityReporter", "onResume"));
		// A reply with only the version field; 1.0 means no update.
		answer = "1.0";
		launch("updateway", "90123");
		awaitUpdateCheck();
		controller.pause().stop().destroy();
		// Destroy clears the update task.
		assertNull(activity.updateAppTask);
	}
}
