/*
 * Reads an RTPDump file and builds an arrival profile of its data packets, then prints it to
 * standard output. Control packets update a CNAME table, and the profile is told whenever the
 * table reports a change. Each data packet adds its offset, RTP timestamp, SSRC and payload type
 * index.
 */
package telratix.recplaj.player;

import telratix.recplaj.common.CNameTable;
import telratix.recplaj.common.MilliProfile;
import telratix.recplaj.common.RTPControlPacket;
import telratix.recplaj.common.RTPDataPacket;
import telratix.recplaj.common.RTPPacket;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Profiler
{


	public static final void main ( String args[])
	{

	
		CNameTable cnames = new CNameTable(10);

		try
		{
			long sttime = System.currentTimeMillis();
			// The profile is anchored to the wall-clock time when the run starts, not to a time
			// taken from the dump.
			MilliProfile prof = new MilliProfile(sttime);

			RTPDumpReader reader = new RTPDumpReader(args[0]);

			RTPPacket rtp = null;
			while( (rtp=reader.readRTPDump()) != null)
			{
				if(rtp.isRTCP())
				{
					cnames.update((RTPControlPacket)rtp);
					// update sets these flags, so the profile is told only when a CNAME or name
					// actually changed.
					if(cnames.cnameChanged || cnames.nameChanged)
					{
						prof.cnameChanged(cnames);
					}
					
				} else
				{
					// store data timestamp and arrival time
					RTPDataPacket rtpd = (RTPDataPacket)rtp;
					prof.addTimestamp(rtpd.getOffset(), rtpd.getTimestamp(), rtpd.getSSRC(), rtpd.getPayloadTypeIndex());
				}
				
			}

			prof.printSecCVSProfile(System.out);

			System.err.println(reader.getLog());

		} catch (FileNotFoundException fnf)
		{ // Problem reading file
			System.err.println("File not found: "+args[0]+" "+fnf);
		} catch (IOException ioe)
		{
			System.err.println("IO Error: "+ioe);
		}

	}
}
