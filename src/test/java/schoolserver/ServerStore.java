package schoolserver;

import com.google.gson.JsonArray;

/** The stand-in server's store as the tests see it: the SMS codes it "sent" and its tables. */
public final class ServerStore {
	private ServerStore() {
	}

	public static String codeFor(String mobile) {
		return Store.codes.get(mobile);
	}

	/** A table, as the server keeps it (rows a test adds are the server's own from then on). */
	public static JsonArray table(String name) {
		return Store.table(name);
	}
}
