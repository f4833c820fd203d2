/*
 * Runs one TCP connection to a server address that can change at run time, framing packets with a
 * header of STX, type and total length. connect blocks until setServerAddress supplies an address,
 * then opens the socket, builds the streams and sends an encrypted registration in onConnected.
 * readSinglePacket waits for a first byte, and receivePacket checks the header and passes the body
 * to the subclass's handleResponse. Under addrChangeLock, setServerAddress and disconnect swap the
 * socket and streams, and the reader compares its stream there to tell a replaced connection from
 * a failed one.
 */
package semaphore.stocktrade.sise;

import android.util.Log;

import app.Util;

import com.jaldevex.net.PacketConnection;
import com.jaldevex.net.PacketDecoder;
import com.jaldevex.net.PacketEncoder;
import com.jaldevex.net.PacketOutputStream;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;

import semaphore.stocklib.Crypto;
import semaphore.stocklib.Etc;
import semaphore.stocktrade.TradeApp;

public abstract class SiseConnection extends PacketConnection {

	
	private Object addrChangeLock = new Object();
	protected int agentCode = 1;
	public int agentProtocol = 1;
	
	private Socket socket;
	private PacketOutputStream out;
	private PacketDecoder in;
	private int sizeReceivedBuffer = 16 * 1024;
	private int sizeSendBuffer = 8 * 1024;

	private String phoneId = "";

	private InetSocketAddress serverAddr = null;

	

	
	
	/**
	 * Processing starts here, while the subclass's field initializers have not yet run.
	 */
	protected SiseConnection(String description) {
		super(description);

		super.startProcess();
	}

	public final String getPhoneId() {
		return phoneId;
	}

	public final void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	@Override
	public final boolean isConnected() {
		// Returns true from the moment connect stores the new socket, before the TCP connect
		// finishes, until disconnect clears it.
		return socket != null;
	}

	public final PacketOutputStream getOutputStream() {
		return out;
	}

	
	@Override public void connect() throws InterruptedException,IOException {

		synchronized (connectionChangeLock) {
		Socket newSocket = new Socket();
		
		// 서버 주소가 설정될 때까지 대기
		synchronized (addrChangeLock) {
				while (serverAddr == null) {
					addrChangeLock.wait();
				}
				this.socket = newSocket;			
			}
		newSocket.setReuseAddress(false);

		
		TradeApp.slog("SiseConnection, connect", " server=" + serverAddr.getHostName() + ":" + serverAddr.getPort() + ", local="
				+ newSocket.getLocalAddress().getHostAddress() + ":" + newSocket.getLocalPort());

		// Waits up to 60 seconds for the TCP connection.
		newSocket.connect(serverAddr, 1000 * 60);

		TradeApp.slog("+++SiseConnection, connected!"," server=" + serverAddr.getHostName() + ":" + serverAddr.getPort() + ", local="
				+ newSocket.getLocalAddress().getHostAddress() + ":" + newSocket.getLocalPort());
		newSocket.setTcpNoDelay(true);
		newSocket.setSoLinger(false, 0);
		// Buffer sizes are only raised to the configured minimum, never lowered. The defaults are
		// 16 KB for receive and 8 KB for send.
		if (newSocket.getReceiveBufferSize() < sizeReceivedBuffer) { 
			newSocket.setReceiveBufferSize(sizeReceivedBuffer);
			Log.d("lcw","SiseConnection : connect() setReceiveBufferSize="+sizeReceivedBuffer);
		}
		if (newSocket.getSendBufferSize() < sizeSendBuffer) {
			newSocket.setSendBufferSize(sizeSendBuffer);
			Log.i("lcw","SiseConnection : connect() setSendBufferSize="+sizeSendBuffer);
		}
		newSocket.setSoTimeout(10000);

		// The decoder gets five times the receive size, which is 81920 bytes with the default.
		out = new PacketOutputStream(newSocket.getOutputStream());
		in = new PacketDecoder(newSocket.getInputStream(),sizeReceivedBuffer * 5);

		onConnected();
	}}

	protected void onConnected() throws IOException {
		PacketEncoder enc = new PacketEncoder();
		
		Log.i("lcw","SiseConnection, onConnected");
		synchronized (enc) {
			// connection header: STX, type, total length
			enc.writeInt_LE(SisePacket.packetHeaderSignature);
			enc.writeInt_LE(SisePacket.RegisterUserInfo);
			// The length 396 is the 12-byte header, plus 383 bytes of zero fill and encrypted
			// data, plus one trailing byte holding the encrypted length.
			enc.writeInt_LE(388 + 8);

			Crypto crypto = new Crypto("CRYPTO_KEY_PLACEHOLDER");
			
			// 매 접속시 난수 문자열을 폰아이디 앞에 붙여 암호화하여 보낸다. 
			String rstr = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(Double.doubleToLongBits(Math.random()));
			// The prefix is cut to a random length below its full length, so it can be empty. A
			// space then separates it from phoneId before encryption.
			rstr = rstr.substring(0, new Random().nextInt(rstr.length()));
			byte[] encData = crypto.encrypt((rstr + " " + phoneId).getBytes());
			Log.d("lcw","SiseConnection, rstr="+rstr);

			// The zero fill comes first so encData always ends at the same offset, right before
			// its length byte.
			enc.fill(0, 383 - encData.length);
			enc.write(encData);
			
			enc.write(encData.length);

			enc.writeInto(out);
		}
	}

