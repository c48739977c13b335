/*
 * Drives MilliProfile with RTP arrivals and CNAME table updates, then reads back per-second
 * activity rows and the column headings it takes from SDES items.
 */
package telratix.recplaj.common;

import org.junit.Test;
import telratix.recplaj.Dumps;

import static org.junit.Assert.*;

public class MilliProfileTest {

	/**
	 * Sends one packet every 20 ms in [from, to), with RTP timestamps at 8 per ms.
	 */
	static void talk(MilliProfile p, int ssrc, int from, int to) {
		for (int t = from; t < to; t += 20)
			p.addTimestamp(t, t * 8, ssrc, 0);
	}

	static void name(MilliProfile p, CNameTable table, int ssrc, String cname, String name) {
		byte[] b = Dumps.rtcp(ssrc, cname, name);
		table.update(new RTPControlPacket(b, b.length));
		// Only updates that changed a CNAME or NAME reach the profile.
		if (table.cnameChanged || table.nameChanged)
			p.cnameChanged(table);
	}

	@Test
	public void secondIsActiveAboveThresholdAndAfterASilence() {
		// Second 0 gets 26 packets and counts as active, while second 1 gets 25 and does not.
		MilliProfile p = new MilliProfile(0);
		for (int t = 10; t <= 260; t += 10)
			p.addTimestamp(t, t * 8, 1, 0);
		for (int t = 1010; t <= 1250; t += 10)
			p.addTimestamp(t, t * 8, 1, 0);
		p.addTimestamp(2500, 2500 * 8, 1, 0);
		assertArrayEquals(new byte[] {1, 0}, p.getParticipantProfile(0));

		talk(p, 2, 0, 3000);
		talk(p, 2, 40000, 43000);
		byte[] r = p.getProfileMatrix()[1];
		// Talk spans seconds 0 to 2 and 40 to 42, and the row holds 42 entries with the gap
		// reading 0.
		assertEquals(42, r.length);
		assertEquals(1, r[1]);
		assertEquals(0, r[39]);
		assertEquals(1, r[40]);
		assertEquals(1, r[41]);
	}

	@Test
	public void namesFromNameThenLoginThenSsrcAndLookupByCName() {
		MilliProfile p = new MilliProfile(0);
		CNameTable table = new CNameTable(10);
		for (int ssrc = 1; ssrc <= 4; ssrc++)
			talk(p, ssrc, 0, 1500);
		name(p, table, 2, "bob@b", "Bob");
		name(p, table, 3, "carl@c", null);
		name(p, table, 4, "bob2@x", "Bob");
		// No SDES gives P_1 and a NAME gives Bob. A CNAME alone gives its part before @, and so
		// does a NAME that is already taken.
		assertArrayEquals(new String[] {"P_1", "Bob", "carl", "bob2"}, p.getCSVHeadingNames());
		assertEquals(1, p.getParticipantIndex("bob@b"));
		assertNotNull(p.getParticipantProfile("bob@b"));
		assertNull(p.getParticipantProfile("nobody@n"));
	}
}
