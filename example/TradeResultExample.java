// The library's short example: sends one trade result record and prints the payment server's reply.
// Run after the build: java -cp target/classes example/TradeResultExample.java mode resultCd svcId mchtTid filler
import com.sysavex.mc01_v0001.TradeResult;

public class TradeResultExample
{
	public static void main(String[] args) throws Exception
	{
		// Needs five arguments in order; fewer throw ArrayIndexOutOfBoundsException.
		String reply = new TradeResult().tradeResult(args[0], args[1], args[2], args[3], args[4]);
		// Trim drops the reply's line end.
		System.out.println(reply.trim());
	}
}
