package any.utils.DB2;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * One database of a DB2 instance, named by its alias in the database directory.
 */
public class DB2Database {

	private final DB2Instance instance;
	private final String dbName;

	DB2Database(DB2Instance instance, String dbName) {
		this.instance = instance;
		this.dbName = dbName;
	}

	public String getDbName() {
		return dbName;
	}

	/**
	 * Returns backup location -> Set of tablespace names from the database's backup history.
	 * Backups to one location share its key, and their tablespaces are joined.
	 */
	public Hashtable getBackupDirectories() throws IOException, DB2Exception {
		Hashtable directories = new Hashtable();
		Set tablespaces = new HashSet();
		String[] lines = instance.db2("list history backup all for " + dbName).split("\\R");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.matches("\\d{5} +\\S+")) {
				// "00001 SYSCATSPACE" under "Contains n tablespace(s):"
				tablespaces.add(line.substring(5).trim());
			} else if (line.startsWith("EID:") && line.contains("Location:")) {
				// The entry's last line names its location.
				String location = line.substring(line.indexOf("Location:") + "Location:".length()).trim();
				Set joined = (Set) directories.get(location);
				if (joined == null) {
					directories.put(location, tablespaces);
				} else {
					joined.addAll(tablespaces);
				}
				tablespaces = new HashSet();
			}
		}
		return directories;
	}
}
