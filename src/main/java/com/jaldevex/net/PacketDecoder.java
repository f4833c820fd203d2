/*
 * Decodes packets from either a byte array or a stream, through an InputStream buffer that
 * enforces a per-packet end limit. For streams the buffer holds at most maxPacketSize bytes, reads
 * more from the source only when a read needs bytes it lacks, and setPacketSize starts each packet
 * by moving leftover bytes to the front and setting the limit. Reads past the limit throw
 * EOFException.
 */
package com.jaldevex.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class PacketDecoder extends PacketInputStream
{

	static class Buffer extends InputStream
	{
		protected int mark = 0;
		protected byte buf[];
		/**
		 * pos is the read index, count the end of valid bytes and packetSize the index reads may
		 * not pass; for array input all three include the starting offset.
		 */
		protected int pos, count, packetSize;
		
		private InputStream in;

		public Buffer(InputStream in, int packetSize)
		{
			this.buf = new byte[packetSize];
			this.pos = 0;
			this.count = 0;
			this.packetSize = packetSize;
			this.mark = 0;
			this.in = in;
		}

		public Buffer(byte[] data, int offset, int packetSize)
		{
			this.buf = data;
			this.pos = offset;
			this.count = this.packetSize = offset + packetSize;
			this.mark = offset;
		}

		private int getReadableBufferSize()
		{
			return (count <= packetSize ? count : packetSize);
		}

		/**
		 * Performs at most one read from the source into the free tail, so fewer than requiredMore
		 * bytes may arrive; an array-backed buffer has no source and fails instead.
		 */
		private void fill(int requiredMore) throws IOException
		{
			if (pos + requiredMore > count)
			{
				if (pos >= packetSize)
					throw new EOFException("pos >= packetSize:" + packetSize);
				if (in == null)
					throw new IOException("stream closed."); 
				int size = buf.length - count;
				int len = in.read(buf, count, size);
				if (len <= 0)
					throw new EOFException("len : " + len);
				count += len;
			}
		}
		
		/**
		 * Example: with pos 10 and count 30, the 20 unread bytes move to indexes 0 to 19, count
		 * becomes 20, and a limit of 16 leaves the last 4 for the next packet. A negative size
		 * means the whole buffer.
		 */
		public synchronized void setLimit(int numBytesToRead) throws IOException
		{
			if (numBytesToRead > buf.length)
				throw new IOException("packetSize must be equal or less than maxPacketSize :" + buf.length); 
			System.arraycopy(buf, pos, buf, 0, count - pos);
			count -= pos;
			pos = 0;
			mark = 0;
			this.packetSize = numBytesToRead < 0 ? buf.length : numBytesToRead;
		}

		public synchronized int read() throws IOException
		{
			if (pos >= packetSize)
				throw new EOFException("pos >= packetSize:" + packetSize);
			fill(1);
			return buf[pos++] & 0xFF;
		}

		
		public synchronized int read(byte b[], int off, int len) throws IOException
		{
			if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0)
				throw new IndexOutOfBoundsException();

			fill(len);
			
			// Clamped to the smaller of count and packetSize, so a short fill or the packet end
			// shortens the copy, and 0 is returned rather than -1.
			int avail = getReadableBufferSize();
			if (pos + len > avail)
				len = avail - pos;
			if (len <= 0)
				return 0;
			System.arraycopy(buf, pos, b, off, len);
			pos += len;
			return len;
		}

		public synchronized long skip(long n) throws IOException
		{
			if (n <= 0)
				return 0;
			
			int avail = getReadableBufferSize();
			if (avail == 0)
			{
				fill(1);
				avail = getReadableBufferSize();
			}
			if (n > avail - pos)
				n = avail - pos;
			pos += n;
			return n;
		}

		public final synchronized int available() throws IOException
		{
			return getReadableBufferSize() - pos + (in == null ? 0 : in.available());
		}

		public void mark(int readlimit)
		{
			mark = pos;
		}

		public boolean markSupported()
		{
			return true;
		}

		public synchronized void reset() throws IOException
		{
			if (mark < 0)
				throw new IOException("Resetting to invalid mark");
			pos = mark;
		}

		public void close() throws IOException
		{
			if (in != null)
			{
				in.close();
				in = null;
			}
			mark = -1;
			count = 0;
		}
	}

	private StringBuilder sb = new StringBuilder();

	public PacketDecoder(byte[] data)
	{
		this(data, 0, data.length);
	}
	private PacketDecoder(Buffer buf)
	{
		super(buf);
		this.buffer = buf;
	}
	public PacketDecoder(byte[] data, int offset, int limit)
	{
		this(new Buffer(data, offset, limit));
	}
	public PacketDecoder(InputStream in, int maxPacketSize)
	{
		this(new Buffer(in, maxPacketSize));
	}

	@Override
	public void close() throws IOException
	{
		super.close();
	}

	public int getPosition()
	{
		return buffer.pos;
	}
	public void unread() throws IOException
	{
		synchronized (buffer)
		{
			if (buffer.pos > 0)
			{
				buffer.pos--;
			}
			else
				throw new IOException("unable to pushBack");
		}
	}
	public void setPacketSize(int packetSize) throws IOException
	{
		buffer.setLimit(packetSize);
	}

	public int maxAvailable()
	{
		return buffer.packetSize - buffer.pos;
	}

	private Buffer buffer;
}
