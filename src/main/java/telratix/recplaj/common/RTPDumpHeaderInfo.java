/*
 * Carries a recording header as parsed by RTPDumpHeader.readRTPDumpHeader: the ID line without its
 * newline, the raw address and signed port, the start time and the number of bytes consumed. It
 * can be written back out or printed.
 */
package telratix.recplaj.common;

public class RTPDumpHeaderInfo {
  public Timeval tv;
  public String headstring;
  public int inaddress;
  public short port;
  public int byteCount;

  public RTPDumpHeaderInfo(String headstring, int inaddress, short port, Timeval tv, int byteCount) {
    this.tv = tv;
    this.headstring = headstring;
    this.inaddress = inaddress;
    this.port = port;
    this.byteCount = byteCount;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();


    sb.append("HEADER LINE: ->" + headstring +
      "<-\nTV: " + tv +
      " INADDRESS: " + inaddress +
      " PORT: " + port);


    return sb.toString();
  }

}
