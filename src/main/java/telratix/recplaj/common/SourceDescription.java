package telratix.recplaj.common;

import java.io.ByteArrayInputStream;

public class SourceDescription {
  public int version;
  public int padding;
  public int count;
  public int type;
  public int wlength;
  /** SSRC/CSRC for first source */
  public int sssrc; 
  /** SDES item array */
  public String[] sdesItem = {null, null, null, null, null, null, null, null}; 
  public String[] sdesItemKey =
    {"CNAME", "NAME", "EMAIL", "PHONE", "LOC", "TOOL", "NOTE", "PRIV"};
  public static int END = 0; 
  public static int CNAME = 1;
  public static int NAME = 2;
  public static int EMAIL = 3; 
  public static int PHONE = 4;
  public static int LOC = 5;
  public static int TOOL = 6;
  public static int NOTE = 7;
  public static int PRIV = 8;

  public SourceDescription(ByteArrayInputStream ba) {
    int w0 = ba.read();

    // For a first byte of 0x81: version 2, padding 0, count 1.
    version = w0 >> 6;
    padding = (w0 & 0x20) >> 5;
    count = w0 & 0x1F;
    type = ba.read();
    wlength = ByteReader.readInt(ba, 2);

    if (type != RTPControlPacket.RTCP_SDES) {
      System.err.println("Warn: malformed SDES report: not a " +
                         "RTCP_SDES chunk");
    } else if (count > 0) {
      /** We only support the first chunk! (multiple sources are optional) */
      sssrc = ByteReader.readInt(ba, 4);

      // Stops at an END item, after eight items, on an out-of-range type or on a missing item
      // length; read gives -1 at stream end, which hits the range or the length check.
      for (int nitem = 0, itemType = ba.read();
           itemType != END && nitem++ < 8;/* max number of SDES items */
           itemType = ba.read()) {

        if (itemType < 0 || itemType > PRIV) {
          System.err.println("Warn: malformed SDES report: unknown type=" + itemType);
          return;
        }

        int itemLength = ba.read();
        if (itemLength < 0) {
          System.err.println("Warn: malformed SDES report: no length for type=" + itemType);
          return;
        }
        byte[] itemBuf = new byte[itemLength];

        String value = (ba.read(itemBuf, 0, itemLength) > 0 ?
                        new String(itemBuf) : "");

        // Item types 1 to 8 map to slots 0 to 7; a repeated type keeps the last value, and an
        // empty item is stored as "".
        sdesItem[itemType - 1] = value;
      }
    } else {
      System.err.println("Warn: useless (0-chunk) SDES report");
    }
  }

  public String toString() {
    return (" LEN=" + wlength + "; V=" + version + "; P=" + padding +
            "; C=" + count + "; TY=" + type + "; SSRC_1=" + sssrc + "; Items:\n" +
            "\t" + itemsToString());
  }

  public String itemsToString() {
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < 8; i++)
    {
      if (sdesItem[i] != null) {
        sb.append("\tTY=" + sdesItemKey[i] + "; VAL=" + sdesItem[i]);
      }
    }

    return sb.toString();
  }

  public String getSDESItem(int itemType) {
    if (itemType >= CNAME && itemType <= PRIV) {
      return sdesItem[itemType - 1];
    } else {
      return "Invalid SDES item!";
    }
  }

}
