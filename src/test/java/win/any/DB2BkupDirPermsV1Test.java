package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the collector as stubs/run-collector does: in the working directory that the build gives
 * the tests (target/work), with the helper stand-ins where the collector looks for them, the DB2
 * stand-in first on PATH and a catalog that each test writes.
 */
public class DB2BkupDirPermsV1Test {

	/**
	 * On this platform the backslashes are plain name characters, so this prefix names files in
	 * the working directory. It must equal getRuntimePath's result for a collector that no
	 * CollectorClassLoader loaded, or exec() finds no helper.
	 */
	private static final String SCRIPTS = ".\\scripts\\win.any.DB2BkupDirPermsV1\\";
	/**
	 * These are the expected values of the 14 permission columns (7 to 20) as rows() joins them:
	 * ALL is what a directory's owner gets, and READ_EXECUTE is what an r-x grant gives.
	 */
	private static final String ALL = "11111111111111";
	private static final String READ_EXECUTE = "10010101001001";

	@Rule
	public TemporaryFolder folders = new TemporaryFolder();

	/**
	 * Holds everything printed to System.out while layOut's redirection is in place;
	 * CollectorV2.logMessage prints there, so warnings are asserted by searching this text.
	 */
	private final ByteArrayOutputStream logged = new ByteArrayOutputStream();
	private PrintStream stdout;
	/**
	 * Owner and group names of the temporary root, which the tests expect as the grantees reported
	 * for backup directories created under it.
	 */
	private String me;
	private String myGroup;

