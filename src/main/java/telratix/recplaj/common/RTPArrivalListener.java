package telratix.recplaj.common;

/**
	Classes should implement this to listen to data packets arrivals
*/

public interface RTPArrivalListener {
	/**
	 * The timeout and end callbacks let listeners finish up when reception stops.
	 */
	public void rtpDataArrived(RTPDataPacket dp);
	public void rtpTimeout(long duration);
	public void rtpListeningEnded();
}
