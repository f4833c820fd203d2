/*
 * Counterpart of PacketInputStream: writes fixed-width text fields, little-endian numbers, EUC-KR
 * strings and padding, with text fields cut or padded to the exact byte count given.
 */
package com.jaldevex.net;

import android.util.Log;

import app.Main;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PacketOutputStream extends DataOutputStream
{
	public PacketOutputStream(OutputStream out)
	{
		super(out);
	}
	/**
	 * Without zero fill the number is left-aligned and space-padded, e.g. 42 in 5 gives "42   ";
	 * with zero fill it gives "00042". Longer results keep only their first digits characters.
	 */
	public final void writeDigits(int val, int digits, boolean zeroFill) throws IOException
	{
		if( !zeroFill ) {
			writeBytes( String.format("%d", val), ' ', digits);
		}
		else {
			writeBytes( String.format("%0"+digits+"d", val), '0', digits);
		}
	}
	public final void writeDigitsR(int val, int digits) throws IOException
	{

        // Right-aligned with spaces: 42 in 4 digits starts at divisor 1000 and writes two spaces,
        // then 4 and 2.
        int div = 1;
        while (--digits > 0)
            div *= 10;
        for (; div > 0; div /= 10)
        {
            if (div > val)
                write(' '); 
            else
                write(val / div % 10 + '0');
        }
	}
	public final void writeHexaDigits(int val, int digits) throws IOException
	{
		// Takes nibbles from the highest wanted one down, in upper case; e.g. 0x1F in 3 digits
		// gives "01F".
		int shift = (digits - 1) * 4;
		for (; shift >= 0; shift -= 4)
		{
			int ch = (val >>> shift) & 0x0f;
			if (ch >= 10)
				ch = ch + 'A' - 10;
			else
				ch = ch + '0';
			write(ch);
		}
	}
	public final void writeShort_LE(int v) throws IOException
	{
		super.write((v >>> 0) & 0xFF);
		super.write((v >>> 8) & 0xFF);
	}
	public final void writeInt_LE(int v) throws IOException
	{
		super.write((v >>> 0) & 0xFF);
		super.write((v >>> 8) & 0xFF);
		super.write((v >>> 16) & 0xFF);
		super.write((v >>> 24) & 0xFF);
	}
	public final void writeLong_LE(long v) throws IOException
	{
		writeInt_LE((int)v);
		writeInt_LE((int)(v >> 32));
	}
	public final void writeFloat_LE(float v) throws IOException
	{
		writeInt_LE(Float.floatToIntBits(v));
	}
	public final void writeDouble_LE(double v) throws IOException
	{
		writeLong_LE(Double.doubleToLongBits(v));
	}
	public final void writeFill(byte[] data, int len) throws IOException
	{
		if (data == null) {
	        Log.e("lcw", "writeFill : data is null");
		} else if (data.length > len) {
	        Log.e("lcw", "writeFill : data length is wrong! data.length=" + data.length + ", len=" + len);
		}
		Main.debugAssert(data.length <= len);
		super.write(data, 0, data.length);
		for (int pad = len - data.length; --pad >= 0;)
			super.write(0);
	}
	/**
	 * DataOutputStream.writeBytes keeps only the low byte of each char, so only the low byte of
	 * each char and of fillChar reaches the output.
	 */
	public final void writeBytes(String str, char fillChar, int len) throws IOException
	{
		if (str == null) {
	        Log.e("lcw", "writeBytes : str is null");
		}
		if (fillChar > 0xff) {
	        Log.e("lcw", "writeBytes : filler is wrong! filler > 0xFF");
		}
		
		int strLen = str.length();
		Main.debugAssert(fillChar <= 0xff);
		super.writeBytes(strLen > len ? str.substring(0, len) : str); // this is ascii only
		for (int pad = len - strLen; pad > 0; --pad)
		{
			super.write(fillChar);
		}
	}

	public final void writeMBCS(String v, int strLen) throws IOException
	{
		if (v == null) {	
	        Log.e("lcw", "writeMBCS : v is null");
		}
		
		// Byte length, not char count, decides truncation or space padding, since an EUC-KR char
		// may take two bytes.
		byte[] data = v.getBytes("euc-kr");
		if (data.length > strLen)
		{
			super.write(data, 0, strLen);
			Log.d("lcw", "PacketOutputStream, writeMBCS v=" + v );
		}
		else
		{
			super.write(data, 0, data.length);
			for (int pad = strLen - data.length; --pad >= 0;)
			{
				super.write(' ');
			}
		}
	}

	/**
	 * Writes the low byte of data count times; a negative count is rejected before anything is
	 * written.
	 */
	public final void fill(int data, int count) throws IOException {
		if (count < 0)
			throw new NegativeArraySizeException("count < 0");
		while (--count >= 0)
			super.write(data);
	}
}
