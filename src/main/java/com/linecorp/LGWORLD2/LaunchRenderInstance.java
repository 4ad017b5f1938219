/*
 * Draws a launch-screen quad on a GL surface that crossfades from the "init" drawable to the
 * "init2" drawable, then hands control to the launcher. onSurfaceCreated builds the shader program
 * and both textures, reports the GL strings to the launcher's platform config once, and starts a
 * timer that drives the fade weight. onSurfaceChanged builds the quad's vertex buffer for the
 * current orientation, and onDrawFrame draws only once that buffer exists. m_change_weight is
 * written by the timer thread and read on the GL thread each frame; once the timer passes 6000 ms
 * it stops and calls launcher.launch() on the UI thread.
 */
package com.linecorp.LGWORLD2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LaunchRenderInstance implements GLSurfaceView.Renderer {

	private final String m_texture1_name = "init";
	private final String m_texture2_name = "init2";
	private float [] m_glclear_color = {1f,1f,1f,1.0f};
	/**
	 * Full-screen quad in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
	 * onSurfaceChanged replaces it with the logo rectangle.
	 */
	private float [] VERTICE = {-1f,-1f,1f,-1f,-1f,1f,1f,1f};
	/**
	 * Texture coordinates follow the same strip order. v is 1 at the bottom vertices because the
	 * bitmap's top row is uploaded at v = 0, so the image appears upright.
	 */
	private final float [] UVS ={0.0f,1.0f,1.0f,1.0f,0.0f,0.0f,1.0f,0.0f};
	private final String m_vs_code =
			"attribute vec4 pos;\n"+
					"attribute vec4 uv_in;\n"+
					"varying vec2 uv_out;\n"+
					"void main()\n"+
					"{\n"+
					"   gl_Position = pos;\n"+
					"   uv_out = uv_in.xy;\n"+
					"}\n";

	/**
	 * With weight 0 the output is the bg texel and with 1 the bg2 texel; values between blend
	 * linearly, so 0.5 gives the average of both.
	 */
	private final String m_ps_code =
			"precision mediump float;\n"+
					"varying highp vec2 uv_out;\n"+
					"uniform float weight;\n"+
					"uniform sampler2D bg;\n"+
					"uniform sampler2D bg2;\n"+
					"void main()\n"+
					"{\n"+
					"   mediump vec4 tex1 = texture2D(bg, uv_out);\n"+
					"   mediump vec4 tex2 = texture2D(bg2, uv_out);\n"+
					"   gl_FragColor.xyzw = mix(tex1.xyzw, tex2.xyzw, weight);\n"+
					"}\n";

	private Launcher m_launcher = null;
	private int m_program;
	private int m_pos_attrib;
	private int m_uv_attrib;
	private int m_weight;
	private int m_bg_sampler;
	private int m_bg_sampler2;
	private int m_texture;
	private int m_texture2;

	/**
	 * Starts at 0, so the first frames show only the first texture.
	 */
	private volatile float m_change_weight = 0.0f;
	private FloatBuffer m_pos_buffer = null;
	private FloatBuffer m_uv_buffer;

	public LaunchRenderInstance(Launcher launcher) {
		m_launcher = launcher;
	}

	public int loadShader(int type, String shaderCode){

		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);

		return shader;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		final String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
		final String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
		final String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
		String version = GLES20.glGetString(GLES20.GL_VERSION);
		if (version == null) version = "null";
		final String _version = version;
		
		// Posted to the UI thread, where m_is_gl_loaded is checked and set. A repeat
		// onSurfaceCreated after the GL context is recreated then neither re-adds the config
		// variables nor starts a second timer.
		m_launcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_launcher.m_is_gl_loaded == false) {
					m_launcher.m_is_gl_loaded = true;

					m_launcher.m_platform_config.addVariable("GL_RENDERER", renderer);
					m_launcher.m_platform_config.addVariable("GL_VENDOR", vendor);
					m_launcher.m_platform_config.addVariable("GL_VERSION", _version);
					m_launcher.m_platform_config.addVariable("GL_EXTENSIONS", extensions);
					
					l_timer = new Timer();
					l_timer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							// This runs on the timer thread while the GL thread reads
							// m_change_weight, which is volatile for that.
							l_escape_time += l_beat;
							// Each tick adds l_beat to a counter rather than reading a clock, so
							// these times are nominal. The weight stays at 0 through 2500 ms and
							// grows by 0.06 per tick from 2600 ms. It reaches 0.96 at 4100 ms, and
							// at 4200 ms the sum 1.02 is clamped to 1.0.
							if (l_escape_time <= 2500) {
								m_change_weight = 0.0f;
							} else if (l_escape_time > 2500 && l_escape_time < 6000) {
								m_change_weight += 0.06f;
								if (m_change_weight > 1.0f) {
									m_change_weight = 1.0f;
								}
							} else if (l_escape_time >= 6000) {
								// Cancelling from inside the task's own run stops further ticks.
								// The launch is posted to the UI thread because this code runs on
								// the timer thread.
								l_timer.cancel();
								l_timer = null;
								m_launcher.runOnUiThread(new Runnable() {
									public void run() {
										m_launcher.launch();
									}
								});
							}
						}
					}, 1, l_beat);
				}
			}
			
			// The runnable's own state, shared with its timer task: the timer handle, elapsed
			// milliseconds and the tick period in milliseconds.
			private Timer l_timer; 
			private int l_escape_time = 0;
			private int l_beat = 100;
		});

		int vs = loadShader(GLES20.GL_VERTEX_SHADER,m_vs_code);
		int ps = loadShader(GLES20.GL_FRAGMENT_SHADER,m_ps_code);

		m_program = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_program,vs);
		GLES20.glAttachShader(m_program,ps);
		// Attribute and uniform locations are looked up only after linking, because they are
		// assigned at link time.
		GLES20.glLinkProgram(m_program);

		m_pos_attrib = GLES20.glGetAttribLocation (m_program,"pos");
		m_uv_attrib =  GLES20.glGetAttribLocation (m_program,"uv_in");
		m_weight= GLES20.glGetUniformLocation (m_program,"weight");
		m_bg_sampler = GLES20.glGetUniformLocation (m_program,"bg");
		m_bg_sampler2 = GLES20.glGetUniformLocation (m_program,"bg2");

		// Cleared so that frames drawn before onSurfaceChanged show only the clear color, not a
		// quad from an earlier size.
		m_pos_buffer = null;

		ByteBuffer bb = ByteBuffer.allocateDirect(
				// (# of coordinate values * 4 bytes per float)
				UVS.length * 4);
		bb.order(ByteOrder.nativeOrder());
		m_uv_buffer = bb.asFloatBuffer();
		m_uv_buffer.put(UVS);
		// Rewound so the GL pointer reads from the first coordinate.
		m_uv_buffer.position(0);

		int[] texture = new int[2];
		GLES20.glGenTextures(2, texture, 0);

		m_texture = texture[0];
		m_texture2 = texture[1];

		// init
		GLES20.glBindTexture(GL10.GL_TEXTURE_2D, m_texture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;	// No pre-scaling
		Bitmap bmp = BitmapFactory.decodeResource(m_launcher.getResources(), m_launcher.getDrawableId(m_texture1_name), options);
		// Uploads into the texture bound just above. GL keeps its own copy, so the bitmap can be
		// recycled right after.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,bmp,0);
		bmp.recycle();

		// init2
		GLES20.glBindTexture(GL10.GL_TEXTURE_2D, m_texture2);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		BitmapFactory.Options options2 = new BitmapFactory.Options();
		// Default options are used here, so unlike the first texture, decodeResource may scale
		// this bitmap to the screen density.
		Bitmap bmp2 = BitmapFactory.decodeResource(m_launcher.getResources(), m_launcher.getDrawableId(m_texture2_name),options2);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,bmp2,0);
		bmp2.recycle();

		// Enable transparency
		GLES20.glEnable(GLES20.GL_BLEND);
		// With blending on, the alpha of the mixed texel composites it over the white clear color.
		GLES20.glBlendFunc (GLES20.GL_SRC_ALPHA,  GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Resize event
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// save the real resolution
		m_launcher.m_real_width = width;
		m_launcher.m_real_height = height;

		gl.glViewport(0,0,width,height);
		// Logo quad in normalized device coordinates, per orientation
		if (width > height) {
			// Landscape: x spans -0.6 to 0.509375 and y spans about -0.3204 to 0.3333 in
			// normalized device coordinates.
			float logo_w = 1.109375f;
			float logo_h = 0.6537037f;
			float logo_x = -0.6f;
			float logo_y = -0.32037038f;
			VERTICE = new float[] {logo_x,logo_y,logo_x + logo_w ,logo_y, logo_x,logo_y + logo_h,logo_x + logo_w,logo_y + logo_h};
		} else {
			// Portrait: x spans about -0.7389 to 0.6870 and y about 0.0125 to 0.275, a wide strip
			// just above center.
			float logo_w = 1.425926f;
			float logo_h = 0.2625f;
			float logo_x = -0.73888886f;
			float logo_y = 0.012500048f;
			VERTICE = new float[] {logo_x,logo_y,logo_x + logo_w ,logo_y, logo_x,logo_y + logo_h,logo_x + logo_w,logo_y + logo_h};
		}
			ByteBuffer bb = ByteBuffer.allocateDirect(
					// (number of coordinate values * 4 bytes per float)
					VERTICE.length * 4);
			bb.order(ByteOrder.nativeOrder());
			// Assigning m_pos_buffer is what lets onDrawFrame start drawing. It is rebuilt on
			// every size change.
			m_pos_buffer = bb.asFloatBuffer();
			m_pos_buffer.put(VERTICE);
			m_pos_buffer.position(0);
	}

	/**
	 * Render event
	 */
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(m_glclear_color[0],m_glclear_color[1],m_glclear_color[2],m_glclear_color[3]);

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// Nothing but the clear color is drawn until onSurfaceChanged has built the vertex buffer.
		if (m_pos_buffer != null) {
			GLES20.glUseProgram(m_program);

			GLES20.glEnableVertexAttribArray(m_pos_attrib);
			GLES20.glEnableVertexAttribArray(m_uv_attrib);
			// Two floats per vertex, tightly packed (stride 0), read straight from the client-side
			// direct buffers.
			GLES20.glVertexAttribPointer(m_pos_attrib,2,GLES20.GL_FLOAT,false,0,m_pos_buffer);
			GLES20.glVertexAttribPointer(m_uv_attrib,2,GLES20.GL_FLOAT,false,0,m_uv_buffer);

			// The volatile weight is read once per frame, so each frame uses one consistent value.
			GLES20.glUniform1f (m_weight,m_change_weight);
			GLES20.glActiveTexture(GL10.GL_TEXTURE0);
			GLES20.glBindTexture(GL10.GL_TEXTURE_2D, m_texture);
			// Sampler uniforms take texture unit indices: bg reads unit 0 and bg2 reads unit 1.
			// The program must already be in use for these uniform calls to apply.
			GLES20.glUniform1i(m_bg_sampler, 0);

			GLES20.glActiveTexture(GL10.GL_TEXTURE1);
			GLES20.glBindTexture(GL10.GL_TEXTURE_2D, m_texture2);
			GLES20.glUniform1i(m_bg_sampler2, 1);

			// Four strip vertices form the two triangles of the rectangle.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
	}
}
