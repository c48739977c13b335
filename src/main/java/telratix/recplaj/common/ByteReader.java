/*
 * Assembles an int from the next n bytes of the stream, most significant byte first.
 */
package telratix.recplaj.common;

import java.io.ByteArrayInputStream;

public class ByteReader {
	public static int readInt(ByteArrayInputStream bais, int n) {
		int r=0;
		int o=n*8;
		for (int i=1; i<=n ; i++) {
			o-=8;
			r = (bais.read() << o) | r;
		}
		return r;
	}
}
