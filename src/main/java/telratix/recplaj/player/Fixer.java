/*
 * Copies an RTPDump file from the first argument to the second, dropping data packets that fail
 * sanePacket. The reader's parsed header is written first, then each packet from readRTPDump is
 * written back as header then data; control packets are never checked. The reader's log goes to
 * standard error at the end.
 */
package telratix.recplaj.player;

import telratix.recplaj.common.RTPDataPacket;
import telratix.recplaj.common.RTPDumpHeader;
import telratix.recplaj.common.RTPPacket;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Fixer
{

	public static final void main (String args[])
	{

		try
		{

			RTPDumpReader reader = new RTPDumpReader(args[0]);
			DataOutputStream out = new DataOutputStream( new FileOutputStream(args[1]));
		
			// write the RTPDump header
			RTPDumpHeader.writeHeader(out,reader.getRTPDumpHeaderInfo());

			// read
			RTPPacket rtp = null;
			while( (rtp=reader.readRTPDump()) != null)
			{
				if(!rtp.isRTCP())
				{
					// check packet
					RTPDataPacket rtpd = (RTPDataPacket)rtp;
					if(!rtpd.sanePacket())
					{
						reader.appendToLog(" Dropping dodgy data packet at "+reader.getByteCount()+":\n  "+rtpd+"\n");
						// Keeps the written figure in getLog, read minus dropped, in line with
						// what reaches the output.
						reader.addToDropCount(rtpd.getLength());
						continue;
					}
						
				}
				rtp.writePacketHeader(out);
				rtp.writePacketData(out);

			}
			out.close();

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
