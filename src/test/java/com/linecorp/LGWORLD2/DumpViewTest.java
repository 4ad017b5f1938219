/*
 * Drives the DumpView crash-report activity under ApacheHttpRunner. It checks the label and button
 * texts and that Cancel closes the view. It also makes Confirm upload a multipart form to a local
 * DumpUploadServer and asserts the parts the server received. The confirm helper points DumpView's
 * static upload URL at that server for one click, then restores it.
 */
package com.linecorp.LGWORLD2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.DumpUploadServer;
import server.DumpUploadServer.Part;

@RunWith(ApacheHttpRunner.class)
public class DumpViewTest {
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	@Test
	public void showsLabelAndButtonsAndCancelCloses() {
		Intent it = new Intent().putExtra("DumpPath", "/tmp/crash.dmp").putExtra("DumpGame", "lgworld2");
		ActivityController<DumpView> c = Robolectric.buildActivity(DumpView.class, it).setup();
		DumpView view = c.get();
		android.view.ViewGroup content = (android.view.ViewGroup) view.findViewById(android.R.id.content);
		// The layout is walked by index: the root's first child holds the label and its second
		// holds Confirm then Cancel. Reordering the views breaks these casts.
		LinearLayout root = (LinearLayout) content.getChildAt(0);
		TextView label = (TextView) ((LinearLayout) root.getChildAt(0)).getChildAt(0);
		LinearLayout buttons = (LinearLayout) root.getChildAt(1);
		Button confirm = (Button) buttons.getChildAt(0);
		Button cancel = (Button) buttons.getChildAt(1);

		// The label is the resource text, a newline, then the DumpPath extra.
		assertEquals(view.getString(R.string.neox_dumpview_label) + "\n/tmp/crash.dmp", label.getText().toString());
		assertEquals(view.getString(R.string.neox_dumpview_confirm), confirm.getText().toString());
		assertEquals(view.getString(R.string.neox_dumpview_cancel), cancel.getText().toString());

		// Cancel finishes the activity without any upload.
		cancel.performClick();
		assertTrue(view.isFinishing());
	}

	private File write(String name, String text) throws Exception {
		File f = new File(m_dir.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Clicks Confirm and returns what the server got; the view closes once the upload is done. With
	 * no url the code's own address is used, moved to the HTTPS server replacement's port.
	 */
	private Map<String, Part> confirm(Intent it, String url) throws Exception {
		// The server is created first so its port can go into the URL. The finally block stops the
		// server and restores the static URL even when an assertion fails.
		DumpUploadServer server = new DumpUploadServer();
		String given = DumpView.DUMP_UPLOAD_URL;
		URL at = new URL(given);
		// The protocol, host and path of the code's own address are kept and only the port
		// changes, so the request reaches the local server.
		DumpView.DUMP_UPLOAD_URL = url != null ? url : new URL(at.getProtocol(), at.getHost(), server.port(), at.getFile()).toString();
		try {
			DumpView view = Robolectric.buildActivity(DumpView.class, it).setup().get();
			android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
			((LinearLayout) root.getChildAt(1)).getChildAt(0).performClick();
			// The upload runs off the click, so the view is still open right after it.
			assertFalse(view.isFinishing());
			// With an explicit url nothing reaches the server, so poll waits 0 and its timeout
			// result is returned; the unreachable test expects null from it.
			Map<String, Part> parts = server.poll(url != null ? 0 : 10);
			// Waits up to 100 × 50 ms = 5 s, idling the main looper each time so the finish posted
			// after the upload can run.
			for (int i = 0; i < 100 && !view.isFinishing(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(view.isFinishing());
			return parts;
		} finally {
			DumpView.DUMP_UPLOAD_URL = given;
			server.stop();
		}
	}

	@Test
	public void confirmUploadsDumpLogAndScreenshot() throws Exception {
		File dmp = write("crash.dmp", "DUMP");
		write("crash.png", "PNG");
		// The DumpCacheLog text goes out as file2, named after the dump with .txt, and the sibling
		// crash.png goes as file3 under its own name.
		Map<String, Part> parts = confirm(new Intent().putExtra("DumpPath", dmp.getPath()).putExtra("DumpGame", "lgworld2")
				.putExtra("DumpBasicInfo", "urs:7").putExtra("DumpUserDesc", "crashed in shop").putExtra("DumpCacheLog", "cached log"), null);

		assertEquals("urs:7", parts.get("basicinfo").text());
		assertEquals("lgworld2", parts.get("game").text());
		assertEquals("utf8", parts.get("encode").text());
		assertEquals("crashed in shop", parts.get("userdesc").text());
		assertEquals("DUMP", parts.get("file1").text());
		assertEquals("cached log", parts.get("file2").text());
		assertEquals(dmp.getPath().replace(".dmp", ".txt"), parts.get("file2").fileName);
		assertEquals("PNG", parts.get("file3").text());
		assertEquals("crash.png", parts.get("file3").fileName);
	}

	@Test
	public void confirmWithoutCacheLogSendsNeoXRootLogAndDefaultInfo() throws Exception {
		// The dump file is never written and no cache log is given, so log.txt under the NeoXRoot
		// preference is sent as file1, named after the dump with .txt. With no basic info given a
		// fixed default string is sent, and no userdesc part appears.
		File dmp = new File(m_dir.getRoot(), "gone.dmp");
		write("log.txt", "root log");
		RuntimeEnvironment.getApplication().getSharedPreferences("neox_config", Context.MODE_PRIVATE).edit()
				.putString("NeoXRoot", m_dir.getRoot().getPath()).commit();
		Map<String, Part> parts = confirm(new Intent().putExtra("DumpPath", dmp.getPath()).putExtra("DumpGame", "g"), null);

		assertEquals("urs:111,uid:user@mail.example", parts.get("basicinfo").text());
		assertNull(parts.get("userdesc"));
		assertEquals("root log", parts.get("file1").text());
		assertEquals(dmp.getPath().replace(".dmp", ".txt"), parts.get("file1").fileName);
		assertNull(parts.get("file2"));
	}

	@Test
	public void confirmClosesWhenServerUnreachable() throws Exception {
		// Port 1 on loopback refuses the connection; the view must still close, and no parts are
		// received.
		assertNull(confirm(new Intent().putExtra("DumpPath", "/nonexistent/x.dmp").putExtra("DumpGame", "g"), "http://127.0.0.1:1/upload/"));
	}
}
