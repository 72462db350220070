package any.utils.DB2;

/**
 * Thrown where a DB2 command answers with DB2's error message, SQLnnnnN ... SQLSTATE=xxxxx.
 */
public class DB2Exception extends Exception {

	private final String sqlCode;
	private final String sqlState;

	public DB2Exception(String message, String sqlCode, String sqlState) {
		super(message);
		this.sqlCode = sqlCode;
		this.sqlState = sqlState;
	}

	/** The SQLCODE: SQLnnnnN gives -nnnn. */
	public String getSQLCode() {
		return sqlCode;
	}

	public String getSQLState() {
		return sqlState;
	}
}
