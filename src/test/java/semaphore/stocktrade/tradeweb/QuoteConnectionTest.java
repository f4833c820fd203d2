/*
 * Runs the quote agent against the local quote stub: subscribing to a stock, dropping the socket
 * once the screens stop and reopening it on return, and delivering prices without an order book
 * handler. The last test feeds PacketDecoder fixed byte streams to check it never reads past the
 * set packet size.
 */
package semaphore.stocktrade.tradeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaldevex.net.PacketDecoder;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.sise.SiseAgent;
import start.Start;
import stubs.SiseServer;

@RunWith(RobolectricTestRunner.class)
public class QuoteConnectionTest {
	private static void quotes(SiseAgent sise) throws InterruptedException {
		Handler h = new Handler(Looper.getMainLooper());
		// The same main-looper handler takes both price and order book messages.
		sise.startSiseHogaReceive("005930", h, h);
		// Polls up to 40 times 50 ms until connected, the stub has logged the subscription for
		// 5930 and a price has arrived.
		for (int i = 0; i < 40 && !(sise.isConnected() && SiseServer.received().contains("13 5930") && SiseAgent.getCurrentPrice() > 0); i++)
			Start.settle(50);
	}

	@Test
	public void theQuoteConnectionClosesAfterTheScreensStopAndComesBack() throws Exception {
		ActivityController<LoginForm> login = Support.login(Start.launchIntent());
		SiseAgent sise = SiseAgent.getInstance();
		assertEquals("127.0.0.1", sise.getServerIPNumber());
		quotes(sise);
		assertTrue(sise.isConnected());
		assertEquals(71500, SiseAgent.getCurrentPrice());
		// The order book's tenth level carries the same price as the current price.
		assertEquals(71500, SiseAgent.getLastHogaPacket().getHogaList()[9].getPrice());
		assertTrue(SiseServer.received().contains("13 5930"));

		// Shortens the delay before a stopped app drops the socket, so the 500 ms wait covers it.
		TradeApp.socketDisconnectionDelay = 200;
		login.pause().stop();
		Start.settle(500);
		assertFalse(sise.isConnected());

		login.restart();
		SiseServer.clearReceived();
		quotes(sise);
		assertTrue(sise.isConnected());
		// The first line the stub sees after reconnecting is the login, ahead of the subscription.
		assertEquals("login 396", SiseServer.received().get(0));
	}

	@Test
	public void pricesReachAPriceHandlerWithoutAnOrderBookHandler() throws Exception {
		Support.login(Start.launchIntent());
		final List<Integer> got = new ArrayList<Integer>();
		SiseAgent.getInstance().startSiseHogaReceive("000660", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got.add(m.what);
			}
		}, null);
		for (int i = 0; i < 40 && Collections.frequency(got, SiseAgent.MSG_SISE_DATA) < 2; i++)
			Start.settle(50);
		assertEquals(175500, SiseAgent.getCurrentPrice());
		assertTrue(Collections.frequency(got, SiseAgent.MSG_SISE_DATA) >= 2);
		assertTrue(SiseAgent.getInstance().isConnected());
	}

	@Test
	public void theDecoderKeepsToThePacketLimit() throws Exception {
		PacketDecoder in = new PacketDecoder(new ByteArrayInputStream(new byte[] { 0, 1, 2, 3 }), 8);
		// Size 2 allows two reads; the third must throw EOFException rather than return the next
		// byte.
		in.setPacketSize(2);
		in.read();
		in.read();
		try {
			fail("read past the packet: " + in.read());
		} catch (EOFException e) {
		}
		// a packet whose tail arrives later is skipped up to its limit, not past what has arrived
		in = new PacketDecoder(new ByteArrayInputStream(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 }) {
			public synchronized int read(byte[] b, int off, int len) {
				// Gives at most 4 bytes per call, so a 6-byte packet arrives in two parts.
				return super.read(b, off, Math.min(len, 4));
			}
		}, 8);
		in.setPacketSize(6);
		in.read();
		// After one byte, skipping 5 ends exactly at the 6-byte limit, so the next packet starts
		// at byte 6.
		in.skipEnforce(5);
		in.setPacketSize(2);
		assertEquals(6, in.read());
	}
}
