package any.utils.DB2;

import java.io.IOException;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One DB2 instance. Its commands run with DB2INSTANCE set to the instance name.
 */
public class DB2Instance {

	private static final String[] SYSTEM_GROUPS = { "SYSADM_GROUP", "SYSCTRL_GROUP", "SYSMAINT_GROUP" };

	// DB2's error message: SQLnnnnN, its text, and SQLSTATE=xxxxx, which may stand on a later line.
	private static final Pattern SQL_ERROR = Pattern.compile("^SQL(\\d+)N\\b(?:.*?SQLSTATE=(\\w+))?",
			Pattern.MULTILINE | Pattern.DOTALL);

	private final String instName;

	DB2Instance(String instName) {
		this.instName = instName;
	}

	public String getInstName() {
		return instName;
	}

	/**
	 * Returns SYSADM_GROUP, SYSCTRL_GROUP and SYSMAINT_GROUP -> group name from the database
	 * manager configuration; a group that is not set is empty.
	 */
	public Hashtable getSystemGroups() throws IOException, DB2Exception {
		Hashtable groups = new Hashtable();
		String[] lines = db2("get dbm cfg").split("\\R");
		for (int i = 0; i < lines.length; i++) {
			String[] setting = lines[i].split("=", 2);
			for (int g = 0; setting.length == 2 && g < SYSTEM_GROUPS.length; g++) {
				if (setting[0].trim().endsWith("(" + SYSTEM_GROUPS[g] + ")")) {
					groups.put(SYSTEM_GROUPS[g], setting[1].trim());
				}
			}
		}
		return groups;
	}

	/**
	 * Returns database alias -> DB2Database for the database directory entries at the location:
	 * LOCAL takes the entries of type Indirect, REMOTE those of type Remote.
	 */
	public Hashtable getDatabasesByLocation(String location) throws IOException, DB2Exception {
		String entryType = "LOCAL".equalsIgnoreCase(location) ? "Indirect" : "Remote";
		Hashtable databases = new Hashtable();
		String alias = null;
		String[] lines = db2("list db directory").split("\\R");
		for (int i = 0; i < lines.length; i++) {
			String[] setting = lines[i].split("=", 2);
			if (setting.length < 2) {
				continue;
			}
			if (setting[0].trim().equals("Database alias")) {
				alias = setting[1].trim();
			} else if (setting[0].trim().equals("Directory entry type") && setting[1].trim().equalsIgnoreCase(entryType)) {
				databases.put(alias, new DB2Database(this, alias));
			}
		}
		return databases;
	}

	/** Returns the instance owner's authorization ID as DB2 reports it. */
	public String getInstanceOwner() throws IOException, DB2Exception {
		String[] lines = db2("values SYSPROC.AUTH_GET_INSTANCE_AUTHID()").split("\\R");
		for (int i = 0; i + 1 < lines.length; i++) {
			if (lines[i].startsWith("---")) {
				return lines[i + 1].trim();
			}
		}
		return null;
	}

	/** Runs a db2 command for this instance and returns its output. */
	String db2(String command) throws IOException, DB2Exception {
		return run(instName, "db2 " + command);
	}

	/**
	 * Runs a DB2 command, with DB2INSTANCE set where an instance is given, and returns its output.
	 * Throws DB2Exception where the output holds DB2's error message.
	 */
	static String run(String instance, String command) throws IOException, DB2Exception {
		ProcessBuilder builder = new ProcessBuilder(command.split(" ")).redirectErrorStream(true);
		if (instance != null) {
			builder.environment().put("DB2INSTANCE", instance);
		}
		String output = new String(builder.start().getInputStream().readAllBytes());
		Matcher error = SQL_ERROR.matcher(output);
		if (error.find()) {
			throw new DB2Exception(error.group().trim(), "-" + error.group(1), error.group(2));
		}
		return output;
	}
}
