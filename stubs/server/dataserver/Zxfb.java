package dataserver;

/** TODO */
final class Zxfb {
	private Zxfb() {
	}

	static void register(DataServer s) {
	}
}
