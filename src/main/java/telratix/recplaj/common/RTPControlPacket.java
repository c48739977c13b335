package telratix.recplaj.common;

import java.io.ByteArrayInputStream;

/**
	Dados de controle

	<pre>
	  0                   1                   2                   3
 	  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5   6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
	+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+ +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	|V=2|P|   COUNT |      TYPE     | |            WLENGTH            |
	+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+ +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	|            	SSRC OF SENDER  		        				 |
	+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+ +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	|             SENDER REPORT / REPORT BLOCKS / SDES                |
	+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+ +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	</pre>
*/

public class RTPControlPacket extends RTPPacket {
	public final static int RTCP_SR = 200;
	public final static int RTCP_RR = 201;
	public final static int RTCP_SDES = 202;
	public final static int RTCP_BYE = 203;
	public final static int RTCP_APP = 204;

	int version, padding, count, type, wlength, sssrc; //sssrc: SSRC OF SENDER OF CONTROL
	SenderReport sr_hdr = null;
	ReceiverReport[] rr;
	SourceDescription sdes;
	boolean quiet = false;

	public RTPControlPacket(byte[] buffer, int length, boolean quiet) {
		hdrlength=0;
		// length records the datagram length plus 8, the same convention RTPDataPacket uses.
		this.length = (short)(length+RD_HDR_SIZE);
		this.plen=0;
		this.buffer = buffer;
		this.quiet = quiet;
		// In quiet mode nothing is parsed, and getSDES returns null.
		if (!this.quiet)
			parseHeader(buffer, length);
	}

	public RTPControlPacket(byte[] buffer, int length) {
		hdrlength=0;
		this.length = (short)(length+RD_HDR_SIZE);
		this.plen=0;
		this.buffer = buffer;
		parseHeader(buffer, length);
	}

	private void parseHeader(byte[] b, int len) {
		ByteArrayInputStream bais = new ByteArrayInputStream(b,0,len);
		// _lv holds v (version), p (padding) and count
		// LV: Version (2 bits); Padding(1); Count(5). 
		int _lv = bais.read(); 
		// E.g. a first byte of 0x81 gives version 2, padding 0 and count 1.
		version = _lv >> 6;
		padding = (_lv & 32) >> 5;
		count = (_lv & 31);
		type = bais.read();
		wlength = ByteReader.readInt(bais,2);
		sssrc = ByteReader.readInt(bais,4);
		// Only a sender report carries a sender info block, and it must be read before the report
		// blocks so the stream stays aligned.
		if (type == RTCP_SR)
			sr_hdr = new SenderReport(bais);
		// A standalone SDES counts chunks, not report blocks, so it is parsed from its start; other
		// types read count report blocks, then parse an SDES from whatever remains.
		if (type == RTCP_SDES)
			bais.reset();
		else if (count > 0) {
			rr = new ReceiverReport[count];
			for (int i = 0 ; i < count ; i++)
				rr[i] = new ReceiverReport(bais);
		}
		sdes = new SourceDescription(bais);
	}

	public SourceDescription getSDES() {
		return sdes;
	}

	public String toString() {
		if (quiet)
			return "RTCP header not parsed (quiet mode)";
		return "RTCP: "+"PACKET LEN="+length+"; V="+version+"; P="+padding
		+"; C="+count+"; TY="+type+"; WL="+wlength+"; S'SSRC="+sssrc
		+ "; SDES=[ "+sdes+" ]";
	}
}
