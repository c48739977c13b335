/*
 * Loads payload types from payloadtypes.txt on the class path and checks known entries and the
 * ???? encoding given for 2 and 35.
 */
package telratix.recplaj.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PayloadMapTest {

	@Test
	public void loadsTypesFromTheClassPathInLineOrder() {
		PayloadMap map = new PayloadMap(ClassLoader.getSystemClassLoader().getResource("payloadtypes.txt"));
		PayloadType pcmu = map.getPayloadType(0);
		assertEquals("PCMU", pcmu.encoding);
		assertEquals(8000, pcmu.rate);
		assertEquals(1, pcmu.channel);
		assertEquals("????", map.getPayloadType(2).encoding);
		assertEquals("PCMA", map.getPayloadType(8).encoding);
		assertEquals("H263", map.getPayloadType(34).encoding);
		// H263 is video, so its clock rate is 90000.
		assertEquals(90000, map.getPayloadType(34).rate);
		assertEquals("????", map.getPayloadType(35).encoding);
	}
}
