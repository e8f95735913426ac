// Stand-in for the payment SDK behind UAiBaseActivity.pay(...): no payment can be made here, so every order is
// answered unpaid ("支付暂不可用", payment is not available). Only test code (package billing under src/test/java)
// may set paid, to run the paid path.
package billing;

import android.app.Activity;
import android.util.Log;

public final class BillingService {

	private static final String TAG = "BillingService";

	public interface Callback {
		void onPayResult(int requestCode, boolean paid, String message);
	}

	/** Set only by tests. */
	static boolean paid;

	private BillingService() {
	}

	public static void pay(Activity activity, final int requestCode, long productId, float price, String notifyUrl,
			String subject, String body, final Callback callback) {
		final boolean result = paid;
		Log.i(TAG, "order " + requestCode + ": product " + productId + ", " + price + " (" + subject + ") -> "
				+ (result ? "paid" : "unpaid"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(requestCode, result, result ? "支付成功" : "支付暂不可用");
			}
		});
	}
}
