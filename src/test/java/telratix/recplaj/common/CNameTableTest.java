/*
 * Checks how CNameTable follows RTCP source descriptions, and how RTPControlPacket finds the SDES
 * inside a compound packet built by Dumps.
 */
package telratix.recplaj.common;

import org.junit.Test;
import telratix.recplaj.Dumps;

import static org.junit.Assert.*;

public class CNameTableTest {

	static RTPControlPacket packet(byte[] b) {
		return new RTPControlPacket(b, b.length);
	}

	@Test
	public void updateAddsRenamesFollowsNewSsrcAndStopsWhenFull() {
		// With a capacity of 2, eve@e and then fay@f fill the table, so gus@g at the end is
		// refused.
		CNameTable t = new CNameTable(2);
		t.update(packet(Dumps.rtcp(5, "eve@e", "Eve")));
		assertTrue(t.cnameChanged && t.nameChanged);
		assertEquals("eve@e", t.getCName(5));

		t.update(packet(Dumps.rtcp(5, "eve@e", "Eve")));
		assertFalse(t.cnameChanged || t.nameChanged);
		t.update(packet(Dumps.rtcp(5, "eve@e", "Eva")));
		assertTrue(!t.cnameChanged && t.nameChanged);
		assertEquals("Eva", t.getLastNameChange());

		// The same CNAME arrives under a new SSRC, so the entry moves to 6 and SSRC 5 no longer
		// resolves.
		t.update(packet(Dumps.rtcp(6, "eve@e", null)));
		assertEquals(6, t.getSSSRC("eve@e"));
		assertNull(t.getCName(5));

		// A bare receiver report with no SDES must leave both change flags cleared.
		byte[] rrOnly = new byte[8];
		rrOnly[0] = (byte) 0x80;
		rrOnly[1] = (byte) RTPControlPacket.RTCP_RR;
		t.update(packet(rrOnly));
		assertFalse(t.cnameChanged || t.nameChanged);

		t.update(packet(Dumps.rtcp(7, "fay@f", "Fay")));
		t.update(packet(Dumps.rtcp(8, "gus@g", "Gus")));
		assertFalse(t.cnameChanged);
		assertNull(t.getCName(8));
		assertEquals(-1, t.getSSSRC("gus@g"));
	}

	@Test
	public void senderReportWithBlockIsSkippedToItsSdes() {
		byte[] sdes = Dumps.sdes(11, "hal@h", "Hal");
		// A length field of 12 means 13 words (8 header, 20 sender info and 24 for one block, 52
		// bytes), so the SDES starts at 52. The 0xCA filler forces a skip by length.
		byte[] b = new byte[8 + 20 + 24 + sdes.length];
		b[0] = (byte) 0x81;
		b[1] = (byte) RTPControlPacket.RTCP_SR;
		b[3] = 12;
		b[7] = 11;
		for (int i = 8; i < 52; i++)
			b[i] = (byte) 0xCA;
		System.arraycopy(sdes, 0, b, 52, sdes.length);
		SourceDescription sd = packet(b).getSDES();
		assertEquals(11, sd.sssrc);
		assertEquals("hal@h", sd.getSDESItem(SourceDescription.CNAME));
		assertEquals("Hal", sd.getSDESItem(SourceDescription.NAME));
		assertNull(sd.getSDESItem(SourceDescription.EMAIL));
	}
}
