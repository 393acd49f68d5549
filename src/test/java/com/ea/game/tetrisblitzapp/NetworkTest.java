/*
 * Robolectric tests for NARCNetworkCommand and DownloadTask against a local HTTP server. Each test
 * starts the server on a free port. Its handler records every request's method, two headers and
 * body in seen. It serves 1300 patterned bytes at /file, a 404 at /missing and a small JSON body
 * everywhere else. A command runs on its background thread while the test blocks on the result.
 * The test then idles the main looper so the outcome reaches Engine.calls, where each entry
 * carries the listener address 77.
 */
package com.ea.game.tetrisblitzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.ea.blast.Engine;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest
{
	private HttpServer server;
	/**
	 * One entry per request, as "method X-Game X-Level body"; a missing header shows as null.
	 */
	private final List<String> seen = new ArrayList<String>();
	private final byte[] file = new byte[1300];

	@Before
	public void startServer() throws Exception
	{
		for (int i = 0; i < file.length; i++)
		{
			// Gives bytes 0, 7, 14 and so on, wrapping past 127, so a file that is cut short or
			// reordered changes the checksum.
			file[i] = (byte) (i * 7);
		}
		// Port 0 lets the system pick a free port, and url() reads the one it chose.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Synchronized because the handler runs on the server's thread while the test reads
			// seen.
			synchronized (seen)
			{
				seen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " "
						+ exchange.getRequestHeaders().getFirst("X-Level") + " " + body);
			}
			String path = exchange.getRequestURI().getPath();
			byte[] reply = path.equals("/file") ? file : "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
		});
		server.start();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	private String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static NetworkRequestObject request(String type, String url)
	{
		NetworkRequestObject request = new NetworkRequestObject();
		request.setRequestType(type);
		request.setUrl(url);
		request.setAddressOfNetworkListener(77);
		return request;
	}

	private static void run(NetworkRequestObject request) throws Exception
	{
		// execute().get() waits for the background work. Idling the main looper afterwards runs
		// whatever the command posts back, so Engine.calls is complete before the asserts.
		new NARCNetworkCommand(TetrisBlitzAppActivity.staticMe, request).execute().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void requestsReturnTheirBodyAndCode() throws Exception
	{
		Engine.startMain();
		NetworkRequestObject get = request("GET", url("/scores"));
		// Pairs are split on ';' and each pair only at its first ':', which is why X-Level arrives
		// as 12:30:00.
		get.setRequestHeaders("X-Game:tetris;X-Level:12:30:00");
		run(get);
		assertEquals("request 77 200 {\"ok\":true}", Engine.calls.get(Engine.calls.size() - 1));

		NetworkRequestObject post = request("POST", url("/scores"));
		post.setJsonBody("{\"score\":1200}");
		run(post);
		assertEquals("request 77 200 {\"ok\":true}", Engine.calls.get(Engine.calls.size() - 1));
		assertEquals("GET tetris 12:30:00 ", seen.get(0));
		// The GET had an empty body, which leaves a trailing space. The POST sent no headers and
		// carries its JSON body.
		assertEquals("POST null null {\"score\":1200}", seen.get(1));

		run(request("GET", url("/missing")));
		// An error status is reported as code -1, with the reason phrase in place of the body.
		assertEquals("request 77 -1 Not Found", Engine.calls.get(Engine.calls.size() - 1));
	}

	@Test
	public void fileDownloadsAppearUnderTheirNameWithTheirChecksum() throws Exception
	{
		Engine.startMain();
		File folder = Files.createTempDirectory("narc").toFile();
		NetworkRequestObject download = request("GET", url("/file"));
		download.setDownloadPath(folder.getPath(), "level.bin");
		download.setUniqueAdditionalInfo("id:9");
		run(download);

		byte[] saved = Files.readAllBytes(new File(folder, "level.bin").toPath());
		assertEquals(file.length, saved.length);
		// Once the download completes, no file remains under the name with a trailing underscore.
		assertFalse(new File(folder, "level.bin_").exists());
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(file))
		{
			md5.append(String.format("%02x", b));
		}
		// The final report joins the additional info and the lowercase hex MD5 of the bytes with
		// ';'.
		assertEquals("file 77 200 1300 id:9;MD5Checksum:" + md5, Engine.calls.get(Engine.calls.size() - 1));
		// Progress is reported as a running byte count, reaching 512 on the way and 1300 at the
		// end.
		assertTrue(Engine.calls.contains("progress 512"));
		assertTrue(Engine.calls.contains("progress 1300"));
	}

	@Test
	public void plainDownloadSavesTheBodyOrGivesNull() throws Exception
	{
		// DownloadTask returns the body as a string and also saves it as 1.zip in the public
		// Downloads folder.
		assertEquals("{\"ok\":true}", new DownloadTask().execute(url("/data")).get());
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "1.zip");
		assertEquals("{\"ok\":true}", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1));

		server.stop(0);
		// With the server gone, the task's result is null rather than a failure from get().
		assertNull(new DownloadTask().execute(url("/data")).get());
	}
}
