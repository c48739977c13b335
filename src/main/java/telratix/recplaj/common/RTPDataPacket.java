package telratix.recplaj.common;

import java.io.ByteArrayInputStream;

/**
	Representacao do header:
	<pre>
	  0                   1                   2                   3
 	  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5   6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
	+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+ +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	|V=2|P|X|   CSRC  |M|      TYPE     | |            SEQ                |
	+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+ +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	|            		TIMESTAMP                                 	 |
	+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+ +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	|            	SSRC    		  			        				 |
	+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+ +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	|             			            CSRC [0....n]                  |
	+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+ +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	</pre>
*/
public class RTPDataPacket extends RTPPacket {
	int version, padding, extension, csrcCount, marker, payloadType, sequenceNo, timestamp, ssrc;
	int[] csrc; // Demultiplexar

	public RTPDataPacket (byte[] buffer, int length) {
		// hdrlength is the offset where the payload starts, or 0 for an unrecognized version. plen
		// is the whole datagram length including the header.
		hdrlength=parseHeader(buffer, length);
		this.length = (short)(length+RD_HDR_SIZE);
		this.plen=(short)length;
		this.buffer = buffer;
	} 

	private int parseHeader(byte[] b, int len) {
		ByteArrayInputStream bais = new ByteArrayInputStream(b,0,len);
		int _lv = bais.read(); // _lv holds v (version) p (padding) X (extension) and csrcCount 
		// LV: Version (2 bits); Padding(1); extension(1 bit) csrcCOunt (4 bits) . 
		version = _lv >> 6;
		// E.g. a first byte of 0x80 gives version 2 with no padding, extension or CSRCs; a second
		// byte of 0x80 gives marker 1 and payload type 0.
		padding = (_lv & 32) >> 5;
		extension = (_lv & 16) >> 4;
		csrcCount = (_lv & 0x0f); // & 00001111
		int extraWords = _lv & 0x3f; //00111111: the low 6 bits, the extra 4-byte header words for version 0
		_lv = bais.read();
		marker = _lv >> 7;
		payloadType = _lv & 0x7f;

		sequenceNo = ByteReader.readInt(bais,2);
		timestamp = ByteReader.readInt(bais,4);
		ssrc = ByteReader.readInt(bais,4);
		// A version 2 header is 12 bytes plus 4 per CSRC, so 2 CSRCs give 20. Version 0 uses the
		// low 6 bits as a word count, so 3 gives 20.
		if (version == VAT_VERSION)
			return 8 + extraWords * 4;
		else if (version == RTP_VERSION) // RFC1889
			return 12 + csrcCount * 4;
		else // dont recognize version, not even for the header
			return 0; // Returns 0 as header length
	}

	public String toString() {
		return "V="+version+"; P="+padding+"; X="+extension+"; CC="+csrcCount 
		+ " M="+marker+"; PT="+payloadType+"; SEQ="+sequenceNo+"; TS="+timestamp
		+ "; SSRC="+ssrc+"; LEN="+hdrlength;
	}

	/**
		Retorna o índice do tipo no mapa de payloadTypes
	*/
	public int getPayloadTypeIndex() {
		return payloadType;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public int getVersion() {
		return version;
	}

	public int getSSRC() {
		return ssrc;
	}

	/**
	 * Accepts only versions 0 and 2, and only with no CSRC list.
	 */
	public boolean sanePacket() {
		if (version == RTP_VERSION || version == VAT_VERSION) {
			if (csrcCount > 0)
				return false;
			else 
				return true;
		}
		return false;
	}
}
