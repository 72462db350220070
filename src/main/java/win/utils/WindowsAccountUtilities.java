package win.utils;

import any.common.Logger;
import any.common.RuntimeHelper;

import com.ibm.jac.Collector;
import com.ibm.jac.LocalizedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads this machine's accounts through the collector's helper commands.
 */
public class WindowsAccountUtilities {

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private final Logger logger;

	public WindowsAccountUtilities(Collector collector) {
		logger = new Logger(collector);
	}

	/**
	 * Runs the groups helper and returns group name -> Vector of member names. The helper prints
	 * one group a line: the group name, a colon, and the members separated by commas.
	 */
	public Hashtable getGroupUsers(String exe, Collector collector) throws LocalizedException {
		Hashtable groupUsers = new Hashtable();
		boolean failed;
		try {
			Process process = RuntimeHelper.exec(exe, new String[0], collector);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon == -1) {
					continue;
				}
				Vector members = new Vector();
				String[] names = line.substring(colon + 1).split(",");
				for (int i = 0; i < names.length; i++) {
					if (names[i].trim().length() != 0) {
						members.addElement(names[i].trim());
					}
				}
				groupUsers.put(line.substring(0, colon).trim(), members);
			}
			failed = process.waitFor() != 0;
		} catch (IOException | InterruptedException e) {
			failed = true;
		}
		if (failed) {
			throw new LocalizedException("HCVHC0012E",
					COMMON_MESSAGE_CATALOG,
					"An error occurred attempting to run the following executable file: {0}.",
					new Object[] { exe });
		}
		logger.debug("Groups and their members: " + groupUsers);
		return groupUsers;
	}
}
