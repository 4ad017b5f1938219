/*
 * Starts the Launcher activity and the ConversionLog and Weibo pieces it holds. It checks what
 * reaches a local ConversionLogServer on port 4343, the Facebook logger, the started services and
 * the NeoX log. A new server is made before and stopped after each test, so each test polls only
 * its own logs.
 */
package com.linecorp.LGWORLD2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.AppEventsLogger;
import com.netease.push.NotificationService;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import engine.GameEngine;
import server.ConversionLogServer;

@RunWith(ApacheHttpRunner.class)
public class LauncherTest {
	private ConversionLogServer m_server;

	@Before
	public void startServer() throws Exception {
		m_server = new ConversionLogServer(4343);
	}

	@After
	public void stopServer() {
		m_server.stop();
	}

	@Test
	@Config(shadows = ShadowGLDriver.class)
	public void startSendsLogsAndLaunchesGameAfterLogo() throws Exception {
		// The logger's list persists across tests, so its size is taken first and the new entry is
		// read at that index.
		int fbEvents = AppEventsLogger.getEvents().size();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

		// Creating the activity sends a Start log carrying the app version, so the first poll
		// returns it.
		JSONObject log = m_server.poll(10);
		assertEquals("Start", log.getString("operation"));
		assertEquals("1.0.0", log.getString("app_ver"));
		assertEquals("fb_mobile_activate_app 0.0", AppEventsLogger.getEvents().get(fbEvents));
		assertEquals(NotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// A proxy GL10 that answers every call with null lets the renderer run with no GL context.
		// The GL strings asserted later come from ShadowGLDriver.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> null);
		launcher.m_render.onSurfaceCreated(gl, null);
		launcher.m_render.onSurfaceChanged(gl, 720, 1280);
		launcher.m_render.onDrawFrame(gl);
		// The game starts only after the logo, so the test sleeps 5 s, then idles. Before the game
		// takes the config, REAL_WIDTH is still unset.
		Thread.sleep(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(launcher.m_platform_config.getVariables().get("REAL_WIDTH"));
		// Polls up to 50 × 100 ms for GameEngine to take the launcher's config, idling the main
		// looper so posted steps run.
		for (int i = 0; i < 50 && GameEngine.getConfig() != launcher.m_platform_config; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertSame(launcher.m_platform_config, GameEngine.getConfig());
		// The 720 × 1280 size given to onSurfaceChanged becomes REAL_WIDTH and REAL_HEIGHT as
		// strings.
		assertEquals("720", launcher.m_platform_config.getVariables().get("REAL_WIDTH"));
		assertEquals("1280", launcher.m_platform_config.getVariables().get("REAL_HEIGHT"));
		assertEquals(ShadowGLDriver.RENDERER, launcher.m_platform_config.getVariables().get("GL_RENDERER"));
		assertEquals(ShadowGLDriver.VENDOR, launcher.m_platform_config.getVariables().get("GL_VENDOR"));
		assertEquals(ShadowGLDriver.VERSION, launcher.m_platform_config.getVariables().get("GL_VERSION"));
		assertEquals(ShadowGLDriver.EXTENSIONS, launcher.m_platform_config.getVariables().get("GL_EXTENSIONS"));
	}

	@Test
	public void conversionLogSendsUnzipAndUpdateLogs() throws Exception {
		// init comes before the sends. The logs arrive in call order, and sendPatchLog's third
		// argument comes back as fail_reseaon.
		ConversionLog conv = new ConversionLog(RuntimeEnvironment.getApplication());
		conv.init();
		conv.sendUnzipLog(1, 20);
		conv.sendPatchLog(0, 30, 2);

		JSONObject unzip = m_server.poll(10);
		assertEquals("Unzip", unzip.getString("operation"));
		assertEquals(1, unzip.getInt("unzip_status"));
		assertEquals(20, unzip.getInt("use_time"));
		assertEquals("Android", unzip.getString("os_name"));
		JSONObject update = m_server.poll(10);
		assertEquals("Update", update.getString("operation"));
		assertEquals(0, update.getInt("update_status"));
		assertEquals(2, update.getInt("fail_reseaon"));
		assertEquals(30, update.getInt("use_time"));
	}

	@Test
	public void handsWeiboLoginAndShareAnswersOn() throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.sina.weibo";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		// An installed com.sina.weibo package makes the Weibo app look present, so register can
		// start its SSO login activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		ActivityController<Launcher> c = Robolectric.buildActivity(Launcher.class).setup();
		Launcher launcher = c.get();
		// Drains the Start log sent when the launcher is created, so it is not left over.
		m_server.poll(10);

		launcher.m_sina_weibo.register(launcher, "wb1");
		// Registration waits for the SSO result, and it holds only after a token with a nonzero
		// expiry comes back through the activity.
		assertFalse(launcher.m_sina_weibo.isRegistered());
		ShadowActivity.IntentForResult sso = shadowOf(launcher).getNextStartedActivityForResult();
		shadowOf(launcher).receiveResult(sso.intent, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "tok").putExtra("expires_in", "3600"));
		assertTrue(launcher.m_sina_weibo.isRegistered());

		// A new intent with error code 0 reaches the Weibo share handler through the launcher,
		// which logs success under the NeoX tag.
		c.newIntent(new Intent().putExtra(IWeiboShareAPI.EXTRA_ERR_CODE, 0));
		assertTrue(ShadowLog.getLogsForTag("NeoX").toString().contains("Succeed to share message of Sina Weibo"));
	}
}
