package semaphore.stocklib;

import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import semaphore.stocktrade.sise.SiseConnection;

public class Etc {
	/** Shared instance: SimpleDateFormat is not thread-safe, so use it from the UI thread. */
	public static final DateFormat dateformatYYYYMMDD = new SimpleDateFormat("yyyyMMdd");

	/** HTTP GET of url parsed as XML; null on any failure. */
	public static Document readXmlDoc(String url) {
		try {
			// Network, HTTP status and parse errors all end in null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(request(url, null)));
		} catch (Exception e) {
			return null;
		}
	}

	/** POSTs data, or GETs url when data is null, and returns the response body (UTF-8). */
	public static String uploadHttpData(String url, byte[] data) throws IOException {
		// Decoded as UTF-8 whatever the response's charset.
		return new String(request(url, data), StandardCharsets.UTF_8);
	}

	private static byte[] request(String url, byte[] data) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Without data the connection stays a GET.
			if (data != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(data);
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// An HTTP error status throws IOException here.
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; )
					body.write(buf, 0, n);
			}
			return body.toByteArray();
		} finally {
			// Disconnects on success and on failure alike.
			conn.disconnect();
		}
	}

	/** BKDR string hash in hex, the sise connection's. */
	public static String BKDRHash(String s) {
		return SiseConnection.BKDRHash(s);
	}

	/** Send-mail intent; the cc address is left out when empty. */
	public static Intent createEmailIntent(String to, String cc, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		// A null or empty cc adds no EXTRA_CC.
		if (cc != null && cc.length() > 0)
			intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}
}