	@Before
	public void layOut() throws IOException {
		// REPLACE_EXISTING restores helpers that an earlier test overwrote or deleted, and
		// COPY_ATTRIBUTES keeps their execute bit.
		for (String helper : new String[] { "FilePerms.exe", "groups.exe" }) {
			Files.copy(Paths.get(System.getProperty("stubs"), helper), Paths.get(SCRIPTS + helper),
					StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		}
		PosixFileAttributes attributes = Files.readAttributes(folders.getRoot().toPath(), PosixFileAttributes.class);
		me = attributes.owner().getName();
		myGroup = attributes.group().getName();
		stdout = System.out;
		System.setOut(new PrintStream(logged, true));
	}

	@After
	public void restore() {
		// Without this, the output of later tests would keep going into this test's buffer.
		System.setOut(stdout);
	}

	@Test
	public void describesItsTablesAndParameters() {
		DB2BkupDirPermsV1 collector = new DB2BkupDirPermsV1();
		assertEquals(5, collector.getReleaseNumber());
		assertArrayEquals(new String[] { "Windows" }, collector.getCompatibleOS());
		assertEquals(Arrays.asList("USER_NAME", "GROUP_NAME"), collector.getParameters());
		CollectorTable[] tables = collector.getTables();
		assertEquals("WIN_DB2_BKUP_DIR_USR_PERMS_V1", tables[0].getName());
		assertEquals("WIN_DB2_BKUP_DIR_GRP_PERMS_V1", tables[1].getName());
		assertEquals(2, tables.length);
		assertEquals(22, tables[0].getColumns().size());
		assertEquals(22, tables[1].getColumns().size());
	}

	@Test
	public void defaultsReportEachOffendingGrantPerDatabaseAndTablespace() throws IOException {
		Path dir = backupDirectory("rwxr-xr-x");
		// SAMPLE's two backups share the directory; the remote database is not asked.
		catalog("instance|DB2|db2inst1|db2iadm1||",
				"database|DB2|SAMPLE|local",
				"database|DB2|TOOLS|local",
				"database|DB2|REMOTEDB|remote",
				"backup|DB2|SAMPLE|" + dir + "|SYSCATSPACE",
				"backup|DB2|SAMPLE|" + dir + "|USERSPACE1",
				"backup|DB2|TOOLS|" + dir + "|SYSTOOLSPACE",
				"backup|DB2|REMOTEDB|" + folders.getRoot() + "/remote|SYSCATSPACE");
		Message[] messages = collect();
		assertEquals(2, messages.length);
		// Each grantee gets one row per database and tablespace: SAMPLE's two tablespaces in one
		// directory give two rows each, so the group table holds 3 tablespaces × 2 grantees = 6
		// rows.
		assertEquals(Arrays.asList(
				"SAMPLE SYSCATSPACE " + me + " " + ALL + " 1",
				"SAMPLE USERSPACE1 " + me + " " + ALL + " 1",
				"TOOLS SYSTOOLSPACE " + me + " " + ALL + " 1"), rows(messages[0]));
		assertEquals(Arrays.asList(
				"SAMPLE SYSCATSPACE Everyone " + READ_EXECUTE + " 1",
				"SAMPLE SYSCATSPACE " + myGroup + " " + READ_EXECUTE + " 1",
				"SAMPLE USERSPACE1 Everyone " + READ_EXECUTE + " 1",
				"SAMPLE USERSPACE1 " + myGroup + " " + READ_EXECUTE + " 1",
				"TOOLS SYSTOOLSPACE Everyone " + READ_EXECUTE + " 1",
				"TOOLS SYSTOOLSPACE " + myGroup + " " + READ_EXECUTE + " 1"), rows(messages[1]));
		// No warning of the HCVHC02 series may be logged for this well-formed catalog.
		assertFalse(logged.toString(), logged.toString().contains("HCVHC02"));
	}

	@Test
	public void parametersReplaceTheDefaults() throws IOException {
		// With rwxrwx---, only the owner and the group get rights, so naming both as valid leaves
		// no offending grant.
		oneDatabase(backupDirectory("rwxrwx---").toString());
		// Through collect(), the second value is " myGroup " with spaces, the third is an empty
		// string and the fourth is null. Empty tables show that the spaced name still matched, and
		// the log must hold HCVHC0202W.
		Message[] messages = collect("USER_NAME=" + me, "GROUP_NAME= " + myGroup + " ", "GROUP_NAME=", "GROUP_NAME");
		assertEquals(Collections.emptyList(), rows(messages[0]));
		assertEquals(Collections.emptyList(), rows(messages[1]));
		assertTrue(logged.toString(), logged.toString().contains("HCVHC0202W"));
	}

	/**
	 * The timeout fails a run that goes on too long over 4000 names. With rwxrwxrwx the group
	 * table would otherwise list grants, so an empty table shows the location was dropped.
	 */
	@Test(timeout = 10000)
	public void aLocationThatFitsNoBatchBesideTheValidNamesIsDropped() throws IOException {
		oneDatabase(backupDirectory("rwxrwxrwx").toString());
		String[] users = new String[4000];
		for (int i = 0; i < users.length; i++) {
			users[i] = "USER_NAME=user" + i;
		}
		assertEquals(Collections.emptyList(), rows(collect(users)[1]));
	}

	@Test
	public void missingBackupDirectoryGivesFileExistsZeroInBothTables() throws IOException {
		String gone = folders.getRoot() + "/gone";
		oneDatabase(gone);
		Message[] messages = collect();
		for (Message message : messages) {
			// Index 0 is the header row, so index 1 is the first data row; column 4 holds the
			// directory, and column 21, a short, holds 0 when it is missing.
			Object[] row = (Object[]) message.getDataVector().get(1);
			assertEquals(gone, row[4]);
			assertEquals((short) 0, row[21]);
		}
		assertTrue(logged.toString(), logged.toString().contains("HCVHC0207W Specified backup directory " + gone));
	}

	@Test
	public void missingHelperGivesOnlyItsError() throws IOException {
		oneDatabase(backupDirectory("rwxr-xr-x").toString());
		// layOut copies the helper back before the next test.
		Files.delete(Paths.get(SCRIPTS + "FilePerms.exe"));
		Message[] messages = collect();
		assertEquals(1, messages.length);
		assertEquals("HCVHC0005E", messages[0].getName());
	}

	@Test
	public void noInstanceGivesHeaderRowsAndAWarning() throws IOException {
		// With an empty catalog, each table message keeps only its header row.
		catalog();
		Message[] messages = collect();
		assertEquals(2, messages.length);
		assertEquals(1, messages[0].getDataVector().size());
		assertEquals(1, messages[1].getDataVector().size());
		assertTrue(logged.toString(), logged.toString().contains("HCVHC0200W"));
	}

	@Test
	public void databaseThatDB2CannotFindIsWarnedAndSkipped() throws IOException {
		Path dir = backupDirectory("rwx------");
		catalog("instance|DB2|db2inst1|||",
				"database|DB2|GONE|missing",
				"database|DB2|SAMPLE|local",
				"backup|DB2|GONE|" + dir + "|SYSCATSPACE",
				"backup|DB2|SAMPLE|" + dir + "|SYSCATSPACE");
		Message[] messages = collect();
		assertEquals(Arrays.asList("SAMPLE SYSCATSPACE " + me + " " + ALL + " 1"), rows(messages[0]));
		// DB2's SQL1013N answer with SQLSTATE=42705 becomes a DB2Exception with SQLCODE "-1013"
		// through DB2Instance.run's pattern, and SAMPLE is still reported after the warning.
		assertTrue(logged.toString(), logged.toString().contains(
				"HCVHC0205W An error occurred while executing db2 command on the GONE database. The database belongs to DB2 instance. SQLCODE: -1013,  SQLSTATE: 42705."));
	}

	@Test
	public void filePermsErrorLinesAreWarnedAndAKindElevenErrorKeepsTheGrantee() throws IOException {
		Path dir = backupDirectory("rwx------");
		oneDatabase(dir.toString());
		// The two ERROR: 14 lines before FILE: name grantees that do not exist: ghost is warned as
		// a user, and db2iadm1, the instance group in the catalog, as a group. ERROR: 511 after
		// USER:intruder is warned, yet the intruder row still carries its PERMISSION flags.
		filePerms(0, "ERROR: 14 USER: ghost", "ERROR: 14 USER: db2iadm1",
				"FILE:" + dir, "USER_COUNT:1", "TYPE:1", "USER:intruder", "ERROR: 511",
				"PERMISSION:10000000000000", "END_OF_PERMS");
		Message[] messages = collect();
		assertEquals(Arrays.asList("SAMPLE SYSCATSPACE intruder 10000000000000 1"), rows(messages[0]));
		String log = logged.toString();
		assertTrue(log, log.contains("HCVHC0024W The user ghost does not exist."));
		assertTrue(log, log.contains("HCVHC0063W The group db2iadm1 does not exist."));
		assertTrue(log, log.contains("HCVHC0041W An error occurred during the GetEffectiveRightsFromAcl API call"));
	}

	@Test
	public void malformedFilePermsOutputOrExitCodeGivesOneError() throws IOException {
		Path dir = backupDirectory("rwx------");
		oneDatabase(dir.toString());
		// An unknown line gives HCVHC0059E, and a non-zero exit gives HCVHC0012E, each as the only
		// message; collect() makes a fresh collector each time.
		filePerms(0, "FILE:" + dir, "SURPRISE");
		assertEquals("HCVHC0059E", single(collect()));
		filePerms(3, "FILE:" + dir, "USER_COUNT:0", "ERROR: 7");
		assertEquals("HCVHC0012E", single(collect()));
	}

	@Test
	public void membersOfAValidGroupAreValidUsers() throws IOException {
		oneDatabase(backupDirectory("rwx------").toString());
		// Admins holds alice and the test user, and the line "empty:" gives a group with no
		// members.
		helper("groups.exe", "echo 'Admins:alice, " + me + "'; echo 'empty:'");
		// The lower-case name admins is expected to match Admins, so the test user counts as valid
		// and the user table is empty.
		Message[] messages = collect("GROUP_NAME=admins");
		assertEquals(Collections.emptyList(), rows(messages[0]));
		assertTrue(logged.toString(), logged.toString().contains("HCVHC0202W"));
		// A non-zero exit of groups.exe makes getGroupUsers throw, and the run returns only
		// HCVHC0012E.
		helper("groups.exe", "exit 1");
		assertEquals("HCVHC0012E", single(collect()));
	}

	private Path backupDirectory(String mode) throws IOException {
		Path dir = folders.newFolder().toPath();
		Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString(mode));
		return dir;
	}

