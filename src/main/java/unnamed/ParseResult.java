/*
 * Holds the code and message taken from a server answer; getStatus and getCode return the same
 * value.
 */
package unnamed;

/** Code (element 0) and message (element 2) of a [code, data, message] answer. */
public class ParseResult {
	private final int code;
	private final String message;

	public ParseResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public int getStatus() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
