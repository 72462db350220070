package win.any;

import any.common.CollectorException;
import any.common.Logger;
import any.common.RuntimeHelper;
import any.utils.DB2.DB2Database;
import any.utils.DB2.DB2Exception;
import any.utils.DB2.DB2Instance;
import any.utils.DB2.DB2Server;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import win.utils.WindowsAccountUtilities;

public class DB2BkupDirPermsV1 extends CollectorV2 {
	
	private static final int RELEASE = 5;	

	/**
	 * Index 0 is the user table and index 1 is the group table. The order must match
	 * TABLE_DEFINITION and the messages indexes used when rows are added.
	 */
	private static final String[] TABLENAME = new String[]{
		"WIN_DB2_BKUP_DIR_USR_PERMS_V1", "WIN_DB2_BKUP_DIR_GRP_PERMS_V1"
	};
	
	private static final String DESCRIPTION = 
		"Description: Returns all DB2 backup directories, for each DB2 instance on the client, with permission values that do not belong to either the DB2 instance owner or the SYSADM, SYSMAINT, or SYSCTRL group.\n" +
		"Commands: FilePerms.exe, groups.exe\n" +
		"Default Parameters:\n" +
		"  Parameter Name:\n" +
		"    USER_NAME    Default Value: Instance owner\n" +
		"    GROUP_NAME   Default Value: System group mapped with DB2 SYSADM, SYSMAINT, or SYSCTRL group.";
	
	private static final String[] PARAMETERS = new String[]{
		"USER_NAME",
		"GROUP_NAME"
	};
	
