/*
 * Builds, writes and reads the header of a packet recording file: a text ID line "#!rtpplay1.0
 * host/port" and then 16 binary bytes holding start seconds, microseconds, a 4-byte address, a
 * 2-byte port and 2 bytes of padding. Instances write this from their SocketAndTTL and Timeval.
 * readRTPDumpHeader parses it back into an RTPDumpHeaderInfo, and the static writeHeader can copy
 * that info to a new stream unchanged.
 */
package telratix.recplaj.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class RTPDumpHeader {
  public static String RTPFILE_VERSION = "1.0";
  /**
   * The concatenation runs once, at class initialisation, so the result is "#!rtpplay1.0".
   */
  public static String RTPDUMP_HEADER_START = "#!rtpplay" + RTPFILE_VERSION;

  private static short PADDING = 0;
  Timeval tv;
  SocketAndTTL sattl;

  public RTPDumpHeader(SocketAndTTL sattl) {
    tv = new Timeval();
    this.sattl = sattl;
  }

  public RTPDumpHeader(SocketAndTTL sattl, Timeval tv) {
    this.tv = tv;
    this.sattl = sattl;
  }

  public long getSecs(){
    return tv.time_secs;
  }

  public long getMSecs(){
    // Sub-millisecond parts are dropped by integer division, e.g. 1000 s and 123456 us give
    // 1000123 ms.
    return tv.time_secs * 1000 + tv.time_usecs / 1000;
  }

  public long getUSecs(){
    return tv.time_usecs;
  }

  public double getTimeAsDouble(){
    return tv.getTimeAsDouble();
  }

  public void writeHeader(DataOutputStream dataOutputStream) throws IOException {
    // The mask prints a port stored as a negative short as unsigned, e.g. -1 becomes 65535.
    dataOutputStream.writeBytes(RTPDUMP_HEADER_START +
                                " " + sattl.getHost() +
                                "/" + (sattl.getPort() & 0xFFFF) +
                             "\n");

    // DataOutputStream writes big-endian, and the casts keep only the low 32 bits of each long.
    dataOutputStream.writeInt((int) tv.time_secs);
    dataOutputStream.writeInt((int) tv.time_usecs);

    dataOutputStream.writeInt(sattl.getInAddress());
    dataOutputStream.writeShort(sattl.getPort());
    dataOutputStream.writeShort(PADDING);
  }

  /**
   * headstring comes back from readRTPDumpHeader without its newline, so appending "\n" restores
   * the line byte for byte.
   */
  public static void writeHeader(DataOutputStream dataOutputStream, RTPDumpHeaderInfo hinfo) throws IOException {
    dataOutputStream.writeBytes(hinfo.headstring + "\n");

    dataOutputStream.writeInt((int) hinfo.tv.time_secs);
    dataOutputStream.writeInt((int) hinfo.tv.time_usecs);

    dataOutputStream.writeInt(hinfo.inaddress);
    dataOutputStream.writeShort(hinfo.port);
    dataOutputStream.writeShort(PADDING);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(RTPDUMP_HEADER_START +
      " " + sattl.getHost() +
      "/" + (sattl.getPort() & 0xFFFF) +
      "\n");

    sb.append("secs = " + tv.time_secs + " u-secs = " + tv.time_usecs + "\n");
    sb.append("src = " + sattl.getInAddress());
    return sb.toString();
  }

  /**
   * Reads the ID line and the binary header fields that follow it.
   * The returned info carries the number of bytes consumed.
   */
  public static RTPDumpHeaderInfo readRTPDumpHeader(DataInputStream dataInputStream) throws IOException, EOFException {
    int BUFFLEN = 400, c = 0, len = 0, byteCount = 0;

    byte[] buffer = new byte[BUFFLEN];

    // readByte throws EOFException if the stream ends before a newline.
    while ((c = dataInputStream.readByte()) != '\n'){
      if (len >= BUFFLEN) {
        System.err.println("RTPDumpHeader (warning): ID line buffer size exceeded; Truncating input...");
        break;
      }

      buffer[len++] = (byte) c;

      byteCount++;
    }
    String header = new String(buffer, 0, len);

    // A wrong prefix only produces a warning, and the binary fields are still read.
    if (header.indexOf(RTPDUMP_HEADER_START) != 0) {
      System.err.println("RTPDumpHeader (error): malformed RTPDUMP_HEADER line " + header);
    }

    // Counts the newline, which is consumed but not stored in the buffer.
    byteCount++;

    int secs = dataInputStream.readInt();

    byteCount += 4;

    int usecs = dataInputStream.readInt();

    byteCount += 4;

    int inaddress = dataInputStream.readInt();

    byteCount += 4;

    short port = dataInputStream.readShort();

    byteCount += 2;

    // padding
    dataInputStream.readShort();

    byteCount += 2;

    // byteCount is the ID-line length plus 1 plus 16, e.g. "#!rtpplay1.0 a/5004" (19 bytes) gives
    // 36.
    return new RTPDumpHeaderInfo(header, inaddress, port, new Timeval(secs, usecs), byteCount);
  }
}
