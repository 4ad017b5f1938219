package com.linecorp.LGWORLD2;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.netease.push.NotificationService;

import engine.GameEngine;

/**
 * The app's start: shows the launch logo through LaunchRenderInstance, sends the start logs, holds
 * the share wrappers, starts the push service, and hands the platform config to the game engine in
 * launch().
 */
public class Launcher extends Activity {
	public boolean m_is_gl_loaded = false;
	public PlatformConfig m_platform_config = new PlatformConfig();
	public int m_real_width = 0;
	public int m_real_height = 0;

	private GLSurfaceView m_gl_view;
	LaunchRenderInstance m_render;
	ConversionLog m_conversion_log;
	Advert m_advert;
	WeiXin m_weixin;
	YiXin m_yixin;
	SinaWeibo m_sina_weibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_gl_view = new GLSurfaceView(this);
		// Must come before setRenderer; this asks for an OpenGL ES 2.0 context.
		m_gl_view.setEGLContextClientVersion(2);
		m_render = new LaunchRenderInstance(this);
		// Starts the GL thread. A view takes only one setRenderer call.
		m_gl_view.setRenderer(m_render);
		setContentView(m_gl_view);

		m_conversion_log = new ConversionLog(this);
		m_conversion_log.init();
		m_conversion_log.sendStartLog();

		m_advert = new Advert(this);
		m_advert.Launch();

		m_weixin = new WeiXin();
		m_yixin = new YiXin();
		m_sina_weibo = new SinaWeibo();

		// Started last, once every other member has been set.
		startService(new Intent(this, NotificationService.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// m_sina_weibo is set in onCreate, which always runs before these callbacks.
		m_sina_weibo.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		m_sina_weibo.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GLSurfaceView needs the Activity's onResume and onPause passed on to it.
		m_gl_view.onResume();
	}

	@Override
	protected void onPause() {
		// The GL view pauses before the Activity does, the reverse of the order in onResume.
		m_gl_view.onPause();
		super.onPause();
	}

	public int getDrawableId(String name) {
		// 0 when there is no drawable of that name.
		return getResources().getIdentifier(name, "drawable", getPackageName());
	}

	/** Starts the game with the platform config, once the launch logo has run its course. */
	public void launch() {
		// Read at launch time, so the sizes are 0 unless they were set earlier. A second launch()
		// overwrites the same two keys.
		m_platform_config.addVariable("REAL_WIDTH", Integer.toString(m_real_width));
		m_platform_config.addVariable("REAL_HEIGHT", Integer.toString(m_real_height));
		GameEngine.launch(this, m_platform_config);
	}
}
