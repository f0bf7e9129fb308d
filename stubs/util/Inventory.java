// Stand-in for the in-app billing service's inventory: the purchases the store holds.
package util;

public class Inventory {
	/**
	 * Holds one purchase at most.
	 */
	private final Purchase mPurchase;

	Inventory(Purchase purchase) {
		mPurchase = purchase;
	}

	public Purchase getPurchase(String sku) {
		return (mPurchase != null && mPurchase.getSku().equals(sku)) ? mPurchase : null;
	}
}
