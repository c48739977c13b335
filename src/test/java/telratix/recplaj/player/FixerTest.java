/*
 * Runs Fixer's main on a dump seeded with junk bytes and one bad record. It checks the byte counts
 * Fixer prints on stderr, then reads the fixed file back with RTPDumpReader.
 */
package telratix.recplaj.player;

import org.junit.Test;
import telratix.recplaj.Dumps;
import telratix.recplaj.common.RTPDataPacket;
import telratix.recplaj.common.RTPPacket;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

public class FixerTest {

	/**
	 * Captures what main prints to System.err, and the finally restores the old stream even if
	 * main throws.
	 */
	static String stderrOf(String[] args) {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			Fixer.main(args);
		} finally {
			System.setErr(old);
		}
		return err.toString();
	}

	@Test
	public void dropsBadPacketSkipsGarbageAndKeepsTheRest() throws Exception {
		File in = File.createTempFile("fix", ".rtpdump"), out = File.createTempFile("fixed", ".rtpdump");
		DataOutputStream d = Dumps.open(in);
		// These are three junk bytes right after the file header, before any record.
		d.write(new byte[] {-1, -1, -1});
		for (int i = 0; i < 4; i++)
			Dumps.record(d, Dumps.rtp(7, i, i * 160), false, i * 20);
		d.write(new byte[] {-1, -1, -1, -1, -1, -1, -1});
		Dumps.record(d, Dumps.rtp(7, 4, 640), false, 80);
		byte[] csrc = Dumps.rtp(7, 5, 800);
		// 0x81 sets a CSRC count of 1 on seq 5, and this whole record is expected to be dropped.
		csrc[0] = (byte) 0x81;
		Dumps.record(d, csrc, false, 100);
		Dumps.record(d, Dumps.rtcp(7, "alice@a", "Alice"), true, 110);
		Dumps.record(d, Dumps.rtp(7, 6, 960), false, 120);
		d.close();

		String log = stderrOf(new String[] {in.getPath(), out.getPath()});
		Matcher m = Pattern.compile("Read (\\d+) bytes, dropped (\\d+) bytes, wrote (\\d+) bytes").matcher(log);
		assertTrue(log, m.find());
		assertEquals(in.length(), Long.parseLong(m.group(1)));
		// The 180 is that record: an 8-byte record header plus 12 RTP header and 160 payload
		// bytes.
		assertEquals(3 + 7 + 180, Integer.parseInt(m.group(2)));
		assertEquals(out.length(), Long.parseLong(m.group(3)));

		RTPDumpReader reader = new RTPDumpReader(out.getPath());
		String seqs = "";
		for (RTPPacket p; (p = reader.readRTPDump()) != null; )
			seqs += p.isRTCP() ? "C" : "" + ((RTPDataPacket) p).getTimestamp() / 160;
		assertEquals("01234C6", seqs);
		assertTrue(reader.getLog().contains("Found 0 errors"));
		in.delete();
		out.delete();
	}

	@Test
	public void missingInputSaysFileNotFound() {
		assertTrue(stderrOf(new String[] {"/nonexistent/in.rtpdump", "out.rtpdump"}).startsWith("File not found"));
	}
}
