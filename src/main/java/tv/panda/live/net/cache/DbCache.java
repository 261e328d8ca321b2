/*
 * Base for SQLite-backed caches of one object type per table. Subclasses name the table and
 * convert objects to ContentValues and cursor rows back to objects, while this class runs delete,
 * query, insert and update. Every operation opens a database from the helper, wraps the work in a
 * transaction, logs any exception through DLogger, and closes the database and cursor in finally,
 * so no connection is kept between calls. On failure the write methods return 0, and queries
 * return whatever rows were parsed before the failure.
 */
package tv.panda.live.net.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.dlog.DLogger;

public abstract class DbCache<T> {

    protected Context context;
    private SQLiteOpenHelper dbHelper;

    public DbCache(Context context, SQLiteOpenHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
    }

    protected final SQLiteDatabase readableDb() {
        return dbHelper.getReadableDatabase();
    }

    protected final SQLiteDatabase writableDb() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Either argument may be null, and each is closed only if still open, so calling this on an
     * already closed cursor or database does nothing.
     */
    protected final void closeResources(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    protected abstract String getTableName();

    public abstract ContentValues toContentValues(T t);

    public abstract T parseCursor(Cursor cursor);

    /**
     * Default delete database operation.
     */
    public int delete(String whereClause, String[] selectionArgs) {
        // Returns the number of rows deleted; a null whereClause deletes every row in the table.
        // On an exception the transaction ends without being marked successful, so it is rolled
        // back and 0 is returned.
        SQLiteDatabase db = writableDb();
        int result;
        try {
            db.beginTransaction();
            result = db.delete(getTableName(), whereClause, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DLogger.logException(e);
            return 0;
        } finally {
            // endTransaction must run before the database is closed; it commits only if
            // setTransactionSuccessful was reached, otherwise it rolls back.
            db.endTransaction();
            closeResources(db, null);
        }

        return result;
    }

    public List<T> findAll() {
        // Null selection and arguments select every row of the table.
        return find(null, null);
    }

    public List<T> find(String selection, String[] selectionArgs) {
        return query(null, selection, selectionArgs, null, null, null, null);
    }

    public List<T> query(String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        // Reads run inside a transaction just like the writes. An exception stops parsing and
        // leaves objList holding the rows read so far; the result is never null.
        SQLiteDatabase db = readableDb();
        Cursor cursor = null;
        List<T> objList = new ArrayList<>();
        try {
            db.beginTransaction();
            cursor = db.query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy,
                    limit);
            // Each row is handed to parseCursor while the cursor is positioned on it.
            while (!cursor.isClosed() && cursor.moveToNext()) {
                objList.add(parseCursor(cursor));
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            DLogger.logException(e);
        } finally {
            db.endTransaction();
            closeResources(db, cursor);
        }
        return objList;
    }

    public long insert(T t) {
        SQLiteDatabase db = writableDb();
        long rowID = 0;
        try {
            db.beginTransaction();
            // replace inserts the row, or deletes a row that conflicts on a unique key and inserts
            // the new one. It returns the new row ID, or -1 on an SQLite error, while a thrown
            // exception yields 0.
            rowID = db.replace(getTableName(), null, toContentValues(t));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DLogger.logException(e);
            return 0;
        } finally {
            db.endTransaction();
            closeResources(db, null);
        }

        return rowID;
    }

    public int update(T t, String whereClause, String[] selectionArgs) {
        SQLiteDatabase db = writableDb();
        int rowID = 0;
        try {
            db.beginTransaction();
            // Writes every column from toContentValues(t) into the rows matching whereClause and
            // returns the number of changed rows, so 0 means either no match or a failure.
            rowID = db.update(getTableName(), toContentValues(t), whereClause, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DLogger.logException(e);
            return 0;
        } finally {
            db.endTransaction();
            closeResources(db, null);
        }

        return rowID;
    }
}
