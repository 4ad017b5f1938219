package com.linecorp.LGWORLD2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DumpViewTest {

	@Test
	public void showsLabelAndButtonsAndCancelCloses() {
		Intent it = new Intent().putExtra("DumpPath", "/tmp/crash.dmp").putExtra("DumpGame", "lgworld2");
		ActivityController<DumpView> c = Robolectric.buildActivity(DumpView.class, it).setup();
		DumpView view = c.get();
		android.view.ViewGroup content = (android.view.ViewGroup) view.findViewById(android.R.id.content);
		LinearLayout root = (LinearLayout) content.getChildAt(0);
		TextView label = (TextView) ((LinearLayout) root.getChildAt(0)).getChildAt(0);
		LinearLayout buttons = (LinearLayout) root.getChildAt(1);
		Button confirm = (Button) buttons.getChildAt(0);
		Button cancel = (Button) buttons.getChildAt(1);

		assertEquals(view.getString(R.string.neox_dumpview_label) + "\n/tmp/crash.dmp", label.getText().toString());
		assertEquals(view.getString(R.string.neox_dumpview_confirm), confirm.getText().toString());
		assertEquals(view.getString(R.string.neox_dumpview_cancel), cancel.getText().toString());

		cancel.performClick();
		assertTrue(view.isFinishing());
	}
}
