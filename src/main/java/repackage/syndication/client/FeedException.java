/*
 * Checked exception for the feed client that can carry a cause, a message and an integer error
 * code; the code stays 0 unless the code-and-message constructor sets it.
 */
package repackage.syndication.client;

/**
 * Exception thrown by the feed client.
 */
public class FeedException extends Exception {
	private static final long serialVersionUID = -7479645796948092380L;


	int errorCode;
	
    public FeedException(final Throwable ex) {
    	initCause(ex);
    }
    
    public FeedException(final String message,final Throwable ex) {
    	super(message);
    	initCause(ex);
    }

    public FeedException(final String message) {
    	super(message);
    }

    public FeedException(final int errorCode,final String message) {
    	this(message);
    	this.errorCode = errorCode;
    }
    
    public int getErrorCode() {
    	return errorCode;
    }
}
