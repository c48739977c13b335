/*
 * Plain record of an encoding name, a rate per second and a channel count. The no-argument form
 * keeps the placeholder encoding with zero rate and zero channels.
 */
package telratix.recplaj.common;

public class PayloadType {
	public String encoding = "????";
	public int rate = 0; // Rate per sec
	public int channel = 0; // no. of channels

	public PayloadType() {
	}

	public PayloadType(String encoding, int rate, int channel) {
		this.encoding = encoding;
		this.rate = rate;
		this.channel = channel;
	}

	public String toString() {
		return "Payload: encoding="+encoding+"; rate="+rate+"; No. channels=" + channel;
	}
}
