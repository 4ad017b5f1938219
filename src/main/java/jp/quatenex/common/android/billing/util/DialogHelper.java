package jp.quatenex.common.android.billing.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The library's one progress dialog. A new start replaces the one showing; a dialog needs an
 * Activity, so other contexts show none.
 */
public class DialogHelper {
	private static ProgressDialog dialog = null;

	public static synchronized void startProgress(Context context, String msg) {
		// Dismissed first, so a dialog from an earlier Activity never stays up when this context
		// can show none.
		stopProgress();
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// The back key cannot close it; stopProgress ends it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/** Safe to call with no dialog showing. */
	public static synchronized void stopProgress() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