	private static final String[] COMPATIBLE_OS = new String[]{	
		"Windows"
	};
	/**
	 * Rows are filled by position: 0 to 6 text, 7 to 20 permission flags in permission-string
	 * order, and 21 FILE_EXISTS. Both tables must keep 22 columns in this order.
	 */
	private static final CollectorTable.Column[][] TABLE_DEFINITION = {
		new CollectorTable.Column[]{
			new CollectorTable.Column("INSTANCE_NAME",           Types.VARCHAR, 20 ),
			new CollectorTable.Column("DATABASE_NAME",           Types.VARCHAR, 20 ),
			new CollectorTable.Column("TABLESPACE_NAME",         Types.VARCHAR, 20 ),
			new CollectorTable.Column("INSTANCE_OWNER",          Types.VARCHAR, 32 ),
			new CollectorTable.Column("DIRECTORY",               Types.VARCHAR, 256),
			new CollectorTable.Column("DOMAIN_NAME",             Types.VARCHAR, 64 ),
			new CollectorTable.Column("USER_NAME",               Types.VARCHAR, 32 ),			
			new CollectorTable.Column("FILE_READ_DATA",          Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_DATA",         Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_APPEND_DATA",        Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_READ_EA",            Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_EA",           Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_EXECUTE",            Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_DELETE_CHILD",       Types.SMALLINT, 0),			
			new CollectorTable.Column("FILE_READ_ATTRIBUTE",     Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_ATTRIBUTE",    Types.SMALLINT, 0),
			new CollectorTable.Column("DELETE",                  Types.SMALLINT, 0),
			new CollectorTable.Column("READ_CONTROL",            Types.SMALLINT, 0),
			new CollectorTable.Column("WRITE_DAC",               Types.SMALLINT, 0),
			new CollectorTable.Column("WRITE_OWNER",             Types.SMALLINT, 0),
			new CollectorTable.Column("SYNCHRONIZE",             Types.SMALLINT, 0),	
			new CollectorTable.Column("FILE_EXISTS",             Types.SMALLINT, 0)	
		},
		new CollectorTable.Column[]{
			new CollectorTable.Column("INSTANCE_NAME",           Types.VARCHAR, 20 ),
			new CollectorTable.Column("DATABASE_NAME",           Types.VARCHAR, 20 ),
			new CollectorTable.Column("TABLESPACE_NAME",         Types.VARCHAR, 20 ),
			new CollectorTable.Column("INSTANCE_OWNER",          Types.VARCHAR, 32 ),
			new CollectorTable.Column("DIRECTORY",               Types.VARCHAR, 256),
			new CollectorTable.Column("DOMAIN_NAME",             Types.VARCHAR, 64 ),	
			new CollectorTable.Column("GROUP_NAME",              Types.VARCHAR, 256),
			new CollectorTable.Column("FILE_READ_DATA",          Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_DATA",         Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_APPEND_DATA",        Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_READ_EA",            Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_EA",           Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_EXECUTE",            Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_DELETE_CHILD",       Types.SMALLINT, 0),			
			new CollectorTable.Column("FILE_READ_ATTRIBUTE",     Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_ATTRIBUTE",    Types.SMALLINT, 0),
			new CollectorTable.Column("DELETE",                  Types.SMALLINT, 0),
			new CollectorTable.Column("READ_CONTROL",            Types.SMALLINT, 0),
			new CollectorTable.Column("WRITE_DAC",               Types.SMALLINT, 0),
			new CollectorTable.Column("WRITE_OWNER",             Types.SMALLINT, 0),
			new CollectorTable.Column("SYNCHRONIZE",             Types.SMALLINT, 0),	
			new CollectorTable.Column("FILE_EXISTS",             Types.SMALLINT, 0)
		}
	};
	
	private final String COLLECTOR_NAME = this.getClass().getName();
	
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	private static final String EXECUTE_METHOD_NAME = "executeV2()";
	
	private static final short FALSE = 0;
	private static final short TRUE = 1;

	// name of the executable file that calls some win32 apis to enumerate the group members
    private static final String GROUPS_EXECUTABLE = "groups.exe";
	
	// name of the executable file that returns the file permissions for a specified file.
	private static final String FILE_PERMS_EXECUTABLE = "FilePerms.exe";
	
	// Message identifiers for the various record types returned from FilePerms.exe
	// Different types of information are preceded with these message identifiers in the
	// output stream
	private static final String FILE_IND = "FILE:";
	private static final String USER_COUNT_IND = "USER_COUNT:";
	private static final String USER_IND = "USER:";
	private static final String TYPE_IND = "TYPE:";
	private static final String PERMISSION_IND = "PERMISSION:";
	private static final String ERROR_IND = "ERROR:";
    
	// Message identifier for the end of the current DACL in FilePerms. 
	// This token is written to the output stream after writing all the data for the current security descriptor
    private static final String END_OF_PERMS_IND = "END_OF_PERMS";
    
	// some constants to identify the different types of errors that are returned from the API
	// wrapper class for various Win32 APIs
	// These codes must match what gets returned from FilePerms.exe
	private static final int RET_MODE = 1;            
	private static final int WARN_MEMERR = 2;         
	private static final int WARN_NODACL = 3;         
	private static final int WARN_INVALIDSID = 4;    
	private static final int WARN_INVALIDACE = 5;   
	private static final int WARN_NOUSERS = 7;
	private static final int TRUSTEE_NOT_FOUND = 14;
	
	private static final int API_EFFRIGHTS = 11;
	private static final String EFFRIGHTS = "GetEffectiveRightsFromAcl";
	private static final int API_ACL = 12;
	private static final String ACL = "GetAclInformation";
	private static final int API_ACE = 13;
	private static final String ACE = "GetAce";
	private static final int API_ACLOOKUP = 14;
	private static final String ACLOOKUP = "LookupAccount";
	private static final int API_SIDLOOKUP = 15;
	private static final String SIDLOOKUP = "LookupAccountSid";
	private static final int API_FILESEC = 16;
	private static final String FILESEC = "GetFileSecurity";
	private static final int API_SECDESDACL = 17;
	private static final String SECDESDACL = "GetSecurityDescriptorDacl";
	
	// Identifies the various fields that get returned in the output for FilePerms.exe
	private static final int GET_FILENAME = 0;
	private static final int GET_USERCOUNT = 1;
	private static final int GET_USERNAME = 2;
	private static final int GET_TYPE = 3;
	private static final int GET_PERMISSIONS = 4;
	private static final int GET_ERROR = 5;
	private static final int END_OF_PERMS_STATE = 6;
	
	// Identifies the various account types returned by the calls to obtain account type from the FilePerms executable
	// These correspond to the enumeration from the API, SID_NAME_USE
	private static final String USER = "1";
	private static final String GROUP = "2";
	private static final String ALIAS = "4";
	private static final String WELL_KNOWN_GROUP = "5";
	
	// Keys of the system groups that will be checked for the db2 instance.
	// Administrators is used when no SYSADM group is configured.
	private static final String SYSADM_GROUP = "SYSADM_GROUP";
	private static final String SYSCTRL_GROUP = "SYSCTRL_GROUP";
	private static final String SYSMAINT_GROUP = "SYSMAINT_GROUP";
	private static final String ADMIN_GROUP = "Administrators";
	
	
	// Values for the permission masks that can be set on the backup directories
	// The values must match the permission masks that can be set on a file using the Win32 
	// API that is called by this collector
	private static final String NO_PERMISSION = "00000000000000";
	private static final String ALL_PERMISSIONS = "11111111111111";		
	
	/**
	 * Upper bound for the estimated command line of one FilePerms run. It is kept below the
	 * 32767-character Windows command-line limit.
	 */
	private static final int MAX_ARG_LEN = 32700;

	private Logger logger = new Logger(this);

   /**
    * <p>
    * Returns the list of operating systems that are compatible with this
    * collector.
    * </p>
    * @return The list of compatible operating systems.
    */
	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}
	/**
	 * <p>
	 * Returns the revision number of the collector.
	 * </p>
	 * @return The revision number.
	 */
	public int getReleaseNumber() {
		return RELEASE;
	}
	/**
	 * <p>
	 * Returns a textual description of the collector
	 * </p>
	 * @return Returns a textual description of the collector
	 */
	public String getDescription() {
		return DESCRIPTION;
	}
	/**
	 * <p>
	 * Returns a <code>Vector</code> of parameters that are associated with the collector
	 * </p>
	 * @return A <code>Vector</code> of parameters that are associated with the collector
	 */
	public Vector getParameters() {
		Vector vec = new Vector();
		vec.addAll( Arrays.asList( PARAMETERS ));
		return vec;
	}
	/**
	 * <p>
	 * Returns an array of <code>CollectorTable</code> objects that describe the tables returned by the 
	 * collector.
	 * </p>
	 * @return The tables returned by the collector
	 */
	public CollectorTable[] getTables() {
		CollectorTable[] tables = new CollectorTable[TABLENAME.length];
		
		for(int i = 0; i < TABLENAME.length; i++) {
			tables[i] = new CollectorTable( TABLENAME[i]);
			for( int colIndex = 0; colIndex < TABLE_DEFINITION[i].length; colIndex++ ) {
				tables[i].addColumn( TABLE_DEFINITION[i][colIndex] );
			}
		}
		return tables;
	}
	
	/** 
	 *
	 * <p>Overrides the executeV2() method in CollectorV2
	 *
	 * <p>Collects information on the db2 backup directories for all local 
	 * db2 databases on the current system and looks for any directories that grant
	 * permissions to accounts other than the valid users and groups, or that do not
	 * grant full permission to the valid users and groups.
	 *
	 *@see com.ibm.jac.CollectorV2#executeV2()
	 */	
	public Message[] executeV2() {
		Message[] return_messages = null;
		// A CollectorException is answered with its own messages, and any other exception is
		// turned into error messages. Only a successful run logs its result messages.
		logger.setAppendToStdout(true);
		
		logger.logCollectorEntryInformation();
		
		try {
			return_messages = internalExecute();
		} catch(CollectorException e) {
			return e.getErrorMessages(this);
		} catch(Exception e) {
			stackTrace(e, this, EXECUTE_METHOD_NAME );
			exit( this, EXECUTE_METHOD_NAME);
			return CollectorException.createErrorMessagesFromException(this, e);
		}
		
		logger.logResultMessages(return_messages);
		
		return return_messages;
	}

	public Message[] internalExecute() throws CollectorException {
		try{	
			entry (this, EXECUTE_METHOD_NAME);


			Message[] messages = new Message[TABLENAME.length];
			Object[] colData;				
			Vector[] colDefs = new Vector[TABLENAME.length];
			CollectorTable[] tables = getTables();
			
			// The first row of each table message holds the column names. Data rows are appended
			// after it.
			for (int i=0;i<TABLENAME.length;i++) {		
				messages[i] = new Message(TABLENAME[i]);
			
				colDefs[i] = tables[i].getColumns();
				colData = new String[colDefs[i].size()];
				for (int count=0; count<colDefs[i].size(); count++){
					colData[count] = (( CollectorV2.CollectorTable.Column )colDefs[i].elementAt(count)).getName();
				}		

				messages[i].getDataVector().addElement(colData);
			}

			// Determine the collector name used to locate the executables
			ClassLoader cl = this.getClass().getClassLoader();
			String collectorName;
			// if the classloader for the class is a Collector Classloader, get the collector name from it.
			if ((cl instanceof CollectorClassLoader) == true) {
				collectorName = ((CollectorClassLoader)cl).getCollectorClassName();
			}
			else {
				collectorName = this.getClass().getName();
			}
			
			// The existence checks use these relative paths under the working directory. The
			// actual runs pass only the bare executable names to WindowsAccountUtilities and
			// RuntimeHelper.
			String strGroupsExecutable = new StringBuffer(".\\scripts\\").append(collectorName).append("\\").append(GROUPS_EXECUTABLE).toString();
			String filePermsExecutable = new StringBuffer(".\\scripts\\").append(collectorName).append("\\").append(FILE_PERMS_EXECUTABLE).toString();
		
			// Make sure that the group.exe executable can be found
			if(!( new File(strGroupsExecutable )).exists()){
				return new Message[]{ errorMessage("HCVHC0005E",
													COMMON_MESSAGE_CATALOG, 
													"The {0} command was not found.", 
													new Object[] { strGroupsExecutable })};
			}
			// Make sure that the file perms executable can be found
			if(!( new File(filePermsExecutable )).exists()){
				return new Message[]{ errorMessage("HCVHC0005E",
													COMMON_MESSAGE_CATALOG, 
													"The {0} command was not found.", 
													new Object[] { filePermsExecutable })};
			}
			
			// Enumerate the users within the groups
			WindowsAccountUtilities accountUtils = new WindowsAccountUtilities(this);
			Hashtable groupUsers = accountUtils.getGroupUsers(GROUPS_EXECUTABLE, this);

			Vector userValues = getParameterValues(PARAMETERS[0]);
			Vector grpValues = getParameterValues(PARAMETERS[1]);
			
			// removes all null elements if any in vectors
			removeNulls(userValues);
			removeNulls(grpValues);
					
			// Instantiate a local instance of DB2Server and get list of instances
			DB2Server server = new DB2Server();
			logger.info("DB2Server processed");
			Hashtable instanceTable = server.getAllInstances();
			logger.info("Number of DB2 instances found: " + (instanceTable != null ? instanceTable.size() : 0));
			if(instanceTable == null || instanceTable.isEmpty()) {
				// No DB2 instance is configured on the system
				logMessage("HCVHC0200W", 
						COMMON_MESSAGE_CATALOG, 
						"No DB2 instance is configured on the client system.");
				// With no instances, each table message holds only its header row and the
				// no-violation warning is not logged.
				return messages;
			}

			// For each DB2 instance, get the list of local db2 databases
			DB2Instance instance;
			DB2Database dbInstance;
			String instanceName;
			String instanceOwner;
			String dbName;
			Enumeration dbNamesEnum;
			Hashtable systemGroups;	// system level groups
			Hashtable databases;	// all local databases for the DB2 instance
			
			int totalFilesWithViolation = 0;
			
			for(Enumeration instanceEnum = instanceTable.elements(); instanceEnum.hasMoreElements();){
				instance = (DB2Instance)instanceEnum.nextElement();
				instanceName = instance.getInstName();
				logger.debug("Processing DB2 instance: '" + instanceName + "'");
				
				// All user and group names for the current DB2 instance
				ArrayList userNames  = new ArrayList();	// this is the instance owner if not specified by user
				ArrayList groupNames = new ArrayList();
				
				// contains the backup locations and tablespaces for all databases for the current DB2 instance
				HashMap masterBackupLoc = new HashMap();
				StringBuffer tmpDBBkupLoc = new StringBuffer();
				ArrayList listDBBkupLoc = new ArrayList(); // list of all backup locations
			
				try{
					// obtain all applicable instance level information
					
					// get system groups
					systemGroups = instance.getSystemGroups();
					
					// get all local databases for the instance
					databases = instance.getDatabasesByLocation("LOCAL");
					logger.debug("Number of local databases retrieved: " + (databases != null ? databases.size() : 0));

					// get instance owner
					instanceOwner = instance.getInstanceOwner();
					logger.debug("DB2 instance: '" + instanceName + "', owner: '" + instanceOwner + "'");
				} catch(DB2Exception e) {
					stackTrace( e, this, EXECUTE_METHOD_NAME );
					logMessage("HCVHC0204W", 
							COMMON_MESSAGE_CATALOG, 
							"An error occurred while executing the db2 command on the {0} instance. SQLCODE: {1},  SQLSTATE: {2}.",
							new Object[]{instanceName, e.getSQLCode(), e.getSQLState()});
						// A DB2 failure at instance level skips the whole instance, while a
						// failure for one database skips only that database.
						continue;
				}
				
				// now based on the flags figure out the users and groups associated with current instance
				if( userValues.size() == 0 && instanceOwner != null ) {
					userNames.add( instanceOwner );
				} else {
					userNames.addAll( userValues );
				}
				
				// GROUP_NAME parameters replace the DB2 system groups entirely. Without them, the
				// SYSADM group (or Administrators when none is set) is used, plus the SYSCTRL and
				// SYSMAINT groups when configured. Members of every valid group also become valid
				// users.
				if( grpValues.size() != 0 ) {
					String grpVal = null;
					for( int i = 0; i < grpValues.size(); i++ ) {
						grpVal = (String)grpValues.elementAt( i );
						// Add the group name as a valid group name
						groupNames.add(grpVal);
						// Enumerate the users in the group and include them as valid users
						addUsers(groupUsers, grpVal, userNames);
					}
				} else {
					String grpVal = null;
					// Get the SYSADM_GROUP from the system groups				
					grpVal = (String) systemGroups.get(SYSADM_GROUP);
					if( grpVal != null && grpVal.length() != 0 ) {
						// Add the sysadm group as a valid group name
						groupNames.add(grpVal);
						// Enumerate the users in the group and include them as valid users
						addUsers(groupUsers, grpVal, userNames);
					} else {
						groupNames.add(ADMIN_GROUP);
						// Enumerate the users in the group and include them as valid users
						addUsers(groupUsers, ADMIN_GROUP, userNames);
					}
					// Get SYSCTRL_GROUP from the system groups
					grpVal = (String) systemGroups.get(SYSCTRL_GROUP);
					if( grpVal != null && grpVal.length() != 0 ) {
						// Add the sysctrl group as a valid group name
						groupNames.add(grpVal);
						// Enumerate the users in the group and include them as valid users
						addUsers(groupUsers, grpVal, userNames);
					}						
					
					// Get SYSMAINT_GROUP from the system groups
					grpVal = (String) systemGroups.get(SYSMAINT_GROUP);
					if( grpVal != null && grpVal.length() != 0 ) {
						// Add the sysmaint group as a valid group name
						groupNames.add(grpVal);
						// Enumerate the users in the group and include them as valid users
						addUsers(groupUsers, grpVal, userNames);
					}
				}	// End elseif group params
				logger.debug("All valid user names are: '" + userNames + "'");
				logger.debug("All valid group names are: '" + groupNames + "'");
				
				if(databases == null || databases.isEmpty()) {
					logMessage("HCVHC0201W",
								COMMON_MESSAGE_CATALOG,
								"No local database is configured for DB2 instance {0}.",
							new Object[]{ instanceName });
				} else {
					String dbLoc = null;
					
					for(dbNamesEnum = databases.elements(); dbNamesEnum.hasMoreElements();){
						dbInstance = (DB2Database)dbNamesEnum.nextElement();
						dbName = dbInstance.getDbName();
						logger.debug("Processing database: '" + dbName + "'");
						
						Hashtable bkpLocations = null;
						try{
							bkpLocations = dbInstance.getBackupDirectories();
							logger.debug("Number of backup directories found: " + (bkpLocations != null ? bkpLocations.size() : 0));
						} catch(DB2Exception e) {
							stackTrace( e, this, EXECUTE_METHOD_NAME );
							logMessage("HCVHC0205W", 	
									COMMON_MESSAGE_CATALOG, 
									"An error occurred while executing db2 command on the {0} database. The database belongs to {1} instance. SQLCODE: {2},  SQLSTATE: {3}.",
									new Object[]{dbName, instanceName, e.getSQLCode(), e.getSQLState()});
								continue;
						}

						if (bkpLocations == null || bkpLocations.isEmpty()) {
								continue;
						}

						for(Enumeration keysEnum = bkpLocations.keys(); keysEnum.hasMoreElements();){
							dbLoc = (String)keysEnum.nextElement();
							logger.debug("Processing backup directory: '" + dbLoc + "'");
							
							// check if the backup path exists on the system or not
							if (new File(dbLoc).getCanonicalFile().exists()) {
								Set tSpaceSet = (Set)bkpLocations.get(dbLoc);									
								// The trailing backslash is removed after the existence check, so
								// "D:\bk\" and "D:\bk" share one key and one FilePerms check.
								if(dbLoc.endsWith("\\")){	
									dbLoc = dbLoc.substring(0, dbLoc.length() - 1);
								}
								// Databases that share a backup directory are merged under one
								// key. The directory is queued for FilePerms only the first time
								// it is seen.
								if (masterBackupLoc.containsKey(dbLoc)) {
									HashMap tmpMap = (HashMap)masterBackupLoc.get(dbLoc);
									tmpMap.put(dbName, tSpaceSet);
									masterBackupLoc.put(dbLoc, tmpMap);
								} else {
									HashMap tmpMap = new HashMap();
									tmpMap.put(dbName, tSpaceSet);
									masterBackupLoc.put(dbLoc, tmpMap);
									
									// Quote the path and add it to the list of locations to check
									tmpDBBkupLoc.append(" \"").append(dbLoc).append("\"");
									String strDbLoc = new StringBuffer("\"").append(dbLoc).append("\"").toString();
									listDBBkupLoc.add(strDbLoc);
								}
							} else {  // Backup Directory is missing and hence build the entries...
								// Add default row with security flag as false in the output buffer and mark as missing/orphan
								Object rowData[];
								
								rowData = new Object[colDefs[0].size()];				
								rowData[0] = instanceName;
								rowData[1] = dbName;
								rowData[4] = dbLoc;
								rowData[21] = new Short(FALSE);
								messages[0].getDataVector().addElement(rowData);
								
								rowData = new Object[colDefs[1].size()];				
								rowData[0] = instanceName;
								rowData[1] = dbName;
								rowData[4] = dbLoc;
								rowData[21] = new Short(FALSE);
								messages[1].getDataVector().addElement(rowData);
								
								logMessage("HCVHC0207W",
											COMMON_MESSAGE_CATALOG, 
											"Specified backup directory {0} does not exist for database {1} within instance {2}.",
											new Object[]{dbLoc, dbName, instanceName});
							}
						}
					}
				}
				logger.debug("Backup directories, databases and tablespaces for the current DB2 instance: '" + masterBackupLoc + "'");
				
				StringBuffer strOwner = null;			
				
				// tmpDBBkupLoc is only read for its length, as a flag that at least one existing
				// backup directory was found for this instance.
				if (tmpDBBkupLoc.length() != 0) {
					
					// Append the list of valid group names to the owners list
					strOwner = new StringBuffer("\"");
					for (int i = 0; i < groupNames.size(); i++) {
						if (i != 0) {
							strOwner.append(", ");
						}
						strOwner.append(groupNames.get(i));
					}
					
					// Append the list of valid users to list of group names
					for( int i=0; i < userNames.size(); i++ ) {
						strOwner.append(", ").append(userNames.get(i));
					}
					strOwner.append("\"");
					
					// Now process the list of backup directories for bulk execution of Command
					int controlLen = (filePermsExecutable.length() + strOwner.length() + 128); // -d, -t, -u, bkpLocations ...
					int currentLen = controlLen; // -d, -t, -u, bkpLocations ...
					Vector vctBkpLoc = new Vector();

					String currentLoc;
					String[] args = null;
					// Locations are packed into batches that stay under MAX_ARG_LEN. When the next
					// location does not fit, the batch built so far is run and that location stays
					// in the list for the next batch. The last location always triggers a run. A
					// location that does not fit even an empty batch is logged and dropped.
					while( listDBBkupLoc != null && listDBBkupLoc.size() > 0 ) {
						boolean hasArray = false;
						currentLoc = (String)listDBBkupLoc.get(0);
						
						if( currentLoc != null && (controlLen + currentLoc.length()+2) < MAX_ARG_LEN ) {
							if( (currentLen + currentLoc.length()+2) < MAX_ARG_LEN ) {
								currentLen = currentLen + currentLoc.length() + 2;
								vctBkpLoc.add(currentLoc);
								listDBBkupLoc.remove(currentLoc);
								
								if( listDBBkupLoc.size() == 0 ) {
									// Argument layout: three fixed switches, then the owner
									// string, then the quoted locations from index 4 onward.
									args = new String[vctBkpLoc.size()+4];
									System.arraycopy(vctBkpLoc.toArray(), 0, args, 4, vctBkpLoc.size());
									hasArray = true;
									vctBkpLoc.clear();
									currentLen = controlLen;
								}
							} else {
								args = new String[vctBkpLoc.size()+4];
								System.arraycopy(vctBkpLoc.toArray(), 0, args, 4, vctBkpLoc.size());
								hasArray = true;
								vctBkpLoc.clear();
								currentLen = controlLen;
							}
							
							if( hasArray ) {
								args[0] = "-t";
								args[1] = "-d";
								args[2] = "-u";
								args[3] = strOwner.toString();
								totalFilesWithViolation += executeFilePermsCmd(args, instanceName, instanceOwner, masterBackupLoc, userNames, groupNames, messages, colDefs);
							}
						} else {
							logger.error("File name too long, ignoring: '" + currentLoc + "'");
							listDBBkupLoc.remove(0);
						}
					}
				}
			}  // End for of all DB2 instance
			
			// The count is of violation rows, one per grantee per tablespace, not of files.
			// Missing-directory rows are not included, so this warning can appear alongside them.
			if( totalFilesWithViolation == 0 ){
				logMessage("HCVHC0202W", 
						COMMON_MESSAGE_CATALOG, 
						"No record was found that violates the security check for the collector {0}.",
						new  Object[]{COLLECTOR_NAME});
			}
			return messages;			
		} catch(LocalizedException e) {
			exit( this, EXECUTE_METHOD_NAME );
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			return new Message[]{ errorMessage(e) };
		} catch (Exception e) {
			exit( this, EXECUTE_METHOD_NAME );
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			return new Message[]{ errorMessage("HCVHC0000E",
					COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
					new Object[]{ COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})};
		
		} catch(Throwable e) {
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			exit( this, EXECUTE_METHOD_NAME );
			return new Message[]{ errorMessage("HCVHC0000E",
					COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}",
					new Object[]{ COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})};
		}
	}
	
