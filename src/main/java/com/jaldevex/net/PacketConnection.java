/*
 * Runs a message link on two daemon threads: a receive pump that waits until connected and then
 * repeatedly calls readSinglePacket, and a send pump that drains a FIFO queue filled by
 * postPacket. The send pump connects on demand under connectionChangeLock, encodes each packet
 * into one reused PacketBuffer and hands the bytes to writePacket; a successful connect wakes the
 * receive pump through the same lock. Subclasses supply connect, disconnect, isConnected, the I/O
 * methods and handleException, and must call startProcess once after construction, since the
 * constructor only creates the threads. close stops both loops, and once closed postPacket throws.
 */
package com.jaldevex.net;

import android.util.Log;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;

public abstract class PacketConnection {
	
	public static final int CONNECTING = 0;
	public static final int RECEIVING = 1;
	public static final int SENDING = 2;
	
	public static class PacketBuffer extends PacketEncoder {
		public byte[] getBuffer() {
			return super.getBuffer_unsafe();
		}
	}

	private Thread recvThread, sendThread;
	private ArrayList<AbstractPacket> requestQ;
	private PacketBuffer buff;
	private static AbstractPacket emptyPacket = AbstractPacket.createBinaryPacket(new byte[0]);

	public final Object connectionChangeLock = new Object();

	protected PacketConnection (String name) {
		Log.i("lcw", "***PacketConnection");
		this.requestQ = new ArrayList<AbstractPacket>();
		this.buff = new PacketBuffer();
		recvThread = new Pump(name, true);
		sendThread = new Pump(name, false);
	}

	protected void startProcess () {
		recvThread.start();
		sendThread.start();
		Log.e("lcw", "***startProcess");
	}

	public final boolean isClosed () {
		return recvThread == null;
	}

	public void close () {
		if (recvThread != null) {
			recvThread.interrupt();
			sendThread.interrupt();
			requestQ.clear();
			doDisconnect();
			recvThread.interrupt();
			sendThread.interrupt();
			// Nulling recvThread is what makes isClosed true, so both pump loops stop at their
			// next check.
			sendThread = null;
			recvThread = null;
		}
	}

	private void ensureNotClosed () {
		if (isClosed())
			throw new IllegalStateException("네트웍 접속이 종료되었습니다.");
	}

	
	/**
	 * Connects only when not already connected. On failure it waits on the lock for whatever is
	 * left of 15 seconds, which releases the lock meanwhile; e.g. a connect failing after 4000 ms
	 * waits 11000 ms. Unless closed it then disconnects and reports CONNECTING, and returns false
	 * so the send pump retries with the packet still queued.
	 */
	private boolean makeConnection () {
		synchronized (connectionChangeLock) {
			ensureNotClosed();
			if (!isConnected()) {
				long startTime = System.currentTimeMillis();
				try {
					connect();
					connectionChangeLock.notifyAll();
				}
				catch (Exception e) {
					Log.e("lcw", "makeConnection ex=" + e.toString());
					long elapsedTime = System.currentTimeMillis() - startTime;
					Log.e("lcw", "ZZZZ " + elapsedTime);
					// wait out the rest of the 15 second retry interval
					if (elapsedTime < 15000) {
						try {
							connectionChangeLock.wait(15000 - elapsedTime);
						}
						catch (Exception ex2) { }
					}
					if (!isClosed()) {
						disconnect();
						handleException(CONNECTING, e);
					}
					return false;
				}
			}
			return true;
		}
	}

	protected void removePendingRequests () {
		requestQ.clear();
	}

	private void doDisconnect () {
		requestQ.clear();
		disconnect();
	}

	public abstract void connect () throws InterruptedException, IOException;
	public abstract void disconnect ();
	
	public abstract boolean isConnected ();
	
	private void pumpIn () {
		while (!isClosed()) {
			try {
				synchronized (connectionChangeLock) {
					
					if( !isConnected() )
					{	
						connectionChangeLock.wait();
					}
				}
				
				readSinglePacket();
			} 
			catch (InterruptedException e) {
				break;
			}
			catch (Exception e) {
				e.printStackTrace();

				if( !isClosed() ) {
					doDisconnect();
					handleException(RECEIVING, e);
				}
				else
					break;
			}
		}
	}

	private void pumpOut () {
		while (!isClosed()) {
			try {
				synchronized (requestQ) {
					while (requestQ.size() == 0)
						requestQ.wait();
				}
				AbstractPacket firstPacket;
				synchronized (connectionChangeLock) {
					if (!makeConnection())
						continue;
					synchronized (requestQ) {
						// Rechecked after connecting because close or removePendingRequests may
						// have emptied the queue meanwhile.
						if (requestQ.size() == 0)
							continue;
						firstPacket = requestQ.remove(0);
					}
				}
				// buff is touched only by this send thread, so resetting and reusing it per packet
				// needs no lock.
				buff.reset();
				if (firstPacket.writeInto(buff)) {
					if (buff.size() > 0) {
						writePacket(buff.getBuffer(), 0, buff.size());
					}
				}

			}
			catch (InterruptedException e) {
				break;
			}
			catch (SocketException e) {
				// 소켓 연결이 끊긴 경우: 예외 보고 없이 연결만 정리한다.
				doDisconnect();
			}
			catch (Exception e) {
				if( !isClosed() ) {
					doDisconnect();
					handleException(SENDING, e);
				}
				else
					break;
			}
		}
	}

	protected abstract void writePacket (byte[] data, int ofs, int len) throws IOException;
	protected abstract void readSinglePacket () throws InterruptedException, IOException;
	protected abstract void handleException (int where, Exception e);

	public void postPacket (AbstractPacket packet) {
		ensureNotClosed();
		synchronized (requestQ) {
			requestQ.add(packet);
			// Only the empty-to-one transition notifies, since the send pump waits only while the
			// queue is empty.
			if (requestQ.size() == 1)
				requestQ.notifyAll();
		}
	}

	private class Pump extends Thread {
		boolean pumpIn;

		Pump (String name, boolean pumpIn) {
			super(name + (pumpIn ? "RECV" : "SEND"));
			this.pumpIn = pumpIn;
			super.setDaemon(true);
		}

		public void run () {
			if (pumpIn)
				pumpIn();
			else
				pumpOut();
		}
	}

}
