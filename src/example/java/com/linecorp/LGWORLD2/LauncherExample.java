package com.linecorp.LGWORLD2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AppEventsLogger;
import com.netease.advertSdk.base.AdvertMgr;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import engine.GameEngine;
import server.ConversionLogServer;

/** The app's start: runs the Launcher as the host would and prints what it handed on. */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {

	@Test
	public void start() throws Exception {
		ConversionLogServer logServer = new ConversionLogServer(4343);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

		// The GL thread's part: Robolectric has no GL, so the GLES20 calls do nothing and the GL10
		// handed in only takes the calls made on it.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> null);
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
		System.out.println("service started: " + shadowOf(launcher.getApplication()).getNextStartedService().getComponent());
		System.out.println("share wrappers held: " + launcher.m_weixin + ", " + launcher.m_yixin + ", " + launcher.m_sina_weibo);
		logServer.stop();
	}
}
