package semaphore.stocklib;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/** Reads the app's log: an app sees only its own lines in logcat. */
public class LogCollector {
	public LogCollector(Context context) {
	}

	/** The log lines, oldest first; the lines read so far (or none) when logcat cannot run. */
	public ArrayList<String> collect() {
		ArrayList<String> lines = new ArrayList<String>();
		try {
			// -d dumps the buffer and exits, so reading ends at end of stream; -v time puts a
			// timestamp on each line.
			Process p = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String line; (line = r.readLine()) != null; )
					lines.add(line);
			}
		} catch (IOException e) {
		}
		return lines;
	}
}
