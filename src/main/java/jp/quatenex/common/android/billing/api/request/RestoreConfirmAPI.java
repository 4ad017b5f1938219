/*
 * Contract for sending a restore receipt to a given URL and reading the server's per-product
 * answer.
 */
package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

public interface RestoreConfirmAPI {
	RestoreConfirmResult confirmRestore(String url, RestoreReceipt restoreReceipt);
}
