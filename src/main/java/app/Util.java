package app;

import java.io.Closeable;
import java.io.IOException;

public final class Util {
	private Util() {}

	/**
	 * Closes streams and sockets without complaint; null is allowed, since fields are nulled after
	 * a close and the same close may come again.
	 */
	public static void close(Closeable c) {
		if (c == null)
			return;
		try {
			// An IOException on close is dropped; other exceptions still go to the caller.
			c.close();
		} catch (IOException e) {
		}
	}
}
