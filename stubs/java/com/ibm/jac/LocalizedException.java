/*
 * Stand-in for the compliance agent's LocalizedException: an exception with a message id and a
 * text whose {n} placeholders are filled from its arguments.
 */
package com.ibm.jac;

import java.text.MessageFormat;

public class LocalizedException extends Exception {

	final String messageId;

	public LocalizedException(String messageId, String catalog, String text, Object[] args) {
		super(MessageFormat.format(text, args));
		this.messageId = messageId;
	}
}
