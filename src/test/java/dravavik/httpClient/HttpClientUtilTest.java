/*
 * Tests HttpClientUtil against an in-process HTTP server on a loopback port. Each test sets the
 * reply bytes and configures the method, charset and params. It then calls getContentHtml and
 * checks both the returned text and what the server logged in received. The handler logs each
 * request as the method, a space, the Content-Type header, a newline and the body decoded as
 * UTF-8, so a bodiless request without that header logs as "POST null\n".
 */
package dravavik.httpClient;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpClientUtilTest {
	private HttpServer server;
	private HttpClientUtil httpclient;
	/**
	 * The handler reads this array for both the response length and the body, so each test sets it
	 * before calling the client.
	 */
	private byte[] reply;
	private List<String> received = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress when
		// building the URL; backlog 0 asks for the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
					+ "\n" + new String(body, "UTF-8"));
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		httpclient = new HttpClientUtil();
		httpclient.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void stop() {
		httpclient.clear();
		server.stop(0);
	}

	@Test
	public void getDecodesWithCharSetAndJoinsLines() throws Exception {
		// Lines end in CRLF and in LF to show both breaks are dropped, and the GBK bytes check
		// that decoding follows the charset that was set.
		reply = "北京市\r\n天津市\n".getBytes("GBK");
		httpclient.setMethod("get");
		httpclient.setCharSet("GBK");
		assertEquals("北京市天津市", httpclient.getContentHtml());
		// A GET sends no Content-Type, and getFirst returns null for a missing header, which the
		// string concatenation turns into "null".
		assertEquals("GET null\n", received.get(0));
	}

	@Test
	public void postSendsEveryParamAsOneMultipartRequest() throws Exception {
		reply = "ok".getBytes("UTF-8");
		File file = File.createTempFile("upload", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "file content".getBytes("UTF-8"));
		httpclient.setMethod("post");
		httpclient.setCharSet("UTF-8");
		// The shared file name labels the byte-array and stream parts, while the File part keeps
		// its own name, as the asserts below check.
		httpclient.setFileName("shared.bin");
		httpclient.putParam("text", "东城区");
		httpclient.putParam("bytes", "byte content".getBytes("UTF-8"));
		httpclient.putParam("stream", new ByteArrayInputStream("stream content".getBytes("UTF-8")));
		httpclient.putParam("file", file);
		assertEquals("ok", httpclient.getContentHtml());
		assertEquals(1, received.size());
		String request = received.get(0);
		assertTrue(request.startsWith("POST multipart/form-data; boundary="));
		assertTrue(request.contains("name=\"text\"") && request.contains("东城区"));
		assertTrue(request.contains("name=\"bytes\"; filename=\"shared.bin\"") && request.contains("byte content"));
		assertTrue(request.contains("name=\"stream\"; filename=\"shared.bin\"") && request.contains("stream content"));
		assertTrue(request.contains("name=\"file\"; filename=\"" + file.getName() + "\"") && request.contains("file content"));
	}

	@Test
	public void unsupportedParamSendsNothingUntilCleared() throws Exception {
		reply = "ok".getBytes("UTF-8");
		httpclient.setMethod("post");
		httpclient.setCharSet("UTF-8");
		// An Integer param makes getContentHtml return null with no request reaching the server,
		// until clearParam empties the params.
		httpclient.putParam("number", Integer.valueOf(1));
		assertNull(httpclient.getContentHtml());
		assertTrue(received.isEmpty());
		httpclient.clearParam();
		assertEquals("ok", httpclient.getContentHtml());
		assertEquals("POST null\n", received.get(0));
	}
}
