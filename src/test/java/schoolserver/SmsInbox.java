package schoolserver;

/** What the stand-in server "sent" by SMS, for the tests that type the code in. */
public final class SmsInbox {
	private SmsInbox() {
	}

	public static String codeFor(String mobile) {
		return Store.codes.get(mobile);
	}
}
