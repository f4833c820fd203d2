/*
 * Adds readers on top of DataInputStream for fixed-width text fields, little-endian numbers and
 * strings in UTF-8 or EUC-KR. Fixed-width fields read exactly len bytes, mapping each byte to one
 * char, and the decimal reader builds on that. Running out of input throws EOFException and
 * malformed text throws IOException, except that unparsable decimals yield 0.
 */
package com.jaldevex.net;

import android.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class PacketInputStream extends DataInputStream
{
	public PacketInputStream(InputStream in)
	{
		super(in);
	}

	private Exception throwException(String msg) throws IOException
	{
		throw new IOException(msg);
	}
	private Exception throwInvalidChar(char c) throws IOException
	{
		throw new IOException("invalid char : " + c);
	}

	/**
	 * Limited to 11 characters, enough for a sign and the ten digits of any int; values outside
	 * the int range are rejected after parsing as long.
	 */
	public final int readDigits(int len, boolean breakWhenNotDigit) throws IOException
	{
		if (len > 11)
			throwException("too big digit count: " + len);
		long v = readLongDigits(len, breakWhenNotDigit);
		if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE)
			throwException("value overflow : " + v);
		return (int)v;
	}
	/**
	 * Trims the field, drops commas and a leading plus sign before parsing; e.g. " +1,234" gives
	 * 1234. An empty field or a parse error gives 0, the error only being logged.
	 */
	public final long readLongDigits(int len, boolean breakWhenNotDigit) throws IOException
	{
		String str = readByteString(len).trim().replace(",", "");
        if (str.startsWith("+"))
            str = str.substring(1);
        
        long v = 0;
        
        if( str.length() == 0 )
        		return v;
        
        try {
        		v = Long.parseLong(str);
        } catch( Exception ex ) {
        		ex.printStackTrace();
        		Log.e("lcw", "Long Parse error=" + str);
        }
        
        return v;
	}
	
	public final int readHexaDigits(int len) throws IOException
	{
		int v = 0;
		while (--len >= 0)
		{
			int c = super.read();
			if (c >= '0' && c <= '9')
				c -= '0';
			else if (c >= 'a' && c <= 'f')
				c -= 'a' - 10;
			else if (c >= 'A' && c <= 'F')
				c -= 'A' - 10;
			else
				throwInvalidChar((char)c);
			// Example: "1f" gives 1 * 16 + 15 = 31; lower and upper case letters are both
			// accepted.
			v = v * 16 + c;
		}
		return v;
	}
	
	
	public void skipEnforce(int count) throws IOException
	{
		int bytesSkipped = 0;

		// skip may move fewer bytes or none, so a zero result falls back to reading one byte to
		// tell end of stream from a stalled skip.
		while (bytesSkipped < count) {
			long skipped = in.skip(count - bytesSkipped);
			if (skipped != 0) {
				bytesSkipped += skipped;
			} else {
				int c = in.read();
				if (c < 0) {
					throw new EOFException();
				}
				bytesSkipped++;
			}
		}
	}

	public final void skipByte(int expectedByte) throws IOException
	{
		int c = in.read();
		if (c != expectedByte)
			throwException("unexpected data : 0x" + Integer.toHexString(c));
	}
	public final short readShort_LE() throws IOException
	{
		int ch1 = in.read();
		int ch2 = in.read();
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		// Least significant byte comes first: bytes 0x34 then 0x12 give 0x1234.
		return (short)((ch2 << 8) + (ch1 << 0));
	}

	public final int readUnsignedShort_LE() throws IOException
	{
		int ch1 = in.read();
		int ch2 = in.read();
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		return (ch2 << 8) + (ch1 << 0);
	}
	public final int readInt_LE() throws IOException
	{
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
	}
	public final long readLong_LE() throws IOException
	{
		int lo = readInt_LE();
		int hi = readInt_LE();
		// Masking lo stops its sign bit from spreading into the high word.
		return ((long)hi << 32) + ((long)lo & 0xFFFFFFFFL);
	}
	public final float readFloat_LE() throws IOException
	{
		return Float.intBitsToFloat(readInt_LE());
	}
	public final double readDouble_LE() throws IOException
	{
		return Double.longBitsToDouble(readLong_LE());
	}

	public final String readByteString(int len) throws IOException
	{
		sb.setLength(0);
		while (len-- > 0)
		{
			int cc = super.read();
			if (cc < 0)
				throw new EOFException();
			sb.append((char)cc);
		}
		String str = sb.toString();
		sb.setLength(0);
		return str;
	}
	public final byte[] readBytes(int len) throws IOException
	{
		byte[] d = new byte[len];
		super.readFully(d);
		return d;
	}
	public final String readUtf8(int len) throws IOException
	{
		byte[] d = readBytes(len);
		return new String(d, "utf-8");
	}

	public String readMBCS(int len) throws IOException
	{
		byte[] d = readBytes(len);
		return new String(d, "euc-kr");
	}

	public String readUTF (int strLen) throws IOException {
		byte[] d = readBytes(strLen);
		return new String(d, "utf-8");
	}

    private StringBuilder sb = new StringBuilder();
}
