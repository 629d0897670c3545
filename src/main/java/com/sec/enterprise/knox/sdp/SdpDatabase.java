/*
 * Declares database calls that mark table columns as sensitive, check whether a column is
 * sensitive, and record an integer state for a SQLite database, each tied to an alias. Every body
 * here, including the constructor, throws a RuntimeException.
 */
package com.sec.enterprise.knox.sdp;

import android.database.sqlite.SQLiteDatabase;

import com.sec.enterprise.knox.sdp.exception.SdpEngineLockedException;
import com.sec.enterprise.knox.sdp.exception.SdpEngineNotExistsException;
import com.sec.enterprise.knox.sdp.exception.SdpLicenseRequiredException;

import java.util.List;

public class SdpDatabase {
    /**
     * The constructor declares failures for an alias with no engine and for a missing license.
     */
    public SdpDatabase(String alias) throws SdpEngineNotExistsException, SdpLicenseRequiredException { throw new RuntimeException("Stub!"); }
    /**
     * Only this call declares SdpEngineLockedException; the other three methods declare no checked
     * exceptions.
     */
    public boolean setSensitive(SQLiteDatabase db, String dbAlias, String tblName, List<String> columns) throws SdpEngineLockedException { throw new RuntimeException("Stub!"); }
    public boolean isSensitive(SQLiteDatabase db, String dbAlias, String tblName, String column) { throw new RuntimeException("Stub!"); }
    public boolean updateStateToDB(SQLiteDatabase db, String dbAlias, int state) { throw new RuntimeException("Stub!"); }
    /**
     * Overload without the database alias argument.
     */
    public boolean updateStateToDB(SQLiteDatabase db, int state) { throw new RuntimeException("Stub!"); }
}
