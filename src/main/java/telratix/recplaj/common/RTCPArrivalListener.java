package telratix.recplaj.common;

/**
	Classes should implement this to listen for control (RTCP) packets arrivals
*/

public interface RTCPArrivalListener {
	/**
	 * Called on the receiving thread for each packet that arrives before stopListening.
	 */
	public void rtcpDataArrived(RTPControlPacket cp);
	public void rtcpTimeout(long duration);
	public void rtcpListeningEnded();
}
