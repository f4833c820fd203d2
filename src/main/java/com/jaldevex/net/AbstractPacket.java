/*
 * An outgoing message that serialises itself into a PacketEncoder; createBinaryPacket wraps a
 * ready byte array whose bytes are written unchanged and always reports success.
 */
package com.jaldevex.net;

import java.io.IOException;

public abstract class AbstractPacket {

	public abstract boolean writeInto(PacketEncoder out) throws IOException;

	public static AbstractPacket createBinaryPacket(byte[] data) {
		return new BinaryPacket(data);
	}

	private static class BinaryPacket extends AbstractPacket {
		byte[] data;

		BinaryPacket(byte[] data) {
			this.data = data;
		}

		public boolean writeInto(PacketEncoder out) throws IOException {
			out.write(data);
			return true;
		}
	}

}