	/**
	 * Runs FilePerms once for one batch of directories and parses its output. It appends violation
	 * rows to messages and returns how many rows were added. It throws on malformed output, on a
	 * read failure, or on a nonzero exit code.
	 */
	private int executeFilePermsCmd(String[] args, String instanceName, String owner, 
									HashMap masterBackupLoc, ArrayList userNames, ArrayList groupNames,
									Message[] messages, Vector[] colDefs) 
											throws InterruptedException, LocalizedException {
		entry(this, "executeFilePermsCmd()");
		int totalFilesWithViolation = 0;
		Process process = null;
		BufferedReader reader = null;
		String calledFile = null;
		long rc = 0;
		String strFilePermsExecLocation = RuntimeHelper.getRuntimePath(FILE_PERMS_EXECUTABLE, this);
		try {
			String t_temp;
			int t_token = 0;
			boolean t_rdyToPopulate = true;
			boolean t_noMoreData = false;
			int t_numUsers = 0;
			String[][] t_userPerms = null;
			String[][] t_userInfo = null;
			int t_userAlloc = 0;
			int t_userPAlloc = 0;
			// Accepted line order: FILE, then USER_COUNT, then one TYPE, USER, PERMISSION triple
			// per grantee, then END_OF_PERMS. An ERROR line may come anywhere. Starting in the
			// GET_PERMISSIONS state lets the very first FILE line pass its order check. Any other
			// sequence throws HCVHC0059E or HCVHC0018E and aborts the whole collection.
			int t_lastState = GET_PERMISSIONS;
			try{
				logger.debug("About to execute FilePerms.exe");
				process = RuntimeHelper.exec(FILE_PERMS_EXECUTABLE, args, this);
				
				reader = new BufferedReader( new InputStreamReader( process.getInputStream(), "UNICODE" ) );
			} catch(IOException ex) {
				stackTrace(ex, this, "executeFilePermsCmd()");
				throw new LocalizedException("HCVHC0012E", 
						COMMON_MESSAGE_CATALOG, 
						"An error occurred attempting to run the following executable file: {0}.",
						new Object[] { FILE_PERMS_EXECUTABLE });
			}

			try{
				// skip the first character of the output
				reader.read();
				while(((t_temp = reader.readLine()) != null)){
					// Skip empty lines.
					t_temp = t_temp.trim();
					logger.debug("FilePerms output line: '" + t_temp + "'");
					if (t_temp.equals("")) {
						continue;
					}
						
					// Identify the type of data being read in from the output
					if(t_temp.startsWith(FILE_IND)){
						t_token = GET_FILENAME;
					}else if(t_temp.startsWith(USER_COUNT_IND)){
						t_token = GET_USERCOUNT;
					}else if(t_temp.startsWith(USER_IND)){
						t_token = GET_USERNAME;
					}else if(t_temp.startsWith(TYPE_IND)){
						t_token = GET_TYPE;
					}else if(t_temp.startsWith(PERMISSION_IND)){
						t_token = GET_PERMISSIONS;
					}else if(t_temp.startsWith(ERROR_IND)){
						t_token = GET_ERROR;
					}else if (t_temp.startsWith(END_OF_PERMS_IND)) {
						t_token = END_OF_PERMS_STATE;
					} else {
						throw new LocalizedException("HCVHC0059E", 
								COMMON_MESSAGE_CATALOG, 
								"Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
								new Object[]{strFilePermsExecLocation, t_temp});
					}
					switch(t_token){
						case GET_FILENAME:
							if (!(t_lastState == GET_ERROR || t_lastState == GET_PERMISSIONS || t_lastState == END_OF_PERMS_STATE)) {
								throw new LocalizedException("HCVHC0059E", 
										COMMON_MESSAGE_CATALOG, 
										"Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
										new Object[]{strFilePermsExecLocation, t_temp});
							}
							calledFile = t_temp.substring(FILE_IND.length());
							t_rdyToPopulate = true;
							t_noMoreData = false;
							break;

						case GET_USERCOUNT:
							if (!(t_lastState == GET_FILENAME)) {
								throw new LocalizedException("HCVHC0059E", 
										COMMON_MESSAGE_CATALOG, 
										"Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
										new Object[]{strFilePermsExecLocation, t_temp});
							}
							// Sizes both grantee arrays from the announced count. More grantee
							// blocks than this count run past the array end.
							t_numUsers  = Integer.parseInt(t_temp.substring(USER_COUNT_IND.length()));
							t_userPerms = new String[t_numUsers][2];
							t_userInfo  = new String[t_numUsers][2];
							t_userPAlloc = 0;
							t_userAlloc = 0;
							break;
							
						case GET_USERNAME:
							// TYPE fills a slot and USER completes it, so t_userAlloc advances on
							// USER lines. t_userPAlloc advances on PERMISSION lines. Each counter
							// moves once per grantee and must not exceed USER_COUNT, because the
							// arrays are sized exactly to that count.
							if (t_lastState == GET_TYPE) {
								t_userPerms[t_userPAlloc][0] = t_temp.substring(USER_IND.length());
								t_userInfo[t_userAlloc++][0] = t_temp.substring(USER_IND.length());
							} else {
								throw new LocalizedException("HCVHC0059E", 
										COMMON_MESSAGE_CATALOG, 
										"Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
										new Object[]{strFilePermsExecLocation, t_temp});
							}
							break;
							
						case GET_TYPE:
							if (t_lastState == GET_USERCOUNT || t_lastState == GET_PERMISSIONS) {
								t_userInfo[t_userAlloc][1] = t_temp.substring(TYPE_IND.length());
							} else {
								throw new LocalizedException("HCVHC0059E", 
										COMMON_MESSAGE_CATALOG, 
										"Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
										new Object[]{strFilePermsExecLocation, t_temp});
							}
							break;
							
						case GET_PERMISSIONS:
							if (t_lastState == GET_USERNAME || (t_lastState == GET_ERROR && rc == API_EFFRIGHTS)) {
								String tmp1 = t_temp.substring(PERMISSION_IND.length());
								// Only the text after the first colon is kept, and only when the
								// colon is not the first character. For example "abc:0101" becomes
								// "0101".
								if ( tmp1.indexOf(':') > 0 ) {
									tmp1 = tmp1.substring(tmp1.indexOf(':')+1);
								} 
								t_userPerms[t_userPAlloc++][1] = tmp1.trim(); 
							} else {
								throw new LocalizedException("HCVHC0059E", 
										COMMON_MESSAGE_CATALOG, 
										"Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
										new Object[]{strFilePermsExecLocation, t_temp});
							}	
							break;
							
						case GET_ERROR:
							// The line has the form "ERROR: <code>" or "ERROR: <code> USER:
							// <name>". For example "ERROR: 14 USER: bob" gives posn 3, code 14 and
							// name "bob"; the 5 skipped characters are the length of "USER:". A
							// code that is not numeric throws NumberFormatException.
							String tmp = t_temp.substring(ERROR_IND.length()).trim();
							String extUserName = null;
							int posn = tmp.indexOf("USER:");
							String tVal = null;
							if(posn != -1){
								// the error refers to a user name
								tVal = tmp.substring(0, posn);
								extUserName = tmp.substring(posn+5).trim();
								rc = Long.parseLong(tVal.trim());
							}else{
								rc = Long.parseLong(tmp.trim());
								extUserName = null;
							}
							long err = rc;
							// FilePerms error codes pack two values: the last two digits pick the
							// error kind and the digits above carry an API error code. For example
							// 512 gives kind 12 (GetAclInformation) with code 5. Only the kind is
							// kept in rc, and err keeps the full value for logErrorForCode.
							rc = rc % 100;
							switch((int)rc) {
								case WARN_NOUSERS:
									//there are no users
									t_numUsers = 0;
									t_noMoreData = true;									
									break;
								case TRUSTEE_NOT_FOUND:
									// The trustee name is looked up among the valid group names
									// only to choose between the group and the user wording of the
									// warning.
									if(groupNames.contains(extUserName)){
										logMessage("HCVHC0063W",
													COMMON_MESSAGE_CATALOG, 
													"The group {0} does not exist.",
													new Object[]{extUserName});	
									} else {
										logMessage("HCVHC0024W",
													COMMON_MESSAGE_CATALOG, 
													"The user {0} does not exist.",
													new Object[]{extUserName});	
									}
									t_rdyToPopulate = false;
									break;
								default:
									logErrorForCode(err, calledFile);
									t_rdyToPopulate = false;
									break;
							}
							// A kind-11 error (GetEffectiveRightsFromAcl) does not abandon the
							// file. The grantee arrays are kept, t_rdyToPopulate is set back to
							// true, and the next PERMISSION line is accepted even though no USER
							// line came before it (see case GET_PERMISSIONS). rc keeps the value
							// 11 until the next ERROR line.
							if(rc == API_EFFRIGHTS){	
								// continue processing without re-initialization
								t_rdyToPopulate = true;
								break;		
							}
							// Every other error drops the current file's grantee data, so no rows
							// are produced for that file. Kinds 7 and 14 are handled above, and
							// only the other kinds reach logErrorForCode.
							t_userAlloc = 0;
							t_userPAlloc = 0;
							t_userPerms = null;
							t_userInfo = null;
							break;
						case END_OF_PERMS_STATE:
							if (t_lastState == GET_PERMISSIONS) {
								// The block counts as complete only when the number of PERMISSION
								// lines read equals USER_COUNT. An early END_OF_PERMS is treated
								// as malformed output.
								if (t_numUsers == t_userPAlloc) {
									t_noMoreData = true;
								}
								if (!t_noMoreData) {
									String tmpStr = "END_OF_PERMS token encountered but file is not yet processed";
									logger.warn(tmpStr);
									throw new LocalizedException("HCVHC0018E", 
											COMMON_MESSAGE_CATALOG, 
											"Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
											new Object[]{strFilePermsExecLocation, tmpStr});
								}
							} else {
								throw new LocalizedException("HCVHC0018E", 
										COMMON_MESSAGE_CATALOG, 
										"Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
										new Object[]{strFilePermsExecLocation, t_temp});
							}							
						break;
					}
					
					t_lastState = t_token;
					
					// Rows are built only once a file's block is complete. That happens when
					// END_OF_PERMS arrives after as many PERMISSION lines as USER_COUNT announced,
					// or when a no-users error (kind 7) sets the user count to zero. Until then
					// each line only updates parser state.
					if (!t_rdyToPopulate || t_noMoreData == false ){
						continue;
					}
					
					for (int tempUserAlloc = 0; tempUserAlloc < t_numUsers; tempUserAlloc++) {
						logger.debug("Processing account: '" + t_userPerms[tempUserAlloc][0] +
									"' with permissions: '" + t_userPerms[tempUserAlloc][1] + 
									"', type: '" + t_userInfo[tempUserAlloc][1] + "'");	

						String t_userName = null;
						String t_domain = null;
						int t_backslashPos = 0;
						// Does the user name contain information about domain...
						if((t_backslashPos=t_userPerms[tempUserAlloc][0].indexOf("\\")) != -1){
							t_domain = t_userPerms[tempUserAlloc][0].substring(0, t_backslashPos);
							t_userName = t_userPerms[tempUserAlloc][0].substring(t_backslashPos+1);
						}else{
							t_userName = t_userPerms[tempUserAlloc][0];
						}
						
						if (USER.equals( t_userInfo[tempUserAlloc][1] ) ){
							// Username found in output...
							if ( ( !userNames.contains(t_userPerms[tempUserAlloc][0]) && !NO_PERMISSION.equals(t_userPerms[tempUserAlloc][1]) ) 
									|| 
								(  userNames.contains(t_userPerms[tempUserAlloc][0]) && !ALL_PERMISSIONS.equals(t_userPerms[tempUserAlloc][1]) )) {
								logger.debug("Violation detected for user: '" + t_userPerms[tempUserAlloc][0] +
											"', directory: '" + calledFile + "'");	
								
								// The FILE path printed by FilePerms must equal a masterBackupLoc
								// key exactly: unquoted and without a trailing backslash. One row
								// is written per database and tablespace that uses this directory,
								// so one grantee can add many rows.
								HashMap tmpExtBkpLoc = (HashMap)masterBackupLoc.get(calledFile);
								
								Set dbSet = tmpExtBkpLoc.keySet();
								
								Iterator dbLocItr = dbSet.iterator();
								
								logger.debug("Number of databases with violations: " + dbSet.size());
								
								while(dbLocItr.hasNext()){
									String dbName = (String)dbLocItr.next();
									Set tSpaceSet = (Set)tmpExtBkpLoc.get(dbName);
									
									logger.debug("Number of tablespaces with violation: " + (tSpaceSet != null ? tSpaceSet.size() : 0));
									
									Iterator tSpaceItr = tSpaceSet.iterator();
									
									while(tSpaceItr.hasNext()){
										String tSpaceName = (String)tSpaceItr.next();							
										logger.debug("Violation within tablespace: '" + tSpaceName + "'");
										
										Object rowData[] = new Object[colDefs[0].size()];				
										rowData[0] = instanceName;
										rowData[1] = dbName;
										rowData[2] = tSpaceName;
										rowData[3] = owner;
										rowData[4] = calledFile;
										rowData[5] = t_domain;
										rowData[6] = t_userName;
										
										// The permission string must have at least 14 characters.
										// Character k sets flag column 7+k (FILE_READ_DATA through
										// SYNCHRONIZE) to 1 when it is '1' and to 0 otherwise. The
										// last column, FILE_EXISTS, is set to 1.
										for(int j = 7; j < rowData.length - 1; j++){	
											rowData[j] = new Short(t_userPerms[tempUserAlloc][1].charAt(j-7) == '1' ? TRUE : FALSE);	
										}			

										rowData[rowData.length-1] = new Short(TRUE);
										messages[0].getDataVector().addElement(rowData);
										totalFilesWithViolation++;
									}
								}								
							}
						} else if ( GROUP.equals( t_userInfo[tempUserAlloc][1] ) ||
									ALIAS.equals( t_userInfo[tempUserAlloc][1] ) ||
									WELL_KNOWN_GROUP.equals( t_userInfo[tempUserAlloc][1] ) ) {
							// Group type entry...								
							if(
								( ( !groupNames.contains(t_userPerms[tempUserAlloc][0]) && !NO_PERMISSION.equals(t_userPerms[tempUserAlloc][1]) ) 
									|| 
								(  groupNames.contains(t_userPerms[tempUserAlloc][0]) && !ALL_PERMISSIONS.equals(t_userPerms[tempUserAlloc][1]) )))  {		
								
								logger.debug("Violation detected for group: '" + t_userPerms[tempUserAlloc][0] +
											"', directory: '" + calledFile + "'");
								
								HashMap tmpExtBkpLoc = (HashMap)masterBackupLoc.get(calledFile);
								
								Set dbSet = tmpExtBkpLoc.keySet();
								
								Iterator dbLocItr = dbSet.iterator();
								logger.debug("Number of databases with violations: " + dbSet.size());
								
								while(dbLocItr.hasNext()){
									String dbName = (String)dbLocItr.next();
									Set tSpaceSet = (Set)tmpExtBkpLoc.get(dbName);
								
									logger.debug("Number of tablespaces with violation: " + (tSpaceSet != null ? tSpaceSet.size() : 0));
									
									Iterator tSpaceItr = tSpaceSet.iterator();
									
									while(tSpaceItr.hasNext()){
										String tSpaceName = (String)tSpaceItr.next();							
										logger.debug("Violation within tablespace: '" + tSpaceName + "'");
										
										Object rowData[] = new Object[colDefs[1].size()];				
										rowData[0] = instanceName;
										rowData[1] = dbName;
										rowData[2] = tSpaceName;
										rowData[3] = owner;
										rowData[4] = calledFile;
										rowData[5] = t_domain;
										rowData[6] = t_userName;
										
										for(int j = 7; j < rowData.length - 1; j++){	
											rowData[j] = new Short(t_userPerms[tempUserAlloc][1].charAt(j-7) == '1' ? TRUE : FALSE);	
										}			

										rowData[rowData.length-1] = new Short(TRUE);
										messages[1].getDataVector().addElement(rowData);							
										totalFilesWithViolation++;
									}								
								}								
							}
						} else {
							// Unknown grantee with some kind of permissions.
							if (!NO_PERMISSION.equals(t_userPerms[tempUserAlloc][1])) {
								logger.debug("Violation detected for directory: '" + calledFile +
									"' as some perms '" + t_userPerms[tempUserAlloc][1] + "' are granted to unknown grantee.");	
									
								HashMap tmpExtBkpLoc = (HashMap)masterBackupLoc.get(calledFile);						
								Set dbSet = tmpExtBkpLoc.keySet();						
								Iterator dbLocItr = dbSet.iterator();						
								
								while(dbLocItr.hasNext()){
									String dbName = (String)dbLocItr.next();
									Set tSpaceSet = (Set)tmpExtBkpLoc.get(dbName);
									
									logger.debug("Number of tablespaces with violation: " + (tSpaceSet != null ? tSpaceSet.size() : 0));
									
									Iterator tSpaceItr = tSpaceSet.iterator();
									
									while(tSpaceItr.hasNext()){
										String tSpaceName = (String)tSpaceItr.next();							
										logger.debug("Violation within tablespace: '" + tSpaceName + "'");
										
										Object rowData[] = new Object[colDefs[1].size()];				
										rowData[0] = instanceName;
										rowData[1] = dbName;
										rowData[2] = tSpaceName;
										rowData[3] = owner;
										rowData[4] = calledFile;
										rowData[5] = t_domain;
										rowData[6] = t_userName;
										
										for(int j = 7; j < rowData.length - 1; j++){	
											rowData[j] = new Short(t_userPerms[tempUserAlloc][1].charAt(j-7) == '1' ? TRUE : FALSE);	
										}			

										rowData[rowData.length-1] = new Short(TRUE);
										messages[1].getDataVector().addElement(rowData);							
										totalFilesWithViolation++;
									}								
								}	
							}// End if no permission for unknown grantee
						} // End Grantee type check conditions...
					} // End "for" to process all grantees
				} // End "while" of processing all rows in output...
			} // End Try...
			catch(IOException ex) {
				stackTrace(ex, this, "executeFilePermsCmd()");
				throw new LocalizedException("HCVHC0013E", 
						COMMON_MESSAGE_CATALOG, 
						"An error occurred when attempting to read the output from the following executable file: {0}.",
						new Object[] { FILE_PERMS_EXECUTABLE });
			}
			// The exit code is checked only after all output has been parsed. A nonzero code
			// throws, and internalExecute then returns only that error, discarding all rows
			// collected so far.
			int t_exitCode = process.waitFor();
			// Check the exit code of FilePerms.exe
			if(t_exitCode != 0){
				if(t_exitCode == RET_MODE){
					throw new LocalizedException("HCVHC0016E",
							COMMON_MESSAGE_CATALOG,
							"An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
						new Object[]{"stdout", FILE_PERMS_EXECUTABLE});
				}else{
					throw new LocalizedException("HCVHC0012E",
							COMMON_MESSAGE_CATALOG, 
							"An error occurred attempting to run the following executable file: {0}.",
						new Object[]{FILE_PERMS_EXECUTABLE});
				}
			}			
		} finally {
			// Cleanup runs on every path. Errors while closing are ignored so they do not replace
			// the exception already in flight.
			try {
				if( reader != null ) {
					reader.close();
				}
				if( process != null ) {
					process.destroy();
				}
			} catch(Exception e) { }
			exit(this, "executeFilePermsCmd()");
		}
		return totalFilesWithViolation;
   } // method ends
   
