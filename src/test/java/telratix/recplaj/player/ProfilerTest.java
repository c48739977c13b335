/*
 * Writes a dump in which two SSRCs talk over staggered spans and announce NAMEs by RTCP. It then
 * runs Profiler's main and compares the CSV it prints to System.out.
 */
package telratix.recplaj.player;

import org.junit.Test;
import telratix.recplaj.Dumps;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ProfilerTest {

	@Test
	public void oneNamedColumnPerSenderOneRowPerSecond() throws Exception {
		// Carol's SSRC has the top bit set, so it is a negative int.
		int carol = 0x9A000000, bob = 200;
		File f = File.createTempFile("prof", ".rtpdump");
		DataOutputStream d = Dumps.open(f);
		// Carol sends from 0 to 2980 ms and Bob from 1000 to 3980 ms, every 20 ms.
		for (int t = 0; t < 4000; t += 20) {
			if (t < 3000)
				Dumps.record(d, Dumps.rtp(carol, t / 20, t * 8), false, t);
			if (t >= 1000)
				Dumps.record(d, Dumps.rtp(bob, t / 20, t * 8), false, t);
			if (t == 500) // cut right after the NAME item's type byte
				Dumps.record(d, Arrays.copyOf(Dumps.rtcp(carol, "carol@c", "Carol"), 26), true, t);
			if (t == 1500) {
				Dumps.record(d, Dumps.rtcp(carol, "carol@c", "Carol"), true, t);
				Dumps.record(d, Dumps.rtcp(bob, "bob@b", "Bob"), true, t);
			}
		}
		d.close();

		ByteArrayOutputStream csv = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(csv, true));
		try {
			Profiler.main(new String[] {f.getPath()});
		} finally {
			System.setOut(old);
		}
		// The headings come from the full SDES packets at 1500 ms, and the truncated one at 500 ms
		// leaves no mark in the output.
		assertEquals("Carol,Bob\n1,0\n1,1\n0,1\n", csv.toString());
		f.delete();
	}
}
