package lv.synelor.tools.util;

/**
 * Instances of this exception do not fill in a stack trace and therefore have a little performance penalty.
 *
 */
public class CheapException extends Exception {

	private static final long serialVersionUID = -913643512477961684L;

	/**
	 * Constructs a new {@code Exception} without a stack trace.
	 */
	public CheapException() {
    }
	
	/**
	 * Constructs a new {@code Exception} with the
	 * specified detail message and the specified cause.
	 *
	 * @param detailMessage the detail message for this exception.
	 * @param throwable the cause of this exception.
	 */
	public CheapException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	/**
	 * Constructs a new {@code Exception} with the
	 * specified detail message.
	 *
	 * @param detailMessage the detail message for this exception.
	 */
	public CheapException(String detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * Constructs a new {@code Exception} with the
	 * specified cause.
	 *
	 * @param throwable the cause of this exception.
	 */
	public CheapException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Skipping super.fillInStackTrace() means no frames are captured when the exception is built.
	 * Creating and throwing it stays cheap, but logged traces show only the message and the cause,
	 * never where it was thrown.
	 */
	@Override
	public Throwable fillInStackTrace() {
		// Do not fill. Let it stay cheap
		return this;
	}
}
