/*
 * Tests Recorder over real multicast three ways: as a child JVM run for a set number of seconds,
 * as a child given a bad address, and as an in-process thread stopped by endRecording with
 * profiling on. Data goes to the port and RTCP to the port plus one, and the dump is read back
 * with RTPDumpReader.
 */
package telratix.recplaj.recorder;

import org.junit.BeforeClass;
import org.junit.Test;
import telratix.recplaj.Dumps;
import telratix.recplaj.common.RTPPacket;
import telratix.recplaj.player.RTPDumpReader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

/**
 * Joins and sends to 224.2.0.1, so it runs only inside the private network namespace that the
 * README's test command makes.
 */
public class RecorderTest {
	/**
	 * This is the multicast group that every send goes to, set once in the class setup.
	 */
	static InetAddress group;

	@BeforeClass
	public static void onlyInsideTheNamespace() throws Exception {
		// Every interface must be down or loopback, or else JUnit skips the whole class instead of
		// failing it.
		for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
			assumeTrue("multicast tests run only in the README's network namespace", !n.isUp() || n.isLoopback());
		group = InetAddress.getByName("224.2.0.1");
	}

	static void send(MulticastSocket s, byte[] b, int port) throws Exception {
		s.send(new DatagramPacket(b, b.length, group, port));
	}

	static Process recorder(String addr, File f, String secs) throws Exception {
		// Starts a child JVM from this JDK on target/classes, a path resolved against the working
		// directory. Its stderr is merged into the stream the test reads.
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
			Recorder.class.getName(), addr, f.getPath(), secs).redirectErrorStream(true).start();
	}

	static String rest(BufferedReader r, Process p) throws Exception {
		// The recorder must end on its own within 10 s, and a stuck child is killed so it does not
		// outlive the test.
		if (!p.waitFor(10, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail("recorder did not end by itself");
		}
		StringBuffer sb = new StringBuffer();
		for (String l; (l = r.readLine()) != null; )
			sb.append(l).append('\n');
		return sb.toString();
	}

	@Test
	public void recordsForSetTimeEveryPacketWhole() throws Exception {
		File f = File.createTempFile("rec", ".rtpdump");
		Process p = recorder("224.2.0.1/50000", f, "2");
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		StringBuffer out = new StringBuffer();
		// Nothing is sent until the recorder prints that RTCP listening started, so no early
		// packet is missed.
		for (String l; !(l = r.readLine()).equals("started RTCP listening"); )
			out.append(l).append('\n');
		MulticastSocket s = new MulticastSocket();
		// Fifty rounds of two data and two RTCP datagrams, about 5 ms apart, fit well inside the 2
		// s run, giving 100 of each.
		for (int i = 0; i < 50; i++) {
			send(s, Dumps.rtp(1, i, i * 160), 50000);
			send(s, Dumps.rtcp(1, "alice@a", "Alice"), 50001);
			send(s, Dumps.rtp(2, i, i * 160), 50000);
			send(s, Dumps.rtcp(2, "bob@b", "Bob"), 50001);
			Thread.sleep(5);
		}
		out.append(rest(r, p));
		assertFalse(out.toString(), out.toString().contains("Exception"));

		RTPDumpReader reader = new RTPDumpReader(f.getPath());
		assertEquals("#!rtpplay1.0 224.2.0.1/50000", reader.getRTPDumpHeaderInfo().headstring);
		int data = 0, control = 0;
		for (RTPPacket rtp; (rtp = reader.readRTPDump()) != null; )
			if (rtp.isRTCP()) control++; else data++;
		assertEquals(100, data);
		assertEquals(100, control);
		assertTrue(reader.getLog(), reader.getLog().contains("Found 0 errors"));
		f.delete();
	}

	@Test
	public void badAddressPrintsErrorEndsAndWritesNoFile() throws Exception {
		// The fixed name is deleted first, so if the file exists afterwards the recorder made it.
		File f = new File(System.getProperty("java.io.tmpdir"), "recorder-bad.rtpdump");
		f.delete();
		Process p = recorder("224.2.0.1", f, "2");
		String out = rest(new BufferedReader(new InputStreamReader(p.getInputStream())), p);
		assertTrue(out, out.startsWith("Error: telratix.recplaj.common.AddressParsingException"));
		assertFalse(f.exists());
	}

	@Test
	public void recordsUntilEndRecordingAndPrintsNamedProfile() throws Exception {
		File f = File.createTempFile("rec", ".rtpdump");
		ByteArrayOutputStream csv = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(csv, true));
		try {
			Recorder rec = new Recorder("224.2.0.1/5004", f.getPath(), 0);
			rec.setTrackProfile(true);
			rec.start();
			MulticastSocket s = new MulticastSocket();
			// Sending stops as soon as the recorder thread ends, or after 1000 rounds of about 10
			// ms.
			for (int i = 0; rec.isAlive() && i < 1000; i++) {
				send(s, Dumps.rtp(1, i, i * 160), 5004);
				send(s, Dumps.rtp(2, i, i * 160), 5004);
				// RTCP goes out at rounds 5, 15 and 25, before recording ends at round 30, so the
				// names are known in time.
				if (i % 10 == 5) {
					send(s, Dumps.rtcp(1, "alice@a", "Alice"), 5005);
					send(s, Dumps.rtcp(2, "bob@b", "Bob"), 5005);
				}
				if (i == 30)
					rec.endRecording();
				Thread.sleep(10);
			}
			assertFalse(rec.isAlive());
		} finally {
			System.setOut(stdout);
		}
		// With profiling on, the CSV goes to the captured System.out, and its heading holds the
		// SDES NAMEs.
		assertTrue(csv.toString(), csv.toString().startsWith("Alice,Bob\n"));
		RTPDumpReader reader = new RTPDumpReader(f.getPath());
		assertNotNull(reader.readRTPDump());
		f.delete();
	}
}
