package telratix.recplaj.common;

import java.net.InetAddress;

public class SocketAndTTL {
  /** Raw internet address */
  InetAddress inetaddress; 
  /** Host name */
  String host;
  /** port number */
  short port;
  /** ttl for MBONE disttribution */
  byte ttl; 

  /**
   * Accepts "host/port" or "host/port/ttl"; without a ttl it is 0. Any error, including a missing
   * slash or a bad number, becomes AddressParsingException.
   */
  public SocketAndTTL(String addr) throws Exception {
    try {
      int head = addr.indexOf('/');
      int tail = addr.lastIndexOf('/');

      host = addr.substring(0, head);

      if (head != tail) {
        // shortValue wraps ports above 32767, e.g. 50000 becomes -15536; a ttl above 127 wraps
        // negative too.
        port = new Integer(addr.substring(head + 1, tail)).shortValue();
        ttl = new Integer(addr.substring(tail + 1)).byteValue();
      } else {
        port = new Integer(addr.substring(head + 1)).shortValue();
        ttl = 0;
      }

      /* Create a pretty internet address */
      inetaddress  = InetAddress.getByName(host);

    } catch (Exception e) {
      throw new AddressParsingException("Error parsing " + addr, e);
    }
  }

  /**
   *  Returns the InetAddress object corresponding to the string specified in
   *  the constructor of this object.
   */
  public InetAddress getInetAddress() {
    return inetaddress;
  }

  public int getInAddress() {
    return inetaddress.hashCode();
  }

  public byte[] getRawInetAddress() {
    return inetaddress.getAddress();
  }

  public String getHost() {
    return host;
  }

  /**
   *  Returns the port number
   */
  public short getPort() {
    return port;
  }

  /**
   *  Returns the TTL value for MBONE distribution
   */
  public byte getTTL() {
    return ttl;
  }

}
