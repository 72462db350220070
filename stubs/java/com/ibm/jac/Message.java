/*
 * Stand-in for the compliance agent's Message: a named list of rows. A table message is named
 * after its table; an error message is named after its message id and holds the text as its row.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message {

	private final String name;
	private final Vector dataVector = new Vector();

	public Message(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Vector getDataVector() {
		return dataVector;
	}
}
