package telratix.recplaj.common;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class RTPReceiveSocket extends RTPManager {
  MulticastSocket socket = null;
  long duration;
  long sttime;
  InetAddress inaddress;
  /**
   *  controls termination
   */
  volatile boolean keepgoing;

  /**
   *  Creates a RTPReceiveSocket waiting in a certain address and port, for
   *  a specified duration of time.
   */
  public RTPReceiveSocket(SocketAndTTL sattl, long startTime, long duration)
    throws SocketException {

    super("RTP:" + sattl.getHost() + ":" + (sattl.getPort() & 0xFFFF));

    keepgoing = true;
    this.sttime = startTime;
    this.duration = duration;

    try {
      // the port is stored as a signed short
      socket = new MulticastSocket(sattl.getPort() & 0xFFFF);
      inaddress = sattl.getInetAddress(); 
      socket.joinGroup(inaddress);
    } catch (IOException e) {
      System.err.println("Error: failed to join multicast group " + e);
      // Any failure here ends the whole process with exit status 0.
      System.exit(0);
    } catch (SecurityException e) {
      System.err.println("Error: security manager won't let you join " +
                         sattl);
      System.err.println(e);
      System.exit(0);
    }
  }

  /**
   *  Implements the logic that waits for datagrams on a certain address and
   *  port, and parses them as RTP packets. For each reception it raises a
   *  RTP received event. Can be terminated by setting the keepgoing variable to
   *  false.
   */
  public void run() {
    long timeout =  duration; // if 0, infinite duration

    System.err.println("started listening");

    // forever(approx.)
    while (keepgoing && (timeout > 0 || duration == 0)) {
      // binary packet receive
      int BUFFSIZE = 8000;
      // A datagram longer than 8000 bytes is cut to fit.
      byte[] buffer = new byte[BUFFSIZE];

      DatagramPacket p = new DatagramPacket(buffer, buffer.length);

      // With duration 0 the timeout stays 0, which the socket takes as no limit.
      try {
        // set timeout time for receiving socket using the remaining time
        socket.setSoTimeout((int) timeout);

        // wait until there is something in the socket and get it out
        socket.receive(p);

        RTPDataPacket rp = new RTPDataPacket(p.getData(), p.getLength());

        // One reading serves both values: 1500 ms after start, offset is 1500 and with duration
        // 10000, 8500 ms remain.
        long currtime = System.currentTimeMillis();

        // calculate time offset in file
        rp.setOffset((int) (currtime - sttime));

        // raise the appropriate event
        raiseRTPArrivalEvent(rp);

        // modify the time limit to adapt to duration changes
        if (duration > 0)
          timeout = duration - (currtime - sttime);
      } catch (InterruptedIOException ioe) {
        System.err.println("Warn: data reception timed out");
        // Only a bounded duration can time out, so this ends the loop.
        timeout = 0;
      } catch (IOException e) {
        System.err.println("Warn: IO Error happened during RTP reception.");
      }
    }

    try {
      socket.leaveGroup(inaddress);
      socket.close();
      // Raised only if leaving the group and closing both succeed.
      raiseRTPListeningEndedEvent();
    } catch (IOException e) {
      System.err.println("Warn: IO Error closing RTC socket.");
    }
  }

  /**
   * Notifies by setting the keepgoing to false, that the thread should terminate
   */
  public void stopListening() {
    // Takes effect once the current receive returns with a packet or a timeout.
    keepgoing = false;
  }

  /**
   *  Returns the RTPSession duration, in ms. (0 = unlimited)
   * @return	The session time-out
   */
  public long getDuration() {
    return duration;
  }

  /**
   * Returns the time left before the time-out of this session
   * @return	The time-out of this session
   */
  public long getTimeout() {
    return (duration - (System.currentTimeMillis() - sttime));
   }

}
