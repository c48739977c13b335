/*
 * Parses the sender-info fields of an RTCP sender report from a byte stream, with five four-byte
 * reads.
 */
package telratix.recplaj.common;

import java.io.ByteArrayInputStream;

public class SenderReport {
  /** NTP timestamp */
  public long ntpts;
  /** RTP timestamp */
  public long rtpts;
  /** sender's packet count */
  public long pkcount; 
  /** sender's octet count */
  public long occount;

  public SenderReport(ByteArrayInputStream ba) {
    // Java evaluates the left read first, making it the high word. The mask stops the low word's
    // sign from spreading.
    ntpts = ((long) ByteReader.readInt(ba, 4) << 32) | (ByteReader.readInt(ba, 4) & 0xFFFFFFFFL);
    rtpts = ByteReader.readInt(ba, 4);
    pkcount = ByteReader.readInt(ba, 4);
    occount = ByteReader.readInt(ba, 4);
  }
}
