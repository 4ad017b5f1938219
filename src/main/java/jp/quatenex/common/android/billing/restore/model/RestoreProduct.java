package jp.quatenex.common.android.billing.restore.model;

/**
 * One restored item as the shop server reports it; status 0 means it was restored.
 */
public class RestoreProduct {
	public String productId;
	public String originalStoreOrderNo;
	public int purchaseState;
	/**
	 * Status is per item, so one product may fail while the restore as a whole succeeds.
	 */
	public int status;
	public String message;

	@Override
	public String toString() {
		return "RestoreProduct [productId=" + productId + ", originalStoreOrderNo=" + originalStoreOrderNo
				+ ", purchaseState=" + purchaseState + ", status=" + status + ", message=" + message + "]";
	}
}