	// This method logs the error that occurred
	private void logErrorForCode(long rc, String calledFile) {
		entry(this, "logErrorForCode()");
		// The low two digits select the message. For API errors, the digits above are logged as
		// the error code, so 1216 logs a GetFileSecurity failure with code 12.
		long tmp_rc = rc % 100;
		rc = rc / 100;
		
		String call = null;
		// Build the string to display based on the error code and errno
		switch ((int)tmp_rc) {
			
			case WARN_MEMERR:
				logMessage("HCVHC0051W", 
							COMMON_MESSAGE_CATALOG, 
							"A memory allocation error occurred in the {0} executable file. The file being processed was: {1}.",
							new Object[]{FILE_PERMS_EXECUTABLE, calledFile});	
				return;	      

			case WARN_NODACL:
				logMessage("HCVHC0046W",
							COMMON_MESSAGE_CATALOG, 
							"A security descriptor without a DACL was found while obtaining the file permissions for file {0}.",
							new Object[]{calledFile});
				return;
				
			case WARN_INVALIDSID:
				logMessage("HCVHC0047W",
							COMMON_MESSAGE_CATALOG, 
							"An incorrect SID was encountered while obtaining the file permissions for file {0}.",
							new Object[]{calledFile});
				return;
				
			case WARN_INVALIDACE:
				logMessage("HCVHC0048W",
							COMMON_MESSAGE_CATALOG, 
							"An unknown ACE type was encountered while obtaining the file permissions for file {0}.",
							new Object[]{calledFile});
				return;

			case API_EFFRIGHTS:
				call = EFFRIGHTS;
				logMessage("HCVHC0041W",
							COMMON_MESSAGE_CATALOG, 
							"An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.",
							new Object[]{call, FILE_PERMS_EXECUTABLE, calledFile, new Integer((int)rc)});	
				break;
				
			case API_ACL:
				call = ACL;
				logMessage("HCVHC0041W",
						COMMON_MESSAGE_CATALOG, 
						"An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.",						
						new Object[]{call, FILE_PERMS_EXECUTABLE, calledFile, new Integer((int)rc)});	
				break;   
								
			case API_ACE:
				call = ACE;
				logMessage("HCVHC0041W",
						COMMON_MESSAGE_CATALOG, 
						"An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.",
						new Object[]{call, FILE_PERMS_EXECUTABLE, calledFile, new Integer((int)rc)});	
				break;	
								
			case API_ACLOOKUP:
				call = ACLOOKUP;
				logMessage("HCVHC0041W",
							COMMON_MESSAGE_CATALOG, 
							"An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.",
							new Object[]{call, FILE_PERMS_EXECUTABLE, calledFile, new Integer((int)rc)});	
				break;	
								
			case API_SIDLOOKUP:
				call = SIDLOOKUP;
				logMessage("HCVHC0041W",
							COMMON_MESSAGE_CATALOG, 
							"An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.",
							new Object[]{call, FILE_PERMS_EXECUTABLE, calledFile, new Integer((int)rc)});	
				break;	
			
			case API_FILESEC:
				call = FILESEC;
				logMessage("HCVHC0041W",
							COMMON_MESSAGE_CATALOG, 
							"An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.",
							new Object[]{call, FILE_PERMS_EXECUTABLE, calledFile, new Integer((int)rc)});	
				break;	
								
			case API_SECDESDACL:
				call = SECDESDACL;
				logMessage("HCVHC0041W",
							COMMON_MESSAGE_CATALOG, 
							"An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.",
							new Object[]{call, FILE_PERMS_EXECUTABLE, calledFile, new Integer((int)rc)});		
				break;	
				
			default:
				logMessage("HCVHC0050W",
							COMMON_MESSAGE_CATALOG, 
							"An error occurred attempting to run the {0} executable file. The file being processed was: {1} file.",
							new Object[]{FILE_PERMS_EXECUTABLE, calledFile});	
				return;
		} // End switch
		exit(this, "logErrorForCode()");
	}
	
