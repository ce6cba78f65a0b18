package dataserver;

/** TODO */
final class Themes {
	private Themes() {
	}

	static void register(DataServer s) {
	}
}
