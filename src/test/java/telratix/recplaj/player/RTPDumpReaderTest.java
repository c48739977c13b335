/*
 * Writes a short dump with one data record, one control record and a cut-off record header. It
 * then checks the header fields and the records RTPDumpReader returns.
 */
package telratix.recplaj.player;

import org.junit.Test;
import telratix.recplaj.Dumps;
import telratix.recplaj.common.RTPControlPacket;
import telratix.recplaj.common.RTPDataPacket;
import telratix.recplaj.common.RTPDumpHeader;
import telratix.recplaj.common.SocketAndTTL;
import telratix.recplaj.common.Timeval;

import java.io.DataOutputStream;
import java.io.File;

import static org.junit.Assert.*;

public class RTPDumpReaderTest {

	@Test
	public void readsHeaderAndRecordsUntilATruncatedEnd() throws Exception {
		File f = File.createTempFile("read", ".rtpdump");
		DataOutputStream d = Dumps.open(f);
		Dumps.record(d, Dumps.rtp(9, 1, 160), false, 20);
		Dumps.record(d, Dumps.rtcp(9, "dan@d", "Dan"), true, 30);
		// This record header gives length 180 and plen 172, but only 2 of the 4 offset bytes
		// follow. The reader must end with null and log no errors.
		d.write(new byte[] {0, (byte) 180, 0, (byte) 172, 0, 0});
		d.close();

		RTPDumpReader reader = new RTPDumpReader(f.getPath());
		assertEquals("#!rtpplay1.0 224.2.0.1/5004", reader.getRTPDumpHeaderInfo().headstring);
		assertEquals(5004, reader.getRTPDumpHeaderInfo().port);
		// A Timeval of 1234 s and 567000 µs gives 1234 × 1000 + 567000 / 1000 = 1234567 ms.
		assertEquals(1234567, new RTPDumpHeader(new SocketAndTTL("224.2.0.1/5004"), new Timeval(1234, 567000)).getMSecs());
		RTPDataPacket data = (RTPDataPacket) reader.readRTPDump();
		assertEquals(20, data.getOffset());
		assertEquals(9, data.getSSRC());
		// plen is the datagram's own size: 12 header bytes plus 160 payload bytes.
		assertEquals(172, data.getPlen());
		RTPControlPacket control = (RTPControlPacket) reader.readRTPDump();
		assertEquals(30, control.getOffset());
		assertEquals("Dan", control.getSDES().getSDESItem(2));
		assertNull(reader.readRTPDump());
		assertTrue(reader.getLog(), reader.getLog().contains("Found 0 errors"));
		f.delete();
	}
}
