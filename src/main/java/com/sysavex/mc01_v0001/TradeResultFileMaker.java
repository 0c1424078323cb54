/*
 * Reads connection and logging settings from TradeResult.properties on the classpath and keeps an
 * append-mode stream to a daily log file, which the write methods add to. The constructor calls
 * propertiesLoad before makeFile because makeFile opens the path that propertiesLoad builds. Each
 * instance opens its own stream, which close releases, and TradeResult creates one instance per
 * request.
 */
package com.sysavex.mc01_v0001;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

public class TradeResultFileMaker 
{
	private FileInputStream fis;
	private FileOutputStream fos;
	
	private String logLevel    = "";							// log level
	private String serverIp    = "";
	private int    serverPort;

	
	private String propertiesName = "/TradeResult.properties";		// property file
	private String fileDir     = "";							// default dir
	private String fileName    = "";
	
	public TradeResultFileMaker()
	{
		propertiesLoad();
		makeFile();
	}
	
	public String fileMaking(String tmp)
	{
		try
		{
			// Opens tmp in append mode and replaces fos, so later writes go to that file.
			fos = new FileOutputStream(tmp,true);
			return "0000";
		}
		catch(IOException ex)
		{ 
			System.err.println("Acme Paybox Error ==> Can't make the log file");
			return "225";
		}
	}
	
	public String makeFile()
	{	 
		try
		{
			File f = new File(fileDir);
			if(!f.exists())
			{
				// mkdir creates only the last directory level, so if a parent is missing the open
				// below fails and 225 is returned.
				f.mkdir();       
			}
			fos = new FileOutputStream(fileName,true);
			return "0000";
		}
		catch(IOException ex)
		{ 
			writeln("Acme Paybox Error ==> Can't make the log file");
			return "225";
		}
	}
	
	public void propertiesLoad()
	{
		InputStream  is     = null;
		Properties   props  = new Properties();
		
		try
		{
			is = getClass().getResourceAsStream(propertiesName);
			props.load(is);
		}
		catch (Exception e)
		{
			System.err.println("Can't read the properties file. " +"Make sure TradeResult.properties is in the CLASSPATH");
			writeln("Can't read the properties file.");
		}
		fileDir     = props.getProperty("LogFile",""); 
		// No separator is inserted here, so LogFile must end with one, e.g. "logs/" gives
		// "logs/Trade_" followed by year, month and day.
		fileName    = fileDir + makeFileName();  
		logLevel    = "2";
		serverIp    = props.getProperty("SERVER_IP", "172.30.30.54");
		// A non-numeric SERVER_PORT throws NumberFormatException outside the try, so it escapes
		// the constructor.
		serverPort  =  Integer.parseInt(props.getProperty("SERVER_PORT", "7600"));
	}
	
	public String makeFileName()
	{
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH counts from zero, hence the +1.
		String mon  = String.valueOf(c.get(Calendar.MONTH)+1);
		String day  = String.valueOf(c.get(Calendar.DATE));
	
		if( (Integer.parseInt(year) < 10)) year = "0"+year;
		// Month and day are zero-padded to two digits, e.g. month 3 becomes "03".
		if( (Integer.parseInt(mon) < 10 )) mon = "0"+mon;
		if( (Integer.parseInt(day) < 10 )) day = "0"+day;
	
		String path = "Trade_"+year+mon+day+".txt";
			
		return path;
	}

	
	public void write(String tmp)
	{
		try
		{
			// Writes raw bytes with no timestamp or newline, unlike writeln and errorln.
			fos.write(tmp.getBytes());
        }
		catch(Exception ex) { System.err.println("Acme Paybox Error ==> Can't write the log file"); }
	}
	
	public void writeln(String tmp)
	{
		// Lines take the form "HH:MM:SS => message" followed by a newline and are encoded with the
		// platform default charset.
		tmp = dateStr() + " => " + tmp + "\n";
		try
		{
			fos.write(tmp.getBytes());
		} 
		catch(Exception ex) { 
			 ex.printStackTrace();
			System.err.println("Acme Paybox Error ==> Can't write the log file"); }
	}
	   
	public void errorln(String tmp)
	{
	       tmp = dateStr() + "    Error => " + tmp + "\n";
	       try
	       { 
	          fos.write(tmp.getBytes());
	       }
	       catch(Exception ex) { System.err.println("Acme Paybox Error ==> Can't write the log file"); }
	}
	
	public String dateStr()
	{
		Calendar c = Calendar.getInstance();
		String hor = String.valueOf( c.get(Calendar.HOUR_OF_DAY));
		String min = String.valueOf( c.get(Calendar.MINUTE));
		String sec = String.valueOf( c.get(Calendar.SECOND));
		
		// Uses the 24-hour clock with each part zero-padded, e.g. hour 9, minute 5 and second 3
		// become "09:05:03".
		if( Integer.parseInt(min) < 10 ) min = "0"+min;
		if( Integer.parseInt(hor) < 10 ) hor = "0"+hor;
		if( Integer.parseInt(sec) < 10 ) sec = "0"+sec;
		  
		return hor+":"+min+":"+sec;
	}
	
	public void close()
	{
		// Each stream closes in its own try, so a failure on one still lets the other close.
		try
		{
			if(fis != null) fis.close();
		}
		catch(IOException ex){ System.err.println("Acme Paybox Error ==> Can't close the log file"); }
		
		try
		{
			if(fos != null) fos.close();
		}
		catch(IOException ex)	{ System.err.println("Acme Paybox Error ==> Can't close the log file"); }
	}
	public String getFileName()
	{
		return fileName;
	}
	public String getLogLevel()
	{
		return logLevel;
	}
	
	public String getServerIp()
	{
		return serverIp;
	}
	
	public int getServerPort()
	{
		return serverPort;
	}
}
