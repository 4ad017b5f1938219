package com.linecorp.LGWORLD2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.facebook.AppEventsLogger;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.push.Constants;
import com.netease.push.NotificationService;
import com.netease.push.server.PushServer;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import engine.GameEngine;
import server.ConversionLogServer;

/** The app's start: runs the Launcher as the host would and prints what it handed on. */
@RunWith(ApacheHttpRunner.class)
@Config(shadows = ShadowGLDriver.class)
public class LauncherExample {

	@Test
	public void start() throws Exception {
		// Started before the Launcher, whose onCreate calls sendStartLog; poll(5) below reads what
		// arrived.
		ConversionLogServer logServer = new ConversionLogServer(4343);
		// The game's part: the push server to use (PUSH_SERV, "host:port") is stored before the start.
		PushServer pushServer = new PushServer();
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences push = app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously, so PUSH_SERV is in place before the Launcher starts
		// NotificationService.
		push.edit().putString(Constants.PUSH_SERV, pushServer.address()).commit();
		pushServer.sendNotification("Weekend event", "Double rewards until Sunday", "", "event=weekend");
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

		// The system's part: it runs the service the Launcher started.
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric only records the startService Intent, so the service is built by hand from
		// it below.
		System.out.println("service started: " + started.getComponent());
		// create() runs onCreate, which starts the connecting thread; startCommand passes flags 0
		// and start id 1.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started)
				.create().startCommand(0, 1);

		// The GL thread's part: ShadowGLDriver answers glGetString as the device's driver would, the
		// other GLES20 calls do nothing, and the GL10 handed in only takes the calls made on it.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> null);
		// Called on the test thread in the order a GLSurfaceView would make these calls: created,
		// resized to 1280x720, then one frame.
		launcher.m_render.onSurfaceCreated(gl, null);
		launcher.m_render.onSurfaceChanged(gl, 1280, 720);
		launcher.m_render.onDrawFrame(gl);

		// The fade timer runs on wall-clock time and calls launch() after 6 s.
		for (int i = 0; i < 100 && GameEngine.getConfig() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("platform config handed to the game: "
				+ (GameEngine.getConfig() == null ? "none" : GameEngine.getConfig().getVariables()));
		System.out.println("conversion log received: " + logServer.poll(5));
		System.out.println("advert events: " + AdvertMgr.getInst().getEvents());
		System.out.println("facebook events: " + AppEventsLogger.getEvents());
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Waits up to another 10 s. The loop only ends early once there is a posted notification
		// and a stored token.
		for (int i = 0; i < 100 && (nm.size() == 0 || !push.contains(Constants.NEW_TOKEN())); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("push token stored: " + push.getString(Constants.NEW_TOKEN(), "none"));
		for (Notification n : nm.getAllNotifications()) {
			System.out.println("notification posted: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
		}
		System.out.println("share wrappers held: " + launcher.m_weixin + ", " + launcher.m_yixin + ", " + launcher.m_sina_weibo);
		logServer.stop();
		service.destroy();
		pushServer.close();
	}
}
