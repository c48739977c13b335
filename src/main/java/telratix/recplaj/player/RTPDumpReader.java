package telratix.recplaj.player;

import telratix.recplaj.common.RTPControlPacket;
import telratix.recplaj.common.RTPDataPacket;
import telratix.recplaj.common.RTPDumpHeader;
import telratix.recplaj.common.RTPDumpHeaderInfo;
import telratix.recplaj.common.RTPPacket;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RTPDumpReader 
extends DataInputStream
{
	
	/**
	 * While true, the resync accepts whatever plen follows a length equal to the most common size.
	 */
	boolean NO_PLEN_CHECK=true; // disables the plen check for packet size, relying on statistical analysis instead
	RTPDumpHeaderInfo headerinfo;
	int byteCount=0;
	int noErrors=0;
	int dropCount=0;
	StringBuffer log = new StringBuffer();
	static int MAXPACKETSIZE=500;
	/**
	 * Holds up to ten distinct packet sizes, with 0 marking a free slot. If nothing has been
	 * recorded yet, slot 0 wins with size 0.
	 */
	short pksizes[] = new short[]{0,0,0,0,0,0,0,0,0,0};
	short pkrecvd[] = new short[]{0,0,0,0,0,0,0,0,0,0};

	/**
	 * Opens the RTPDump file <CODE>fdump</CODE>, parses the headerinfo and prepares for reading the data.
	*/
	public RTPDumpReader(String fdump) throws FileNotFoundException,IOException,EOFException
	{
		super(new BufferedInputStream(new FileInputStream(fdump)));

		// headerinfo
		headerinfo = RTPDumpHeader.readRTPDumpHeader(this);
		byteCount = headerinfo.byteCount;
		System.err.println(headerinfo);
	}

	/** 
	 * Returns the previously parsed headerinfo.
	 */
	public RTPDumpHeaderInfo getRTPDumpHeaderInfo()
	{
		return headerinfo;
	}

	/** 
	 * Reads an RTP packet from the datain stream, returning an RTPPacket object.
	 *
	 * @return RTPPacket object containing the read packet, or null if end of file is reached
	 * @exception   IOException  if an I/O error occurs.
	 * @see telratix.recplaj.common.RTPDataPacket
	 * @see telratix.recplaj.common.RTPControlPacket
	 */

	public RTPPacket readRTPDump() throws IOException
	{
		boolean eof_error=false;
		try
		{

		// create dgram
		short len,plen;
		int offset;
		byte[] data=null;
		
		// put a marker so that we can reset if we find a bogus number
		// there is no problem marking, as the class should be buffered
		// I hope I don't have to check Skip byte number
		mark(2);
		// The mark above lets the resync reset to the start of a bad length and scan forward from
		// there.
		len = readShort(); byteCount+=2;
		// len counts the 8-byte record header (len, plen, offset), so 8 or less leaves no payload.
		// For example, len 172 carries 164 payload bytes.
		if(len<=RTPPacket.RD_HDR_SIZE || len>MAXPACKETSIZE) // this constant is tweaked to the implemented codecs, must depend
										// on the payload type, which is unknown at this stage, unfortunately
										// must revise this!!!
		// this implementation has found some collisions, maybe changing the
		// rule of skipping one-byte at a time...
		{
			noErrors++;
			log.append(" ERROR found at "+byteCount+" (len="+len+")\n");
			short lenplen[] = new short[2];
			int skw = readShortUntilGoodGuessFound(lenplen);
			// skw counts the bytes skipped plus the two shorts read. If the header is found 3
			// bytes past the bad length, skw is 5 and 3 bytes are added here.
			byteCount+=skw-2;
			dropCount+=skw-2;
			log.append("  Good guess found after skipping "+(skw-2)+" bytes\n");
			eof_error=true;
			len=lenplen[0];
			plen=lenplen[1];
		} else
		{
			// Set in both branches, so only an EOF on the very first short counts as a clean end.
			eof_error=true;
			plen = readShort();
		}
		// keep statistics
		recordPacketSize(len);
		// This accounts for the plen short in either branch.
		byteCount+=2;
		offset = readInt(); byteCount+=4; // offset
		data = new byte[len-RTPPacket.RD_HDR_SIZE]; // data len = size - data_header
		int totbt = read(data, 0, data.length);
		if(totbt<0) throw new EOFException(); // the dump ends before the packet bytes
		byteCount+=totbt;
		
		RTPPacket rtp;
		// A plen of 0 marks a control packet in the dump.
		if(plen==0) rtp = new RTPControlPacket(data, totbt);
		else rtp = new RTPDataPacket(data, totbt);

		rtp.setOffset(offset);
		return rtp;
		} catch (EOFException eof)
		{
			// only report an EOF that interrupted a packet already started
			if(eof_error) System.err.println("EOF reached before readRTPDump() completed: "+eof);
			// null is the end-of-stream signal that the callers' loops test for.
			return null;
		}
	}
	
	/** 
	 * Returns the header and statistics.
	 *
	 * @return header and statistics information
	 */

	public String getLog()
	{
		return "Read "+byteCount+" bytes, dropped "+dropCount+" bytes, "+"wrote "+(byteCount-dropCount)+" bytes;\n"
				+"Found "+noErrors+" errors:\n"+log;
	}

	public void appendToLog(String s)
	{
		log.append(s);
	}

	public int getByteCount()
	{
		return byteCount;
	}

	public void addToDropCount(int i)
	{
		dropCount+=i;
	}

	/**
	 * reads short numbers from the file, until a valid packent header is found. Returs nr. of bytes read
	*/
	private int readShortUntilGoodGuessFound(short lenplen[]) throws IOException,EOFException
	{
		int skipbytes=0;
		short len=0;
		short plen=0;
		// get most common packet size
		short common_len=getMostCommonPacketSize();
		// The plen expected for that size, e.g. 164 for 172. It is used only when the plen check
		// is on.
		int plen_cand = common_len-RTPPacket.RD_HDR_SIZE;
		while(true)
		{
			// find a possible length/plength; while no size is recorded (common_len 0), any
			// length in range will do
			while(common_len==0 ? (len<=RTPPacket.RD_HDR_SIZE || len>MAXPACKETSIZE) : len!=common_len)
			{
				reset();
				skipBytes(1);
				mark(4);
				len = readShort();
				skipbytes++;
			}
			plen = readShort();
			
			if(plen!=plen_cand && (!NO_PLEN_CHECK))
			{
				// this is not supported, if there are mixed types of Packets
				// \with different plens, then this means that the algorithm
				// has failed.
				System.err.println("False alarm: mismatching len/plen at "+(skipbytes+byteCount));
				// Clearing len resumes the scan from the byte after this candidate.
				len=0;
			}else break;
		} 

		lenplen[0]=len;
		lenplen[1]=plen;
		skipbytes+=2;

		return skipbytes;
	}

	/* routines for keeping the statistics of the packet sizes, in order to implement the new packet size detection */
	private void recordPacketSize(short len)
	{
		for(int i=0;i<pksizes.length;i++) {
			// Uses the first matching slot or the first free one. Once all ten are taken, new
			// sizes go uncounted.
			if(pksizes[i]==len) { pkrecvd[i]++; return; }
			else if(pksizes[i]==0) { pksizes[i]=len; pkrecvd[i]++; return; }
		}
	}

	private short getMostCommonPacketSize()
	{
		short win=-1;
		short rcvd=-1;
		for(int i=0;i<pkrecvd.length;i++) {
			// The strict > sends ties to the size recorded first.
			if(pkrecvd[i]>rcvd) { win=pksizes[i]; rcvd=pkrecvd[i]; }
		}
		return win;
	}
}
