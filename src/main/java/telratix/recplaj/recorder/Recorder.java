/*
 * The constructor writes the dump header before starting the RTP and RTCP receive sockets, which
 * then call back into this object for every packet. Both packet callbacks lock this object, so
 * records from the two socket threads never interleave. run only polls a flag until
 * rtpListeningEnded clears it, then prints the optional profile and closes the file.
 */
package telratix.recplaj.recorder;

import telratix.recplaj.common.ByteReader;
import telratix.recplaj.common.CNameChangeListener;
import telratix.recplaj.common.CNameTable;
import telratix.recplaj.common.MilliProfile;
import telratix.recplaj.common.PayloadMap;
import telratix.recplaj.common.PayloadType;
import telratix.recplaj.common.RTCPArrivalListener;
import telratix.recplaj.common.RTCPReceiveSocket;
import telratix.recplaj.common.RTPArrivalListener;
import telratix.recplaj.common.RTPControlPacket;
import telratix.recplaj.common.RTPDataPacket;
import telratix.recplaj.common.RTPDumpHeader;
import telratix.recplaj.common.RTPReceiveSocket;
import telratix.recplaj.common.SocketAndTTL;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Records multicast RTP and RTCP into an RTPDump file. Both socket callbacks write to the same
 * stream one whole record at a time; this thread only waits for the RTP end before closing it.
 */
public class Recorder 
extends Thread
implements RTPArrivalListener,
			RTCPArrivalListener,
			CNameChangeListener

