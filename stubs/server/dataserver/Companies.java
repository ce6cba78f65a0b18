package dataserver;

/** TODO */
final class Companies {
	private Companies() {
	}

	static void register(DataServer s) {
	}
}
