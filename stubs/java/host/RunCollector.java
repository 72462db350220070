/*
 * Stand-in for the compliance agent's part in a run, started by stubs/run-collector: creates the
 * collector, hands it the NAME=value arguments as parameter values, prints what it describes,
 * calls executeV2() and prints every returned message with all its rows.
 */
package host;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.util.Arrays;

import win.any.DB2BkupDirPermsV1;

public class RunCollector {

	public static void main(String[] args) {
		CollectorV2 collector = new DB2BkupDirPermsV1();
		for (String arg : args) {
			int equals = arg.indexOf('=');
			collector.addParameterValue(arg.substring(0, equals), arg.substring(equals + 1));
		}
		System.out.println(collector.getDescription());
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println("Compatible OS: " + Arrays.toString(collector.getCompatibleOS()));
		System.out.println("Parameters: " + collector.getParameters());
		for (CollectorTable table : collector.getTables()) {
			StringBuilder columns = new StringBuilder();
			for (Object column : table.getColumns()) {
				columns.append(' ').append(((CollectorTable.Column) column).getName());
			}
			System.out.println("Table " + table.getName() + ":" + columns);
		}
		for (Message message : collector.executeV2()) {
			System.out.println("Message " + message.getName() + ":");
			for (Object row : message.getDataVector()) {
				System.out.println("  " + Arrays.toString((Object[]) row));
			}
		}
	}
}
