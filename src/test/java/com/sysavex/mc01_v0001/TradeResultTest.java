/*
 * Tests TradeResult against an in-process socket peer on the port that TradeResultFileMaker
 * reports, checking the returned reply and the log file. Each test starts with that log deleted.
 * The peer helper accepts one connection on another thread, captures the record line and replies
 * on cue while the test calls tradeResult. Cases cover a split reply, a silent server and no
 * server.
 */
package com.sysavex.mc01_v0001;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TradeResultTest
{
	private Path log;
	private int port;

	@BeforeEach
	void clearLog() throws IOException
	{
		TradeResultFileMaker fm = new TradeResultFileMaker();
		// Constructed and closed only to learn the log path and port; deleting the file afterwards
		// leaves each test a fresh log.
		fm.close();
		log  = Path.of(fm.getFileName());
		port = fm.getServerPort();
		Files.delete(log);
	}

	// Answers one connection: reads its line and writes the reply in the given segments, or, with none, holds it open until the client closes
	private CompletableFuture<String> peer(ServerSocket server, String... segments)
	{
		return CompletableFuture.supplyAsync(() ->
		{
			try (Socket s = server.accept())
			{
				String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
				for (String segment : segments)
				{
					s.getOutputStream().write(segment.getBytes(StandardCharsets.UTF_8));
					s.getOutputStream().flush();
					Thread.sleep(200);
				}
				if (segments.length == 0)
				{
					// Blocks until the client closes, so the peer never hangs up first and the
					// client meets silence rather than end of stream.
					s.getInputStream().read();
				}
				return line;
			}
			catch (IOException | InterruptedException ex)
			{
				throw new RuntimeException(ex);
			}
		});
	}

	@Test
	void sendsPaddedRecordAndReturnsReply() throws Exception
	{
		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress()))
		{
			// Two writes 200 ms apart check that the reply is gathered up to the newline, not
			// taken from the first read.
			CompletableFuture<String> received = peer(server, "O", "K\n");

			String reply  = new TradeResult().tradeResult("", "0000", "123", "TID-1", "한글");
			// Expected layout: mode padded to 2, svcId zero-filled to 12 digits, mchtTid
			// left-justified in 40 characters, then the filler with trailing spaces.
			String record = "  " + "0000" + "000000000123" + String.format("%-40s", "TID-1") + "한글" + " ".repeat(18);

			assertEquals(record, received.get(5, TimeUnit.SECONDS));
			assertEquals("OK\n", reply);
			String text = Files.readString(log);
			assertTrue(text.contains("[SEND]" + record));
			assertTrue(text.contains("[RECV]OK"));
		}
	}

	@Test
	void silentServerTimesOutWithoutLastReply() throws Exception
	{
		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress()))
		{
			TradeResult tr = new TradeResult();
			peer(server, "OK\n");
			// An answered first call shows that the empty result below comes from the silent
			// second exchange.
			assertEquals("OK\n", tr.tradeResult("01", "0000", "123", "TID-1", ""));
			peer(server);
			assertEquals("", assertTimeoutPreemptively(Duration.ofSeconds(40), () -> tr.tradeResult("01", "0000", "123", "TID-1", "")));
			assertTrue(Files.readString(log).contains("Recv ERROR Code:9904"));
		}
	}

	@Test
	void connectFailThrowsAndLogs() throws Exception
	{
		// Nothing listens on the port here, so the connect itself fails.
		assertThrows(IOException.class, () -> new TradeResult().tradeResult("01", "0000", "123", "TID-1", ""));
		assertTrue(Files.readString(log).contains("Socket Connect fail..."));
	}
}
