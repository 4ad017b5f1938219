/*
 * Contract for sending one purchase's confirm data to the shop server.
 */
package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

public interface ConfirmAPI {
	ConfirmResult confirmPurchase(ConfirmInfo ci);
}
