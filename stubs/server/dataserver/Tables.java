package dataserver;

/** TODO */
final class Tables {
	private Tables() {
	}

	static void register(DataServer s) {
	}
}
