package semaphore.stocktrade.tradeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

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
		sise.startSiseHogaReceive("005930", h, h);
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
		assertEquals(71500, SiseAgent.getLastHogaPacket().getHogaList()[9].getPrice());
		assertTrue(SiseServer.received().contains("13 5930"));

		TradeApp.socketDisconnectionDelay = 200;
		login.pause().stop();
		Start.settle(500);
		assertFalse(sise.isConnected());

		login.restart();
		SiseServer.clearReceived();
		quotes(sise);
		assertTrue(sise.isConnected());
		assertEquals("login 396", SiseServer.received().get(0));
	}
}
