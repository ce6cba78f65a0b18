package dataserver;

/** TODO */
final class Publicity {
	private Publicity() {
	}

	static void register(DataServer s) {
	}
}
