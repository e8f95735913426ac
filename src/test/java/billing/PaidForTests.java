package billing;

/** Lets tests (and only tests) have the billing stand-in answer paid. */
public final class PaidForTests {

	private PaidForTests() {
	}

	public static void set(boolean paid) {
		BillingService.paid = paid;
	}
}