	@Override public void disconnect() {

		// Closing under addrChangeLock makes the nulled streams visible to readSinglePacket's
		// stream check, which takes the same lock.
		synchronized (addrChangeLock) {
			Log.i("lcw","SiseConnection, disconnection requested=" + (socket == null ? "socket=null" : socket.getLocalPort()));
			Socket _s = socket;
			Util.close(out);
			Util.close(in);
			Util.close(_s);

			socket = null;
			out = null;
			in = null;
		}
	}

	protected final Socket getSocket() {
		return socket;
	}

	@Override protected void writePacket(byte[] data, int offset, int length) throws IOException {
		// With no connection the packet is dropped without error.
		if (out == null)
			return;
		out.write(data, offset, length);
		out.flush();
	}

	public String getServerIP() {
		return serverAddr == null ? "" : serverAddr.getHostName();
	}

	public String getServerIPNumber() {
		return serverAddr == null || serverAddr.getAddress() == null ? "" : serverAddr.getAddress().getHostAddress();
	}

	public String getClientIP() {
		try {
			InetAddress thisIp = InetAddress.getLocalHost();
			return thisIp.getHostAddress();
		} catch (Exception e) {
			Log.e("lcw", "getClientIP", e);
		}
		return "127.0.0.1";
	}

	public String getPublicIPWithoutDot() {
		try {
			String result = Etc.uploadHttpData("http://quote-server.example/mobilestock/PubIPAddress.aspx", null);
			if (result != null && result.length() > 0) {
				String[] results = result.split("\\.");
				if (results != null && results.length > 0) {
					if (results.length < 4) {
						result = "";
						for (int i = 0; i < results.length; i++) {
							result += String.format("%03d", Integer.parseInt(results[i]));
						}
						result = (result + "000000000000").substring(0, 12);
					} else {
						result = String.format("%03d%03d%03d%03d", Integer.parseInt(results[0]), Integer.parseInt(results[1]),
								Integer.parseInt(results[2]), Integer.parseInt(results[3]));
					}
				} else {
					result = "127000000001";
				}
			}
			if (result == null || result.length() <= 0) {
				result = "127000000001";
			}
			return result;
		} catch (Exception e) {
			Log.e("lcw", "getPublicIP", e);
		}
		return "127000000001";
	}

