package telratix.recplaj;

import telratix.recplaj.common.RTPControlPacket;
import telratix.recplaj.common.RTPDataPacket;
import telratix.recplaj.common.RTPDumpHeader;
import telratix.recplaj.common.RTPPacket;
import telratix.recplaj.common.SocketAndTTL;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper: builds RTP and RTCP datagrams and writes RTPDump files through the project's own
 * packet and header classes.
 */
public class Dumps {

	/** A version 2 PCMU data packet with a 160-byte payload. */
	public static byte[] rtp(int ssrc, int seq, int ts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		try {
			d.writeByte(0x80);
			d.writeByte(0);
			d.writeShort(seq);
			d.writeInt(ts);
			d.writeInt(ssrc);
			d.write(new byte[160]);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return b.toByteArray();
	}

	/** An SDES packet with one chunk: CNAME, then NAME unless it is null. */
	public static byte[] sdes(int ssrc, String cname, String name) {
		ByteArrayOutputStream items = new ByteArrayOutputStream();
		items.write(1);
		items.write(cname.length());
		items.write(cname.getBytes(), 0, cname.length());
		if (name != null) {
			items.write(2);
			items.write(name.length());
			items.write(name.getBytes(), 0, name.length());
		}
		do
			items.write(0);
		while (items.size() % 4 != 0);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		try {
			d.writeByte(0x81);
			d.writeByte(RTPControlPacket.RTCP_SDES);
			d.writeShort(items.size() / 4 + 1);
			d.writeInt(ssrc);
			items.writeTo(d);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return b.toByteArray();
	}

	/** A compound RTCP packet: an empty receiver report followed by an SDES. */
	public static byte[] rtcp(int ssrc, String cname, String name) {
		byte[] s = sdes(ssrc, cname, name);
		byte[] r = new byte[8 + s.length];
		r[0] = (byte) 0x80;
		r[1] = (byte) RTPControlPacket.RTCP_RR;
		r[3] = 1;
		r[4] = (byte) (ssrc >> 24); r[5] = (byte) (ssrc >> 16); r[6] = (byte) (ssrc >> 8); r[7] = (byte) ssrc;
		System.arraycopy(s, 0, r, 8, s.length);
		return r;
	}

	/** Opens a dump and writes its header for 224.2.0.1/5004. */
	public static DataOutputStream open(File f) throws Exception {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		new RTPDumpHeader(new SocketAndTTL("224.2.0.1/5004")).writeHeader(out);
		return out;
	}

	/** Writes one record, as control (plen 0) or data, with its offset in ms. */
	public static void record(DataOutputStream out, byte[] b, boolean control, int offset) throws IOException {
		RTPPacket p = control ? (RTPPacket) new RTPControlPacket(b, b.length) : new RTPDataPacket(b, b.length);
		p.setOffset(offset);
		p.writePacketHeader(out);
		p.writePacketData(out);
	}
}
