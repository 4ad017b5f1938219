/*
 * Asks the user whether to send a crash dump and, on confirm, uploads it with its log and
 * screenshot as one multipart POST. onCreate reads the dump path and text fields from the
 * launching intent and builds a label plus confirm/cancel buttons in code. onClick either
 * finishes, or hides the buttons and starts a thread on this Runnable. That thread's run uploads
 * and then finishes the activity on the UI thread. Apart from stored preferences, the fields read
 * in onCreate are the only state uploadDump uses.
 */
package com.linecorp.LGWORLD2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DumpView extends Activity implements View.OnClickListener, Runnable {

	private String m_dump_path;
	private String m_dump_game = null;
	private String m_dump_basicinfo = null;
	private String m_dump_userdesc = null;
	private String m_dump_cachelog = null;
	private TextView m_label;
	private Button   m_button_confirm;
	private Button   m_button_cancel;

	public static String DUMP_UPLOAD_URL = "https://dump-upload.example/upload/";

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		LinearLayout main_layout = new LinearLayout(this);
		main_layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams main_layout_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		LinearLayout sub_layout1 = new LinearLayout(this);
		sub_layout1.setOrientation(LinearLayout.HORIZONTAL);
		// Weights 3 and 1 split the spare height 3:1 between the label row and the button row.
		LinearLayout.LayoutParams sub_layout_params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f);
		sub_layout_params1.gravity = Gravity.CENTER;

		m_label = new TextView(this);
		Intent it = getIntent();
		m_dump_path = it.getStringExtra("DumpPath");
		m_dump_game = it.getStringExtra("DumpGame");
		m_dump_basicinfo = it.getStringExtra("DumpBasicInfo");
		m_dump_userdesc = it.getStringExtra("DumpUserDesc");
		m_dump_cachelog = it.getStringExtra("DumpCacheLog");
		Log.i("NeoX:DumpView", "Dump game is " + m_dump_game);
		// A missing or empty basicinfo extra is replaced by a fixed default, so that form part is
		// never null.
		if (m_dump_basicinfo == null || m_dump_basicinfo.isEmpty()) {
			m_dump_basicinfo = "urs:111,uid:user@mail.example";
		}
		
		// getStringId resolves strings by resource name at runtime, so these keys must exist as
		// string resources in the app package.
		m_label.setText(getString(getStringId("neox_dumpview_label")) + "\n" + m_dump_path);
		LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		textviewParams.gravity = Gravity.CENTER;
		sub_layout1.addView(m_label, textviewParams);

		LinearLayout sub_layout2 = new LinearLayout(this);
		sub_layout2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams sub_layout_params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		sub_layout_params2.gravity = Gravity.CENTER;

		m_button_confirm = new Button(this);
		m_button_confirm.setText(getString(getStringId("neox_dumpview_confirm")));
		m_button_confirm.setOnClickListener(this);
		LinearLayout.LayoutParams btn_confirm_params = new LinearLayout.LayoutParams(
				200, LinearLayout.LayoutParams.WRAP_CONTENT,
				1.0f);

		m_button_cancel = new Button(this);
		m_button_cancel.setText(getString(getStringId("neox_dumpview_cancel")));
		m_button_cancel.setOnClickListener(this);
		LinearLayout.LayoutParams btn_cancel_params = new LinearLayout.LayoutParams(
				200, LinearLayout.LayoutParams.WRAP_CONTENT,
				1.0f);

		sub_layout2.addView(m_button_confirm, btn_confirm_params);
		sub_layout2.addView(m_button_cancel, btn_cancel_params);

		main_layout.addView(sub_layout1, sub_layout_params1);
		main_layout.addView(sub_layout2, sub_layout_params2);

		setContentView(main_layout, main_layout_params);
	}

	/**
	 * Left empty so the back key does nothing; the screen closes only through one of the two
	 * buttons.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		if (v == m_button_confirm) {
			Log.i("NeoX:DumpView", "Dump path is " + m_dump_path);
			// Hiding both buttons before starting the thread keeps a repeat tap from launching a
			// second upload.
			m_button_confirm.setVisibility(View.INVISIBLE);
			m_button_cancel.setVisibility(View.INVISIBLE);
			m_label.setText(getString(getStringId("neox_dumpview_uploading")));

			Thread upload = new Thread(this);
			upload.start();
		} else {
			finish();
		}
	}

	@Override
	public void run() {
		uploadDump();
		// finish touches the activity, so it is posted to the UI thread after the blocking upload
		// returns.
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	private void uploadDump() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(DUMP_UPLOAD_URL);
		ContentType ct_utf8 = ContentType.create("text/plain", Consts.UTF_8);

		MultipartEntityBuilder meb = MultipartEntityBuilder.create();
		meb.setCharset(Consts.UTF_8);
		meb.addTextBody("basicinfo", m_dump_basicinfo, ct_utf8);
		meb.addTextBody("game", m_dump_game, ct_utf8);
		meb.addTextBody("encode", "utf8", ct_utf8);
		if (m_dump_userdesc != null) {
			meb.addTextBody("userdesc", m_dump_userdesc, ct_utf8);
		}

		// File parts are numbered only as they are attached, so if the dump file is missing, the
		// log becomes file1.
		int fileNo = 1;
		File dmp = new File(m_dump_path);
		if (dmp.exists()) {
			meb.addBinaryBody("file" + Integer.toString(fileNo), dmp);
			fileNo++;

		}

		// Without cached log text, log.txt under the NeoXRoot folder stored in preferences is sent
		// instead; if neither the preference nor the file exists, no log part is added.
		if (m_dump_cachelog == null) {
			SharedPreferences neox_config = getSharedPreferences("neox_config", MODE_PRIVATE);
			String neox_root = neox_config.getString("NeoXRoot", null);
			if (neox_root != null) {
				File log = new File(neox_root + "/log.txt");
				if (log.exists()) {
					// The upload file name is the dump path with .dmp swapped for .txt, e.g.
					// /sdcard/a.dmp becomes /sdcard/a.txt; replace swaps every occurrence.
					String log_path = m_dump_path.replace(".dmp", ".txt");
					meb.addBinaryBody("file" + Integer.toString(fileNo), log, ContentType.DEFAULT_BINARY, log_path);
					fileNo++;
				}
			}
		} else {
			String log_path = m_dump_path.replace(".dmp", ".txt");
			// getBytes uses the platform default charset here, unlike the UTF-8 text parts.
			InputStream in_stream = new ByteArrayInputStream(m_dump_cachelog.getBytes());
			meb.addBinaryBody("file" + Integer.toString(fileNo), in_stream, ContentType.DEFAULT_BINARY, log_path);
			fileNo++;
		}

		// A screenshot is attached only if a .png with the dump's base name sits beside it.
		String png_path = m_dump_path.replace(".dmp", ".png");
		File png = new File(png_path);
		if (png.exists()) {
			meb.addBinaryBody("file" + Integer.toString(fileNo), png);
			fileNo++;
		}

		HttpEntity entity = meb.build();

		httppost.setEntity(entity);

		String statusStr;
		// Stays -1 when execute throws; statusStr then holds the exception text instead of the
		// response body, and both are only logged.
		int statusCode = -1;
		try {
			HttpResponse httpresponse = httpclient.execute(httppost);
			statusCode = httpresponse.getStatusLine().getStatusCode();
			statusStr = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			statusStr = e.toString();
			e.printStackTrace();
		} catch (IOException e) {
			statusStr = e.toString();
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		Log.i("NeoX:DumpView", "Send DumpResponse: " + statusStr + " code " + statusCode);
	}

	private int getStringId(String key) {
		return getResources().getIdentifier(key, "string", getPackageName());
	}
}
