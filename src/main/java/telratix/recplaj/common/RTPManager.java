/*
 * Base receiver thread holding three listener lists, for RTP data, RTCP control and CNAME changes.
 * Subclasses such as RTPReceiveSocket call the raise methods from run. Each event goes to the
 * listeners synchronously, on the caller's thread and in registration order, so a slow listener
 * delays the next receive.
 */
package telratix.recplaj.common;

import java.util.Enumeration;
import java.util.Vector;

public abstract class RTPManager extends Thread {
  private Vector rtpArrivalListeners;
  private Vector rtcpArrivalListeners;
  private Vector cnameChangeListeners;

  public RTPManager(String threadName) {
    super(threadName);
    rtpArrivalListeners = new Vector();
    rtcpArrivalListeners = new Vector();
    cnameChangeListeners = new Vector();
  }

  /**
   * Vector allows duplicates, so a listener added twice receives each event twice.
   */
  public void addRTPArrivalListener(RTPArrivalListener r) {
    rtpArrivalListeners.add(r);
  }

  public void addRTCPArrivalListener(RTCPArrivalListener r) {
    rtcpArrivalListeners.add(r);
  }

  public void addCNameChangeListeners(CNameChangeListener r) {
    cnameChangeListeners.add(r);
  }

  /**
   * Vector.remove drops only the first matching entry.
   */
  public void removeRTPArrivalListener(RTPArrivalListener r) {
    rtpArrivalListeners.remove(r);
  }

  public void removeRTCPArrivalListener(RTCPArrivalListener r) {
    rtcpArrivalListeners.remove(r);
  }

  public void removeCNameChangeListeners(CNameChangeListener r) {
    cnameChangeListeners.remove(r);
  }

  /**
   * Notify the arrival of a RTP data packet
   */
  public void raiseRTPArrivalEvent(RTPDataPacket dataPacket) {
    // The same packet object is passed to every listener, so a change made by one listener is seen
    // by those called after it.
    Enumeration listenerEnumeration = rtpArrivalListeners.elements();

    while (listenerEnumeration.hasMoreElements()) {
      ((RTPArrivalListener) listenerEnumeration.nextElement()).rtpDataArrived(dataPacket);
    }
  }

  /**
   *  Notify the arrival of a RTCP control packet
   */
  public void raiseRTCPArrivalEvent(RTPControlPacket controlPacket) {
    Enumeration listenerEnumeration = rtcpArrivalListeners.elements();

    while (listenerEnumeration.hasMoreElements()) {
      ((RTCPArrivalListener) listenerEnumeration.nextElement()).rtcpDataArrived(controlPacket);
    }
  }

  /**
   *  Notify the end of RTP reception
   */
  public void raiseRTPListeningEndedEvent() {
    // Uses the RTP data list, so every RTP listener gets rtpListeningEnded. RTPReceiveSocket
    // raises it after closing the socket, once no more rtpDataArrived calls can come.
    Enumeration listenerEnumeration = rtpArrivalListeners.elements();

    while (listenerEnumeration.hasMoreElements()) {
      ((RTPArrivalListener) listenerEnumeration.nextElement()).rtpListeningEnded();
    }
  }

  /**
   *  Notify the end of RTCP reception
   */
  public void raiseRTCPListeningEndedEvent() {
    Enumeration e = rtcpArrivalListeners.elements();

    while (e.hasMoreElements()) {
      ((RTCPArrivalListener) e.nextElement()).rtcpListeningEnded();
    }
  }

  /**
   *  Notify the change of a CNAME in the CNAME table
   */
  public void raiseCNameChangeEvent(CNameTable cnt) {
    Enumeration listenerEnumeration = cnameChangeListeners.elements();

    while (listenerEnumeration.hasMoreElements()) {
      ((CNameChangeListener) listenerEnumeration.nextElement()).cnameChanged(cnt);
    }
  }

}
