/*
 * Encodes packets into a growable in-memory buffer that can be reset and reused, exposed either as
 * a trimmed copy or as the raw backing array.
 */
package com.jaldevex.net;

import app.Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PacketEncoder extends PacketOutputStream
{
	static class Buffer extends ByteArrayOutputStream
	{
		final byte[] getBuffer()
		{
			return buf;
		}
		public void reset()
		{
			count = 0;
		}
	}

	public PacketEncoder()
	{
		this(new Buffer());
	}
	private PacketEncoder(Buffer buf)
	{
		super(buf);
		this.buffer = buf;
	}
	public byte[] getData()
	{
		byte[] out = buffer.toByteArray();
		Main.Assert(out.length == super.size());
		return out;
	}

	public void reset()
	{
		buffer.reset();
		// Zeroing written keeps size() in step with the emptied buffer.
		written = 0;
	}
	public void writeInto(OutputStream out) throws IOException
	{
		out.write(buffer.getBuffer(), 0, buffer.size());
	}
	protected byte[] getBuffer_unsafe()
	{
		return buffer.getBuffer();
	}


	
	/**
	 * XORs every byte written so far and appends the low 8 bits as one byte; e.g. bytes 0x01 and
	 * 0x03 append 0x02.
	 */
	public void writeSKCheckSum() throws IOException
	{
		byte[] byBuffer = buffer.getBuffer();
		int nBufSize = buffer.size();
		int sum = 0;
		
		for( int i = 0; i < nBufSize; i++ )
		{
			sum = sum ^ byBuffer[i];
		}
		
		
		this.write(sum);
	}

	private Buffer buffer;

}
