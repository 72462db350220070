package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

/**
 * A collector failure that carries its own message id and text, and turns any exception into
 * the error messages that a collector returns.
 */
public class CollectorException extends LocalizedException {

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	public CollectorException(String messageId, String catalog, String text, Object[] args) {
		super(messageId, catalog, text, args);
	}

	public Message[] getErrorMessages(CollectorV2 collector) {
		return new Message[] { collector.errorMessage(this) };
	}

	public static Message[] createErrorMessagesFromException(CollectorV2 collector, Exception e) {
		return new Message[] { collector.errorMessage("HCVHC0000E",
				COMMON_MESSAGE_CATALOG,
				"The {0} collector encountered an exception. The following exception was not handled: {1}.",
				new Object[] { collector.getClass().getName(), e.getClass().getName() }) };
	}
}
