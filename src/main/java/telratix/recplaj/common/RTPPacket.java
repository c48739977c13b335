package telratix.recplaj.common;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class RTPPacket {
    public final static int RTP_VERSION = 2;
    public final static int VAT_VERSION = 0;
    /**
   *  Size of the per-packet record header (length, plen, offset).
   */
  public static final short RD_HDR_SIZE = 8;
  /**
   * Counts the 8-byte record header plus the packet bytes.
   */
  short length;
  short plen;
  /** time offset of the packet */
  int offset;
  /** raw byte packet data */
  byte[] buffer;
  int hdrlength;

  /**
   *  Set the time offset field
   */
  public void setOffset(int o) {
    offset = o;
  }

  /**
   *  Get the time offset field
   */
  public int getOffset() {
    return offset;
  }

  /**
   *  Returns the byte buffer that permits access to the internals of the packet
   */
  public byte[] getBuffer() {
    return buffer;
  }

  public short getPlen() {
    return plen;
  }

  public short getLength() {
    return length;
  }

  /**
   * A plen of 0 marks the record as an RTCP packet.
   */
  public boolean isRTCP() {
    return plen == 0;
  }

  public void writePacketHeader(DataOutputStream strm) throws IOException {
    strm.writeShort(length);
    strm.writeShort(plen);
    strm.writeInt(offset);
  }

  public void writePacketData(DataOutputStream strm) throws IOException {
    // Writes only the packet bytes; with length 108 this is 100 bytes. Call writePacketHeader
    // first.
    strm.write(buffer, 0, length - RD_HDR_SIZE);
  }

}
