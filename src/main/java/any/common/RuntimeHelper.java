package any.common;

import com.ibm.jac.Collector;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Finds and starts a collector's helper commands, which live in .\scripts\<collector name>\
 * under the working directory.
 */
public class RuntimeHelper {

	/**
	 * Returns the path of the helper as the collector checks for it. The collector name comes
	 * from the CollectorClassLoader that loaded the collector, else from its class name.
	 */
	public static String getRuntimePath(String exe, Collector collector) {
		ClassLoader cl = collector.getClass().getClassLoader();
		String collectorName;
		if (cl instanceof CollectorClassLoader) {
			collectorName = ((CollectorClassLoader) cl).getCollectorClassName();
		} else {
			collectorName = collector.getClass().getName();
		}
		return new StringBuffer(".\\scripts\\").append(collectorName).append("\\").append(exe).toString();
	}

	/** Starts the helper with the arguments; its standard error goes to the collector's. */
	public static Process exec(String exe, String[] args, Collector collector) throws IOException {
		ArrayList command = new ArrayList();
		command.add(new File(getRuntimePath(exe, collector)).getAbsolutePath());
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
	}
}
