/*
 * Sends one fixed-width trade result record over a TCP socket and returns the server's raw reply.
 * tradeResult pads five fields into a record, then calls Connect, setSocket, getSocket and close
 * in that order. Connect must run first because it creates both the log maker fm and the socket sk
 * that the later steps use. Host and port come from the properties that TradeResultFileMaker
 * reads, and each step logs through fm. result_cd is overwritten by every step, so after a full
 * call it holds only the outcome of close.
 */
package com.sysavex.mc01_v0001;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class TradeResult 
{
	private TradeResultFileMaker fm;	
	
	private Socket sk;
	private BufferedWriter bw;
	private OutputStreamWriter osw;
	private InputStream in;
	
	private String result ="";
	
	String mode          = "  ";
	String resultCd      = "    ";
	String svcId         = "            "; 
	String mchtTid       = "                                        ";  
	String filler        = "                        "; 
	
	String result_cd     = "0000";
	String returnMsg;

	
	/**
	 * Sends a fixed-width trade result request and returns the raw reply.
	 */
	public String tradeResult(
							String mode,
							String resultCd,
							String svcId,
							String mchtTid,
							String filler)		
			throws IOException 
	{
		System.out.println("ss "+mchtTid+"d"+svcId);
		// Fields shorter than their width are padded, while longer ones pass through unchanged, so
		// the record is 82 characters (2+4+12+40+24) only when every field fits.
		if( mode.length() != 2 )
		{
			mode = appendSpace(2,mode);	
		}
		if( resultCd.length() != 4 )
		{
			resultCd = appendSpace(4,resultCd);	
		}
		if( svcId.length() != 12 )
		{
			// svcId is right-aligned with leading zeros, e.g. "123" becomes "000000000123".
			svcId = appendZero(12,svcId);	
		}
		if( mchtTid.length() != 40 )
		{
			mchtTid = appendSpace(40,mchtTid);	
		}
		if( filler.length() != 24 )
		{
			filler = appendSpaceKorean(24,filler);	
		}
		System.out.println("ss "+mchtTid);

		String sendData =	mode +
							resultCd +
							svcId +
							mchtTid +
							filler;
		
		Connect();
		// A send failure is only recorded in result_cd and not thrown, so getSocket still runs.
		setSocket( sendData );
		getSocket();
		close();
		
		fm.close();
		
		return result;
	}
	
	public void Connect() throws IOException 
	{	
		try 
		{
			fm = new TradeResultFileMaker();
			
			sk = new Socket (fm.getServerIp(), fm.getServerPort());
			// Reads block for at most 30 seconds; a timeout surfaces in getSocket as an exception,
			// giving an empty result and code 9904.
			sk.setSoTimeout(30000);
	    	result_cd = "0000";		
		}
		catch ( Exception ex)
		{
			System.out.println("connect fail");
			fm.writeln("Socket Connect fail...");
	    	result_cd = "9902";
			fm.close();
			throw new IOException("Socket Connect fail...", ex);
		}
	}
	
	public void setSocket(String tmp) 
	{
		try 
		{
			fm.writeln("[SEND]" + tmp);

			osw = new OutputStreamWriter(sk.getOutputStream());
			bw  = new BufferedWriter(osw);
	        bw.write(tmp);
	        bw.newLine();
	        bw.flush();
			
			result_cd = "0000";
		} 
		catch(IOException ex) 
		{
			result_cd = "9903";
			fm.writeln("Send ERROR Code:" +result_cd);
			ex.printStackTrace();
		}
	}
	
	public void getSocket()
	{
		try 
		{
			in = sk.getInputStream();

            byte[] arr = new byte[400];
            int len = 0, n;
            // Reads stop when the 400-byte buffer is full, the stream ends (read returns -1) or
            // the last byte received is a newline. The newline stays in the reply, which is
            // decoded with the platform default charset.
            while( len < arr.length && (n = in.read(arr, len, arr.length - len)) > 0 )
            {
            	len += n;
            	if( arr[len - 1] == '\n' ) break;
            }
            returnMsg = new String(arr, 0, len);			
			System.out.println("ret --- " + returnMsg);
            result = returnMsg;
			fm.writeln("[RECV]" + returnMsg);
		}
		catch(Exception ex) 
		{
			result_cd = "9904";
			result = "";
			fm.writeln("Recv ERROR Code:" +result_cd);
			ex.printStackTrace();
		}
	}
	
	public void close()
	{
		try 
		{
			// An exception from any close skips the remaining ones and sets result_cd to 9999.
			if(osw != null) {  osw.close(); }
			if(bw != null) {   bw.close();  }
			if(in != null) {   in.close();  }
			if(sk != null) {   sk.close();  }
			result_cd = "0000";
		} 
		catch(Exception ex)
		{
			result_cd = "9999";
		}
	}
	
	private String appendSpace(int size, String w)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(w);
		
		// Pads on the right up to size characters, e.g. size 4 and "12" give "12  ".
		for (int i = 0; i < size - w.length(); i++)
		{
			sb.append(" ");
		}
		return sb.toString();    
	}

	// Pads by encoded byte length so multi-byte characters count in full
	private String appendSpaceKorean(int size, String w)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(w);
		
		for (int i = 0; i < size - w.getBytes().length; i++)
		{
			sb.append(" ");
		}
		return sb.toString();    
	}

	private String appendZero(int size, String w)
	{
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < size - w.length(); i++)
		{
			sb.append("0");
		}
		
		sb.append(w);
		
		return sb.toString();    
	}
}