	private void oneDatabase(String backupDirectory) throws IOException {
		catalog("instance|DB2|db2inst1|db2iadm1||",
				"database|DB2|SAMPLE|local",
				"backup|DB2|SAMPLE|" + backupDirectory + "|SYSCATSPACE");
	}

	private void catalog(String... lines) throws IOException {
		// The relative path resolves in the working directory, so each test replaces the previous
		// catalog; each line is one |-separated record.
		Files.write(Paths.get("db2catalog"), Arrays.asList(lines));
	}

	/** Replaces FilePerms.exe with a script that prints the lines as FilePerms does, then exits. */
	private void filePerms(int exitCode, String... lines) throws IOException {
		// For example, lines "A" and "B" give printf '%s\n' '' 'A' 'B': an empty first line, then
		// one line each, converted to UTF-16 before the chosen exit. Lines must hold no single
		// quote, since each is wrapped in single quotes.
		helper("FilePerms.exe", "printf '%s\\n' '' '" + String.join("' '", lines) + "' | iconv -f UTF-8 -t UTF-16; exit " + exitCode);
	}

	private void helper(String name, String script) throws IOException {
		// Overwriting the copied helper keeps its file mode, so the script stays executable.
		Files.write(Paths.get(SCRIPTS + name), ("#!/bin/bash\n" + script + "\n").getBytes());
	}

	/** Hands in each NAME=value; a NAME without "=" is handed in as a null value. */
	private Message[] collect(String... parameters) {
		DB2BkupDirPermsV1 collector = new DB2BkupDirPermsV1();
		for (String parameter : parameters) {
			String[] nameValue = parameter.split("=", 2);
			// "GROUP_NAME=" gives an empty value; only the first "=" splits, so a value may itself
			// hold "=".
			collector.addParameterValue(nameValue[0], nameValue.length > 1 ? nameValue[1] : null);
		}
		return collector.executeV2();
	}

	private static String single(Message[] messages) {
		// Fails unless exactly one message came back; its name is then the error id.
		assertEquals(1, messages.length);
		return messages[0].getName();
	}

	/** The data rows as "database tablespace grantee flags exists", sorted. */
	private static List<String> rows(Message message) {
		List<String> rows = new ArrayList<>();
		// subList(1, ...) skips the header row at index 0.
		for (Object data : message.getDataVector().subList(1, message.getDataVector().size())) {
			Object[] row = (Object[]) data;
			StringBuilder flags = new StringBuilder();
			for (int i = 7; i < 21; i++) {
				flags.append(row[i]);
			}
			rows.add(row[1] + " " + row[2] + " " + row[6] + " " + flags + " " + row[21]);
		}
		// Sorting makes the comparison independent of the order in which the collector adds rows.
		Collections.sort(rows);
		return rows;
	}
}
