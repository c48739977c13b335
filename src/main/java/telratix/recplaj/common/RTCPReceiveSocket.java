/*
 * Listens for RTCP packets on a multicast group, on the port one above the data port, and passes
 * each packet to listeners through RTPManager events. The loop stops when stopListening is called
 * or, for a nonzero duration, once the time since sttime exceeds duration. A duration of zero
 * listens until stopped. Unless quiet, each packet also updates a CNameTable and raises a change
 * event when a CNAME or name was added or changed.
 */
package telratix.recplaj.common;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class RTCPReceiveSocket extends RTPManager {
	MulticastSocket socket=null;
	long duration;
	long sttime;
	InetAddress inaddress;
	volatile boolean keepgoing = true;
	boolean quiet = false;
	CNameTable cnametable = new CNameTable(10);

	public RTCPReceiveSocket(SocketAndTTL st, long sttime, long duration)
		throws SocketException {
			super("RTCP:"+st.getHost()+":"+((st.getPort() & 0xFFFF)+1));
			this.sttime=sttime; 
			this.duration = duration;
			try {
				// Masking keeps only the low 16 bits of the data port before adding one; for
				// example, 5004 gives 5005.
				this.socket = new MulticastSocket((st.getPort() & 0xFFFF)+1);
				this.inaddress = st.getInetAddress();
				this.socket.joinGroup(inaddress);
			} catch (IOException e) {
				System.err.println("Error: failed to join multicast group "+e);
				System.exit(0);
			} catch (SecurityException e) {
				System.err.println("Error: security manager won't let you join " + st);
				System.err.println(e);
				System.exit(0);
			}
	}

	public void run() {
		byte[] buffer;
		long timeout = duration;
		System.err.println("started RTCP listening");
		while (keepgoing && (timeout > 0 || duration == 0)) {
			try {
				buffer = new byte[800];
				DatagramPacket dp =new DatagramPacket(buffer,
						buffer.length);
				// With duration 0 the timeout stays 0, which the socket treats as waiting forever,
				// so no timeout exception can occur.
				socket.setSoTimeout((int)timeout);
				socket.receive(dp);
				RTPControlPacket cp = new RTPControlPacket(dp.getData(), dp.getLength(), quiet);
				long curtime = System.currentTimeMillis();
				// Milliseconds since sttime, narrowed to int.
				cp.setOffset((int)(curtime - sttime));
				// Checked again because stopListening may have been called while receive was
				// blocked.
				if (keepgoing)
					raiseRTCPArrivalEvent(cp);
				if (!quiet) {
					cnametable.update(cp);
					if (cnametable.cnameChanged || cnametable.nameChanged)
						raiseCNameChangeEvent(cnametable);
				}
				// Remaining time: a duration of 60000 with 45000 ms elapsed leaves 15000 for the
				// next receive. A result of zero or less ends the loop.
				if (duration > 0)
					timeout = duration - (curtime - sttime);
			} catch (InterruptedIOException intex) {
				System.err.println("Warn: RTCP reception timed out");
				// Forces the loop condition to fail, so listening ends after this pass.
				timeout = 0;
			} catch (IOException io) {
				System.err.println("Warn: IO Error happened during RTCP reception.");
			}
		}
		try {
			socket.leaveGroup(inaddress);
			socket.close();
			raiseRTCPListeningEndedEvent();
		} catch (IOException io) {
			System.err.println("Warn: IO Error closing RTCP socket.");
		}
	}

	public void stopListening() {
		keepgoing = false;
	}

	public void setQuiet() {
		quiet = true;
	}

	public void setVerbose() {
		quiet = false;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * Milliseconds left before the deadline; negative once it has passed.
	 */
	public long getTimeout() {
		return duration - (System.currentTimeMillis() - sttime);
	}
}
