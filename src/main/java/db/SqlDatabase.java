/*
 * Declares a closeable SQL database handle built on Android's Cursor, ContentValues and
 * CancellationSignal types. It covers cursor queries, optionally cancellable, and statement
 * execution with or without arguments. It also offers compilation to SqlStatement,
 * begin/mark-successful/end transaction calls, state queries and a row update with a
 * conflict-algorithm code.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {
    Cursor query(SqlQuery query);

    Cursor rawQuery(String sql);

    Cursor queryWithSignal(SqlQuery query, CancellationSignal signal);

    void execSql(String sql);

    void execSqlWithArgs(String sql, Object[] args);

    SqlStatement compileStatement(String sql);

    void beginTransaction();

    void beginTransactionNonExclusive();

    void setTransactionSuccessful();

    void endTransaction();

    boolean isOpen();

    boolean inTransaction();

    boolean isWalEnabled();

    String getPath();

    List getAttachedDatabases();

    int update(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs);
}
