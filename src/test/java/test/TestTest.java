/*
 * Runs Test.main against a loopback server that serves a stored page, captures everything it
 * prints, and keeps only the lines starting with hashtable.put. Those five lines must match
 * exactly and in this order.
 */
package test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public class TestTest {
	@org.junit.Test
	public void printsEveryRowOfThePageAsHashtablePut() throws Exception {
		// The path is relative to the working directory, so the test has to run from the project
		// root.
		byte[] page = Files.readAllBytes(Paths.get("stubs/xzqhdm.htm"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, page.length);
			OutputStream out = exchange.getResponseBody();
			out.write(page);
			out.close();
		});
		server.start();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// The capture stream encodes as UTF-8 so that decoding with the same charset below
			// gives back the Chinese names.
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			Test.main(new String[] { "http://127.0.0.1:" + server.getAddress().getPort() + "/xzqhdm.htm" });
		} finally {
			// Restoring stdout and stopping the server in finally means a failing main does not
			// leave output redirected.
			System.setOut(stdout);
			server.stop(0);
		}
		List<String> puts = new ArrayList<String>();
		for (String line : printed.toString("UTF-8").split("\n")) {
			if (line.startsWith("hashtable.put")) {
				// Trimming removes any indentation and the carriage return left behind when CRLF
				// output is split on LF.
				puts.add(line.trim());
			}
		}
		assertEquals(Arrays.asList("hashtable.put(\"110000\", \"北京市\");", "hashtable.put(\"110100\", \"市辖区\");",
				"hashtable.put(\"110101\", \"东城区\");", "hashtable.put(\"120000\", \"天津市\");",
				"hashtable.put(\"130000\", \"河北省\");"), puts);
	}
}
