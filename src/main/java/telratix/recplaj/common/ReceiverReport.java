package telratix.recplaj.common;

import java.io.ByteArrayInputStream;

/**
 * One report block read in order with field widths 4, 1, 3, 4, 4, 4 and 4 bytes, 24 in all.
 */
public class ReceiverReport {
  /** SSRCs of the first source */
  public int ssrc;
  /** "fraction lost" variables */
  public int frlost;
  /** "cumulative number of packets lost" variable */
  public int cvlost;
  /** "extended highest sequence number received" variable */
  public int extseq; 
  /** "interarrival jitter" variable */
  public int iajitter;
  /** "last sender report timestamp" variable */
  public int lsrts;
  /** "delay since last sender report " variable */
  public int dlsr;

  public ReceiverReport(ByteArrayInputStream ba) {
    ssrc = ByteReader.readInt(ba, 4);
    // Gives -1 if the stream has run out.
    frlost = ba.read();
    cvlost = ByteReader.readInt(ba, 3);
    extseq = ByteReader.readInt(ba, 4);
    iajitter = ByteReader.readInt(ba, 4);
    lsrts = ByteReader.readInt(ba, 4);
    dlsr = ByteReader.readInt(ba, 4);    
  }
}
