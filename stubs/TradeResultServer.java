// Stand-in for the payment server that TradeResult sends its records to; not the real service.
// It takes connections one after another, prints the one line each sends and writes that same record back.
// It checks, stores and decides nothing. Start: java stubs/TradeResultServer.java [port]
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TradeResultServer
{
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7600;
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress()))
		{
			System.out.println("payment server stand-in on 127.0.0.1:" + port);
			while (true)
			{
				try (Socket sk = server.accept())
				{
					String line = new BufferedReader(new InputStreamReader(sk.getInputStream())).readLine();
					System.out.println("[" + line + "]");
					sk.getOutputStream().write((line + "\n").getBytes());
				}
			}
		}
	}
}
