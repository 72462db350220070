package any.utils.DB2;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The DB2 installation of this machine, asked through DB2's command line.
 */
public class DB2Server {

	/**
	 * Returns instance name -> DB2Instance for each instance that db2ilist lists, an empty table
	 * where DB2's command line is not on this machine.
	 */
	public Hashtable getAllInstances() throws DB2Exception {
		Hashtable instances = new Hashtable();
		String output;
		try {
			output = DB2Instance.run(null, "db2ilist");
		} catch (IOException e) {
			return instances;
		}
		String[] names = output.trim().split("\\s+");
		for (int i = 0; i < names.length; i++) {
			if (names[i].length() != 0) {
				instances.put(names[i], new DB2Instance(names[i]));
			}
		}
		return instances;
	}
}
