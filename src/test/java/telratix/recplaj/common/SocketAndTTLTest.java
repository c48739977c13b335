/*
 * Parses host/port/ttl strings with SocketAndTTL, including the default TTL of 0 and the exception
 * raised for a missing or non-numeric port.
 */
package telratix.recplaj.common;

import org.junit.Test;

import static org.junit.Assert.*;

public class SocketAndTTLTest {

	@Test
	public void parsesHostPortAndOptionalTtl() throws Exception {
		SocketAndTTL s = new SocketAndTTL("224.2.0.1/50000/16");
		assertEquals("224.2.0.1", s.getHost());
		// Masking to 16 bits reads 50000 as unsigned even if getPort returns a signed 16-bit
		// value.
		assertEquals(50000, s.getPort() & 0xFFFF);
		assertEquals(16, s.getTTL());
		assertEquals(0, new SocketAndTTL("224.2.0.1/5004").getTTL());
	}

	@Test
	public void missingOrBadPortIsAnAddressParsingException() {
		for (String bad : new String[] {"224.2.0.1", "224.2.0.1/port"})
			try {
				new SocketAndTTL(bad);
				fail(bad);
			} catch (Exception e) {
				assertTrue(e instanceof AddressParsingException);
			}
	}
}