{

	PayloadMap	pmmap;

	DataOutputStream out;

	RTPReceiveSocket rtps;
	RTCPReceiveSocket rtcps;

	SocketAndTTL	sattl;

	MilliProfile milliprof = null;

	long sttime; // start time

	volatile boolean	keepgoing = true;

	// quiet mode
	boolean verbose = false;
	boolean rtcpVerbose = true;

	// whether arrival timestamps are tracked in a MilliProfile
	boolean trackProfile=false;

	/**
	 * Any failure while setting up prints a stack trace and ends the whole JVM with exit status 0.
	 */
	public Recorder(
		String  filterip,
		String 	filename,
		long	duration)
	{
		super();

		try
		{

			URL url = ClassLoader.getSystemClassLoader().getResource("payloadtypes.txt");
			pmmap = new PayloadMap(url);
	
			// create multicast connection
			SocketAndTTL sockttl = new SocketAndTTL(filterip);

			// initialize adjustment value/time
			RTPDumpHeader rth = new RTPDumpHeader(sockttl);

			out = new DataOutputStream(new FileOutputStream(filename));
			long lstart = rth.getMSecs();
			System.err.println("lstart = "+lstart);
			System.err.println(rth.toString());

			// write the header
			rth.writeHeader(out);

			// This start time is shared by both sockets and by any MilliProfile that
			// setTrackProfile creates later.
			sttime = System.currentTimeMillis();

			// The sockets start only after the header is written, so no packet record can land
			// ahead of it in the file.
			rtps = new RTPReceiveSocket(sockttl,sttime,duration);
			rtps.addRTPArrivalListener(this);
			rtps.start();
	
			rtcps = new RTCPReceiveSocket(sockttl,sttime,duration);
			rtcps.addRTCPArrivalListener(this);
			rtcps.addCNameChangeListeners(this);
			if(!rtcpVerbose) rtcps.setQuiet();
			rtcps.start();


		} catch (Exception e)
		{
			System.err.println("Error: "+e);
			e.printStackTrace();
			System.exit(0);
		}

	}

	/**
	 * The profile is created once and registered for CNAME changes; passing false later keeps it
	 * but stops timestamps being added and the profile being printed.
	 */
	public void setTrackProfile(boolean b)
	{
		this.trackProfile=b;
		if(trackProfile&&(milliprof==null))
		{
			milliprof = new MilliProfile(sttime);
			rtcps.addCNameChangeListeners(milliprof);
		}
	}

	public void run()
	{
		// Wakes once a second; keepgoing is volatile, so the RTP socket thread's change to it is
		// seen here.
		while(keepgoing)
		{
			try {
				sleep(1000);
			} catch (InterruptedException ie)
			{
			}
		}

		try
		{
			if(trackProfile)
			{
				milliprof.printSecCVSProfile(System.out);
			}

			// Only the end of the RTP stream leads here; rtcpListeningEnded just logs.
			out.close();
			System.err.println("Recording stopped.");
		} catch (Exception e)
		{

			System.err.println("Error: "+e);
			e.printStackTrace();
		}
	}


// 	stuff from RTPArrivalListener

	public synchronized void rtpDataArrived(RTPDataPacket r)
	{
		try
		{
			// Header and data are written under the same lock that rtcpDataArrived takes, so each
			// record stays contiguous.
			r.writePacketHeader(out);
			r.writePacketData(out);
			if(trackProfile) milliprof.addTimestamp(r.getOffset(),r.getTimestamp(),r.getSSRC(), r.getPayloadTypeIndex());
			if(verbose)
			{
				System.err.println(r);
				PayloadType pt = pmmap.getPayloadType(r.getPayloadTypeIndex());
				System.err.println(pt);
			}
		} catch (Exception e)
		{
			System.err.println("Error writing file: "+e);
			e.printStackTrace();
		}

	}

	public void rtpListeningEnded()
	{
		System.err.println("Time is up. Bowing out...");
		// This is the only place in the code shown that clears keepgoing, so run closes the file
		// within about a second.
		keepgoing=false;
	}

	public void rtpTimeout(long msecs)
	{
		System.err.println("RTP connection timed out.");
	}

//  stuff from RTCPArrivalListener

    public synchronized void rtcpDataArrived(RTPControlPacket rtcp)
    {
        try
        {
            rtcp.writePacketHeader(out);
            rtcp.writePacketData(out);
      		if(verbose)
  				System.err.println(rtcp);
        } catch (Exception e)
        {
            System.err.println("Error writing file: "+e);
            e.printStackTrace();
        }
    }

	public void rtcpListeningEnded()
	{
		System.err.println("Time is up. Waiting for RTP Data stream to close");
	}

	public void rtcpTimeout(long msecs)
	{
		System.err.println("RTCP connection timed out.");
	}

//  stuff from CNameChangeListener

    public void cnameChanged(CNameTable cnames)
    {
		// output all CNames and assignments
		if(verbose)
		{
			System.err.println("====>CNAME assignment update: "+cnames);
		}
    }


//   public recorder functions

	public void endRecording()
	{
		// Stops both sockets; run still closes the file only after rtpListeningEnded has been
		// called.
		this.rtcps.stopListening();
		this.rtps.stopListening();
	}

	public static void main (String[] args)
	{
		try
		{
			int dur = 0;
			String ip = args[0];
			String file = args[1];
			// The optional third argument is in seconds and is turned into milliseconds, so "30"
			// gives 30000; without it, 0 is passed.
			if(args.length>2)
				dur = new Integer(args[2]).intValue()*1000;

			Recorder r = new Recorder(ip,file,dur);

			// main returns right away; the recording continues on this thread and the socket
			// threads.
			r.start();

		} catch (Exception e)
		{
			System.err.println("Error: "+e);
			e.printStackTrace();
		}

	}

		private void write(String s)
		{
			System.out.print(s);
		}

		private static boolean test(String[] args)
		{
			byte[] data = new byte[args.length];
			for(int i=0;i<args.length;i++)
			{
				// byteValue keeps only the low 8 bits, so "300" becomes 44 and "-1" becomes 0xFF.
				data[i]=(new Integer(args[i])).byteValue();
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			// All the bytes are handed to ByteReader.readInt, with the argument count as the
			// length.
			System.out.println(ByteReader.readInt(bais,args.length));

			return true;
		}




}
