/*
 * Checked exception carrying a message and, optionally, an underlying cause.
 */
package telratix.recplaj.common;

public class AddressParsingException extends Exception {
	public AddressParsingException(String s) {
		super(s);
	}
	public AddressParsingException(String s, Throwable t) {
		super(s,t);
	}
}
