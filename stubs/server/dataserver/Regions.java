package dataserver;

/** TODO */
final class Regions {
	private Regions() {
	}

	static void register(DataServer s) {
	}
}
