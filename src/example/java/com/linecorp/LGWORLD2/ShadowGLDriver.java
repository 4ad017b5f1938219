// Stand-in for the device's GL driver (the host's part): a Robolectric shadow of GLES20 whose
// glGetString answers with strings of its own; the other GLES20 calls stay Robolectric's.
package com.linecorp.LGWORLD2;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGLDriver extends ShadowGLES20 {
	public static final String RENDERER = "Stand-in GL renderer";
	public static final String VENDOR = "Stand-in GL vendor";
	public static final String VERSION = "OpenGL ES 2.0 stand-in";
	/**
	 * Extension names are separated by spaces, as in a GL_EXTENSIONS string.
	 */
	public static final String EXTENSIONS = "GL_OES_rgb8_rgba8 GL_OES_depth24";

	@Implementation
	protected static String glGetString(int name) {
		// Any name other than these four gets null.
		switch (name) {
			case GLES20.GL_RENDERER:
				return RENDERER;
			case GLES20.GL_VENDOR:
				return VENDOR;
			case GLES20.GL_VERSION:
				return VERSION;
			case GLES20.GL_EXTENSIONS:
				return EXTENSIONS;
			default:
				return null;
		}
	}
}
