/* Stand-in for the xmlwise library: the exception Plist.load throws for a file it cannot parse. */
package xmlwise;

public class XmlParseException extends Exception {

	public XmlParseException(Throwable cause) {
		super(cause);
	}
}
