package engine;

import android.app.Activity;
import android.util.Log;

import com.linecorp.LGWORLD2.PlatformConfig;

/**
 * Stand-in for the game engine, which is not part of this project and is not rebuilt: launch()
 * receives the platform config from the Launcher and keeps it for a run to read.
 */
public class GameEngine {
	private static PlatformConfig s_config = null;

	public static void launch(Activity host, PlatformConfig config) {
		Log.i("GameEngine", "launch with " + config.getVariables());
		s_config = config;
	}

	public static PlatformConfig getConfig() {
		return s_config;
	}
}
