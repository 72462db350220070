/*
 * Stand-in for the compliance agent's CollectorV2 base class: it holds the parameter values the
 * agent hands in, prints logged messages, builds error messages and traces through
 * java.util.logging (level FINER, off unless configured).
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

public abstract class CollectorV2 implements Collector {

	private final Hashtable parameterValues = new Hashtable();

	public abstract CollectorTable[] getTables();

	public abstract Message[] executeV2();

	/** The agent's part: hands in one value of a parameter; a name may be given more than once. */
	public void addParameterValue(String name, String value) {
		Vector values = (Vector) parameterValues.get(name);
		if (values == null) {
			parameterValues.put(name, values = new Vector());
		}
		values.addElement(value);
	}

	/** Returns a copy of the values handed in for the parameter, an empty Vector when none. */
	public Vector getParameterValues(String name) {
		Vector values = (Vector) parameterValues.get(name);
		return values == null ? new Vector() : new Vector(values);
	}

	public void logMessage(String id, String catalog, String text) {
		logMessage(id, catalog, text, null);
	}

	public void logMessage(String id, String catalog, String text, Object[] args) {
		System.out.println(id + " " + MessageFormat.format(text, args));
	}

	public Message errorMessage(String id, String catalog, String text, Object[] args) {
		return errorMessage(new LocalizedException(id, catalog, text, args));
	}

	public Message errorMessage(LocalizedException e) {
		Message message = new Message(e.messageId);
		message.getDataVector().addElement(new Object[] { e.getMessage() });
		return message;
	}

	public void entry(Object source, String method) {
		Logger.getLogger(source.getClass().getName()).entering(source.getClass().getName(), method);
	}

	public void exit(Object source, String method) {
		Logger.getLogger(source.getClass().getName()).exiting(source.getClass().getName(), method);
	}

	public void stackTrace(Throwable thrown, Object source, String method) {
		Logger.getLogger(source.getClass().getName()).throwing(source.getClass().getName(), method, thrown);
	}

	/** A table that the collector returns rows for: its name and its columns in row order. */
	public static class CollectorTable {

		private final String name;
		private final Vector columns = new Vector();

		public CollectorTable(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void addColumn(Column column) {
			columns.addElement(column);
		}

		public Vector getColumns() {
			return columns;
		}

		/** A column; the stand-in keeps its name, the agent's database the type and size. */
		public static class Column {

			private final String name;

			public Column(String name, int sqlType, int size) {
				this.name = name;
			}

			public String getName() {
				return name;
			}
		}
	}
}