   /**
    * Adds the members of the first group whose name matches grpName, ignoring case. An unknown
    * group adds nothing, and members already in the list are added again.
    */
   private void addUsers(Hashtable groupUsers, String grpName, ArrayList userList) {
	   entry(this, "addUsers()");
	   Vector users = null;
	   Iterator iter = groupUsers.keySet().iterator();
	   String temp;
	   
	   while (iter.hasNext()) {
		   temp = (String)iter.next();
		   if (temp.equalsIgnoreCase(grpName)) {
			   users = (Vector)groupUsers.get(temp);
			   break;
		   }
	   }
	   if (users != null) {
		   userList.addAll(users);
	   } 
	   exit(this, "addUsers()");
	   return;
   }
   
   /**
    * Removes all null and empty values from the passed vector.
    */
	private void removeNulls(Vector vec) {
		// Each non-null value is trimmed in place, and null values and values that end up empty are
		// removed. The index steps back after a removal so the element shifted into that place is
		// not skipped.
		for(int i = 0; i < vec.size(); i++) {
			if(vec.elementAt(i) != null) {
				vec.setElementAt(vec.elementAt(i).toString().trim(), i);
			}
			if(vec.elementAt(i) == null || vec.elementAt(i).toString().length() == 0) {
				vec.remove(i);
				i--;
			}
		}
	}
}
