package com.sysavex.mc01_v0001;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
		fm.close();
		log  = Path.of(fm.getFileName());
		port = fm.getServerPort();
		Files.delete(log);
	}

	@Test
	void sendsPaddedRecordAndReturnsReply() throws Exception
	{
		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress()))
		{
			CompletableFuture<String> received = CompletableFuture.supplyAsync(() ->
			{
				try (Socket s = server.accept())
				{
					String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
					s.getOutputStream().write("OK\n".getBytes(StandardCharsets.UTF_8));
					return line;
				}
				catch (IOException ex)
				{
					throw new UncheckedIOException(ex);
				}
			});

			String reply  = new TradeResult().tradeResult("", "0000", "123", "TID-1", "한글");
			String record = "  " + "0000" + "000000000123" + String.format("%-40s", "TID-1") + "한글" + " ".repeat(18);

			assertEquals(record, received.get(5, TimeUnit.SECONDS));
			assertEquals("OK", reply.trim());
			String text = Files.readString(log);
			assertTrue(text.contains("[SEND]" + record));
			assertTrue(text.contains("[RECV]OK"));
		}
	}

	@Test
	void connectFailReturnsEmptyAndLogs() throws Exception
	{
		assertEquals("", new TradeResult().tradeResult("01", "0000", "123", "TID-1", ""));
		assertTrue(Files.readString(log).contains("Socket Connect fail..."));
	}
}
