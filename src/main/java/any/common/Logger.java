package any.common;

import com.ibm.jac.Collector;
import com.ibm.jac.Message;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * Logs a collector's progress through java.util.logging, under the collector's class name.
 * Debug lines are logged at level FINE and show only where the logging configuration asks.
 */
public class Logger {

	private static final Handler STDOUT = new StreamHandler(System.out, new SimpleFormatter()) {
		public synchronized void publish(LogRecord record) {
			super.publish(record);
			flush();
		}
	};

	private final Collector collector;
	private final java.util.logging.Logger log;

	public Logger(Collector collector) {
		this.collector = collector;
		this.log = java.util.logging.Logger.getLogger(collector.getClass().getName());
	}

	/** Sends the log lines to standard output in place of the configured handlers, or back. */
	public void setAppendToStdout(boolean append) {
		log.removeHandler(STDOUT);
		if (append) {
			log.addHandler(STDOUT);
		}
		log.setUseParentHandlers(!append);
	}

	public void logCollectorEntryInformation() {
		info("Starting collector " + collector.getClass().getName() + ", release " + collector.getReleaseNumber());
	}

	public void logResultMessages(Message[] messages) {
		for (int i = 0; i < messages.length; i++) {
			info("Result message " + messages[i].getName() + ": " + messages[i].getDataVector().size() + " rows");
		}
	}

	public void debug(String text) {
		log.fine(text);
	}

	public void info(String text) {
		log.info(text);
	}

	public void warn(String text) {
		log.warning(text);
	}

	public void error(String text) {
		log.severe(text);
	}
}
