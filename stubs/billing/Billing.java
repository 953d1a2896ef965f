package billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service. There is no store here: every purchase answers
 * unpaid, unless a test's own call has set that purchase id paid.
 */
public class Billing {

	public interface PurchaseListener {
		void onPurchaseFinished(String purchaseId, boolean paid);
	}

	private static final Set<String> paidForTest = new HashSet<String>();

	public static synchronized void setPaidForTest(String purchaseId, boolean paid) {
		if (paid) {
			paidForTest.add(purchaseId);
		} else {
			paidForTest.remove(purchaseId);
		}
	}

	public static void purchase(String purchaseId, PurchaseListener listener) {
		boolean paid;
		synchronized (Billing.class) {
			paid = paidForTest.contains(purchaseId);
		}
		listener.onPurchaseFinished(purchaseId, paid);
	}
}