	@Override protected final void readSinglePacket() throws InterruptedException, IOException {

		Socket localSocket = getSocket();
		PacketDecoder localIn = in;
		if (localSocket == null || localIn == null) {
			Log.e("lcw","stream disconnected! socket == null || in == null");
			return;
		}

		try {
			// The 200 ms timeout turns the wait for a first byte into a poll. On each timeout, the
			// loop returns if disconnect or a new connect has replaced the stream.
			localSocket.setSoTimeout(200);
			try {
				// A packet size of 1 limits the probe to one byte, which unread puts back for
				// receivePacket.
				localIn.setPacketSize(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (;;) {
				try {
					localIn.read();
					localIn.unread();
				} catch (InterruptedIOException e) {
					synchronized (addrChangeLock) {
						// 서버에서 데이터를 받기 위한 상태에서 소켓이 다른 소켓으로 변경된 경우
						if (in != localIn) {
							Log.e("Recv", "stream changed!");
							return;
						}
					}
					continue;
				}
				break;
			}
			// Once a byte has arrived, the rest of the packet may take up to 10 seconds.
			localSocket.setSoTimeout(1000 * 10);
			receivePacket(localIn);

			// Skipping whatever handleResponse left unread keeps the next read aligned on a
			// header.
			int remain = localIn.maxAvailable();
			if (remain > 0) {
				localIn.skipEnforce(remain);
			}
		} catch (IOException e) {
			synchronized (addrChangeLock) {
				// 서버에서 데이터를 받기 위한 상태에서 소켓이 다른 소켓으로 변경된 경우
				if (in != localIn) {
					Log.e("Recv", "stream changed! readSinglePacket IOException");
					return;
				}
				throw e;
			}
		}
	}

	protected void receivePacket(PacketDecoder in) throws IOException {
		in.setPacketSize(SisePacket.headerSize);

		int stx = in.readInt_LE();
		if (stx != SisePacket.packetHeaderSignature) {
			throw new IOException("invalid STX: " + Integer.toHexString(stx));
		}
		int type = in.readInt_LE();
		// The length field includes the header, so subtracting headerSize leaves the body size,
		// which becomes the decoder's packet limit.
		int len = in.readInt_LE() - SisePacket.headerSize;

		in.setPacketSize(len);
		handleResponse(type, in);
	}

	protected abstract void handleResponse(int type, PacketDecoder in) throws IOException;

	@Override protected void handleException(int type, Exception e) {
		Log.e("comm", e.getMessage(), e);

	}

	


	protected void writeTradeHeader(int dataLen) throws IOException {
		
		PacketOutputStream localOut = out;
		if (localOut == null) {
			Log.e("lcw","writeTradeHeader : out is null. throw IOException(connection closed)");
			throw new IOException("connection closed");
		}
		synchronized (localOut) {

			localOut.writeInt_LE(SisePacket.packetHeaderSignature); // STX
			localOut.writeInt_LE(SisePacket.TradeAgent2Req); // id
			// The total is 148 + dataLen: the 12-byte header, 128 zero bytes, agentCode and
			// agentProtocol. For example, dataLen 100 gives 248.
			localOut.writeInt_LE(12 + 128 + 4 + 4 + dataLen); // 전체 데이터 크기
			localOut.fill(0, 128);
			localOut.writeInt_LE(agentCode);
			localOut.writeInt_LE(agentProtocol);
			Log.i("lcw","agentCode="+agentCode+", agentProtocol="+agentProtocol);

		}
	}

	protected void writeTradeHeader(String id, String pwd, int dataLen) throws IOException {
		String hashValue = BKDRHash(pwd);	

		
		PacketOutputStream localOut = out;
		if (localOut == null) {
			Log.e("lcw","writeTradeHeader(3) : out is null. throw IOException(connection closed)");
			throw new IOException("connection closed");
		}
		
		synchronized (localOut) {
			localOut.writeInt_LE(SisePacket.packetHeaderSignature); // STX
			localOut.writeInt_LE(SisePacket.TradeAgent3Req); // id
			// The total is 56 + dataLen: the 12-byte header, two ints, the 20-byte hash field, the
			// 12-byte id field and a zero int.
			localOut.writeInt_LE(12 + 4 + 4 + 20 + 12 + 4 + dataLen); // 전체 데이터 크기
			localOut.writeInt_LE(agentCode);
			localOut.writeInt_LE(agentProtocol);
			localOut.writeBytes(hashValue, ' ', 20);
			localOut.writeBytes(id, ' ', 12);
			localOut.writeInt_LE(0);
			Log.i("lcw","agentCode="+agentCode+", agentProtocol="+agentProtocol);
		}
	}


	/**
	 * The phone id is updated either way. An unchanged address is then a no-op, while a new one
	 * drops the current connection and wakes a connect waiting for an address.
	 */
	public synchronized void setServerAddress(String ip, int port, String phoneId) {
		synchronized (addrChangeLock) {
			TradeApp.slog("SiseConnection:setServerAddress=","setServerAddr=" + ip + ":" + port);
			setPhoneId(phoneId);
			InetSocketAddress newAddr = new InetSocketAddress(ip, port);
			if (newAddr.equals(serverAddr))
				return;
			disconnect();
			serverAddr = newAddr;
			addrChangeLock.notifyAll();
		}
	}


	public static String BKDRHash(String str)
	{
	    long seed = 94049;
	    long hash = 0;

	    for (int i=0; i<str.length(); ++i)
	    {
	        // Arithmetic wraps in 64 bits, and Long.toHexString prints the unsigned form, so the
	        // result has at most 16 hex digits. For "ab": 97, then 97 × 94049 + 98 = 9122851,
	        // returned as "8b3423".
	        hash = (hash * seed) + str.charAt(i);
	    }


	    return Long.toHexString(hash);
	}
	
	protected void setReceivedBufferSize(int bufferSize) {
		// Non-positive sizes are ignored, and a new size takes effect at the next connect.
		if (bufferSize <= 0)
			return;

		sizeReceivedBuffer = bufferSize;
		Log.d("lcw","setReceivedBufferSize() sizeReceivedBuffer="+sizeReceivedBuffer);
	}
	
	protected void setSendBufferSize(int bufferSize) {
		if (bufferSize <= 0)
			return;

		sizeSendBuffer = bufferSize;
		Log.d("lcw","setSendBufferSize() sizeSendBuffer="+sizeSendBuffer);
	}

	public void onConnectionRequest() {
	}


}
