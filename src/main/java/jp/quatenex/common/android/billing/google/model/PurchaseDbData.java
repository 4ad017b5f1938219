package jp.quatenex.common.android.billing.google.model;

/**
 * One row of the local purchase table: the purchase, the step it waits in (3 confirm, 4 consume)
 * and when it was stored.
 */
public class PurchaseDbData {
	public ConfirmInfoGoogleV3 ci;
	public int purchaseStep;
	public long time;

	public PurchaseDbData(ConfirmInfoGoogleV3 ci, int purchaseStep, long time) {
		this.ci = ci;
		this.purchaseStep = purchaseStep;
		this.time = time;
	}

	@Override
	public String toString() {
		return "PurchaseDbData [ci=" + ci + ", purchaseStep=" + purchaseStep + ", time=" + time + "]";
	}
}
