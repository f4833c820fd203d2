// Stands in for the sise (real-time quote) server that semaphore.stocktrade.sise.SiseConnection /
// SiseAgent connect to (serverAddr/serverPort launch extras). Speaks the same packet protocol:
// little-endian int header (STX 2, command, total length); login header (command 1, 396 bytes);
// start/stop sise (13/15) answered by SiseInfo packets (51), start/stop hoga (20/21, after-hours
// 23/24) answered by HogaInfoList packets (61), add favourites (36) answered by a general response
// (70). Quotes come from stubs/data/quotes.csv, internal codes from stubs/data/stockcodes.txt.
// Started in-process by the tests and the start.
package stubs;

import com.jaldevex.net.PacketEncoder;
import com.jaldevex.net.PacketInputStream;

import semaphore.stocklib.StockPrice;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SiseServer {
	private static ServerSocket server;
	private static final List<Conn> conns = new CopyOnWriteArrayList<>();
	private static final List<String> received = Collections.synchronizedList(new ArrayList<>());
	private static final Map<String, String[]> quotes = new HashMap<>();   // public code -> csv fields
	private static final Map<Integer, String> pubCodes = new HashMap<>(); // internal -> public code

	private SiseServer() {}

	/** Starts once on an ephemeral 127.0.0.1 port; returns the port. Streams resend every second. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			for (String l : Files.readAllLines(new File("stubs/data/stockcodes.txt").toPath(), StandardCharsets.UTF_8))
				if (!l.startsWith("#") && l.contains(","))
					pubCodes.put(Integer.parseInt(l.split(",")[0].trim()), l.split(",")[1].trim());
			for (String l : Files.readAllLines(new File("stubs/data/quotes.csv").toPath(), StandardCharsets.UTF_8))
				if (!l.startsWith("#") && l.contains(","))
					quotes.put(l.split(",")[0].trim(), l.split(","));
			server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(SiseServer::acceptLoop, "SiseServer");
			t.setDaemon(true);
			t.start();
			Timer timer = new Timer("SiseServerStream", true);
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					for (Conn c : conns)
						c.sendStreams();
				}
			}, 1000, 1000);
		}
		return server.getLocalPort();
	}

	/** What clients sent, one line a packet: "login 396", "13 5930", "20 5930", "36 2 5930,10,71000|660,0,0", ... */
	public static List<String> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	public static void clearReceived() {
		received.clear();
	}

	private static void acceptLoop() {
		ServerSocket ss = server;
		while (!ss.isClosed()) {
			try {
				Conn c = new Conn(ss.accept());
				conns.add(c);
				Thread t = new Thread(c::readLoop, "SiseServerConn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** The exchange's tick size for a price level. */
	static int tick(int p) {
		return StockPrice.getStepValue(p);
	}

	static int floorTick(int p) {
		return p - p % tick(p);
	}

	static int ceilTick(int p) {
		return p % tick(p) == 0 ? p : floorTick(p) + tick(p);
	}

	private static final class Conn {
		final Socket s;
		final OutputStream out;
		final Set<Integer> sise = ConcurrentHashMap.newKeySet();
		final Map<Integer, Boolean> hoga = new ConcurrentHashMap<>(); // code -> after-hours book

		Conn(Socket s) throws IOException {
			this.s = s;
			this.out = s.getOutputStream();
		}

		void readLoop() {
			try (PacketInputStream in = new PacketInputStream(s.getInputStream())) {
				for (;;) {
					if (in.readInt_LE() != 2)
						throw new IOException("bad STX");
					int cmd = in.readInt_LE();
					byte[] body = in.readBytes(in.readInt_LE() - 12);
					handle(cmd, body);
				}
			} catch (IOException e) {
				close();
			}
		}

		void handle(int cmd, byte[] body) throws IOException {
			int code = body.length >= 4 ? (body[0] & 0xff) | (body[1] & 0xff) << 8 | (body[2] & 0xff) << 16 | body[3] << 24 : 0;
			if (cmd == 1) {
				received.add("login " + (body.length + 12)); // the encrypted phone id is not read
				return;
			}
			if (cmd == 36) {
				String list = new String(body, 4, body.length - 4, StandardCharsets.UTF_8);
				received.add("36 " + code + " " + list);
				addFavourites(code, list);
				return;
			}
			received.add(cmd + " " + code);
			switch (cmd) {
			case 13: sise.add(code); send(siseInfo(code)); break;
			case 15: sise.remove(code); break;
			case 20: case 23: hoga.put(code, cmd == 23); send(hogaList(code, cmd == 23)); break;
			case 21: case 24: hoga.remove(code); break;
			default: break;
			}
		}

		void addFavourites(int page, String list) throws IOException {
			int added = 0, bad = 0;
			String msg;
			if (page < 1 || page > 10) {
				msg = "관심그룹 번호 오류: " + page;
			} else {
				for (String e : list.split("\\|")) {
					String[] f = e.split(",");
					try {
						if (f.length != 3)
							throw new NumberFormatException(e);
						for (String n : f)
							Integer.parseInt(n.trim());
						added++;
					} catch (NumberFormatException ex) {
						bad++;
					}
				}
				msg = "관심그룹 " + page + "에 " + added + "종목 추가" + (bad > 0 ? ", 오류 " + bad + "건" : "");
			}
			PacketEncoder enc = header(70, 8 + 128);
			enc.writeInt_LE(36);
			enc.writeInt_LE(page < 1 || page > 10 ? 1 : bad > 0 && added == 0 ? 2 : 0);
			enc.writeFill(cut(msg.getBytes(StandardCharsets.UTF_8), 128), 128);
			send(enc);
		}

		void sendStreams() {
			try {
				for (int code : sise)
					send(siseInfo(code));
				for (Map.Entry<Integer, Boolean> h : hoga.entrySet())
					send(hogaList(h.getKey(), h.getValue()));
			} catch (IOException e) {
				close();
			}
		}

		void send(PacketEncoder enc) throws IOException {
			synchronized (out) {
				enc.writeInto(out);
				out.flush();
			}
		}

		void close() {
			conns.remove(this);
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static byte[] cut(byte[] b, int n) {
		return b.length <= n ? b : java.util.Arrays.copyOf(b, n);
	}

	private static PacketEncoder header(int cmd, int bodyLen) throws IOException {
		PacketEncoder enc = new PacketEncoder();
		enc.writeInt_LE(2);
		enc.writeInt_LE(cmd);
		enc.writeInt_LE(12 + bodyLen);
		return enc;
	}

	/** Quote fields of an internal code, or null when the code is not listed. */
	private static String[] quote(int code) {
		String pub = pubCodes.getOrDefault(code, String.format("%06d", code));
		return quotes.get(pub);
	}

	private static int num(String[] q, int i) {
		return (int) Math.min(Integer.MAX_VALUE, Long.decode(q[i].trim()));
	}

	// quotes.csv columns: code,name,market,prevClose,price,open,high,low,volume,lastVolume,listedShares,limitStep,flags
	private static PacketEncoder siseInfo(int code) throws IOException {
		String[] q = quote(code);
		PacketEncoder enc = header(51, 140);
		enc.writeInt_LE(0);
		enc.writeInt_LE(code);
		if (q == null) { // not a listed stock: all zero, market 99
			enc.fill(0, 4 * 9 + 16 + 4 * 8 + 1 + 1 + 42);
			enc.write(99);
			enc.fill(0, 3);
			return enc;
		}
		int prev = num(q, 3), now = num(q, 4), up = floorTick(prev * 13 / 10), low = ceilTick(prev * 7 / 10);
		int state = now >= up ? 1 : now <= low ? 5 : now > prev ? 2 : now < prev ? 4 : 3;
		enc.writeInt_LE(state);
		enc.writeInt_LE(Math.abs(now - prev));
		enc.writeInt_LE(now);
		enc.writeInt_LE(num(q, 5));
		enc.writeInt_LE(num(q, 6));
		enc.writeInt_LE(num(q, 7));
		enc.writeInt_LE(now);                             // best ask, as in the hoga book
		enc.writeInt_LE(Math.max(now - tick(now - 1), 0)); // best bid
		enc.writeInt_LE(num(q, 8));
		enc.writeBytes(String.valueOf((long) num(q, 8) * now), ' ', 16); // traded value, text
		enc.writeInt_LE(num(q, 10));
		enc.writeInt_LE(now);                             // last trade price
		LocalTime t = LocalTime.now(ZoneId.of("Asia/Seoul"));
		enc.writeInt_LE(t.getHour() * 10000 + t.getMinute() * 100 + t.getSecond()); // HHmmss
		enc.writeInt_LE(0);                               // buy / sell momentum: not kept
		enc.writeInt_LE(0);
		enc.writeInt_LE(num(q, 9));                       // last trade volume
		enc.writeInt_LE(0);                               // market type, market state: regular session
		enc.writeInt_LE(0);
		enc.write(0);
		enc.write(num(q, 11));
		enc.fill(0, 42);
		enc.write(num(q, 2));
		enc.fill(0, 2);
		enc.write(num(q, 12));
		return enc;
	}

	/** Ten ask and ten bid levels from the current price on tick steps, within the day's limits
	 * (after-hours book: also within ±10% of the current price). */
	private static PacketEncoder hogaList(int code, boolean afterHours) throws IOException {
		String[] q = quote(code);
		PacketEncoder enc = header(61, 200);
		enc.writeInt_LE(0);
		enc.writeInt_LE(code);
		if (q == null) {
			enc.fill(0, 192);
			return enc;
		}
		int prev = num(q, 3), now = num(q, 4), upper = floorTick(prev * 13 / 10), lower = ceilTick(prev * 7 / 10);
		int hi = afterHours ? Math.min(upper, floorTick(now * 11 / 10)) : upper;
		int lo = afterHours ? Math.max(lower, ceilTick(now * 9 / 10)) : lower;
		int base = Math.max(1, num(q, 8) / 2000), ask = now, bid = now - tick(now - 1), totalAsk = 0, totalBid = 0;
		for (int i = 0; i < 10; i++) {
			boolean askOk = ask <= hi && ask >= lo, bidOk = bid >= lo && bid <= hi && bid > 0;
			int askVol = askOk ? base * (5 + (code * 31 + i * 17) % 13) / 5 : 0;
			int bidVol = bidOk ? base * (5 + (code * 29 + i * 11 + 7) % 13) / 5 : 0;
			enc.writeInt_LE(askOk ? ask : 0);
			enc.writeInt_LE(bidOk ? bid : 0);
			enc.writeInt_LE(askVol);
			enc.writeInt_LE(bidVol);
			totalAsk += askVol;
			totalBid += bidVol;
			ask += tick(ask);
			bid -= tick(bid - 1);
		}
		enc.writeInt_LE(totalAsk);
		enc.writeInt_LE(totalBid);
		enc.writeInt_LE(afterHours ? 70 : 0); // session: 70 = after-hours single price
		enc.writeInt_LE(0);
		enc.writeInt_LE(upper);
		enc.writeInt_LE(lower);
		enc.write(num(q, 12));
		enc.write(num(q, 11));
		enc.fill(0, 2);
		enc.writeInt_LE(0);
		return enc;
	}
}
