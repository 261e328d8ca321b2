/*
 * Checks DbCache's insert, query, update, delete, find and findAll through ScoreCache, a subclass
 * over a one-table SQLite database. The subclass supplies only the table name and the conversions
 * of a row to ContentValues and back; DbCache builds the SQL from them, and the assertions check
 * what that SQL does.
 */
package tv.panda.live.net.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbCacheTest {

    /** A cache of (name, score) rows, as a subclass of the app would write one. */
    static class ScoreCache extends DbCache<String[]> {
        ScoreCache(Context context) {
            super(context, new SQLiteOpenHelper(context, "scores.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // name is the primary key, which the second insert of "a" in the test depends
                    // on.
                    db.execSQL("CREATE TABLE score (name TEXT PRIMARY KEY, points TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            });
        }

        @Override
        protected String getTableName() {
            return "score";
        }

        @Override
        public ContentValues toContentValues(String[] row) {
            ContentValues values = new ContentValues();
            values.put("name", row[0]);
            values.put("points", row[1]);
            return values;
        }

        @Override
        public String[] parseCursor(Cursor cursor) {
            // Reads columns by position 0 and 1, the order in which the table was created.
            return new String[]{cursor.getString(0), cursor.getString(1)};
        }
    }

    @Test
    public void storesReplacesUpdatesAndDeletesRows() {
        ScoreCache cache = new ScoreCache(RuntimeEnvironment.getApplication());
        // insert returns a positive row id on success.
        assertTrue(cache.insert(new String[]{"a", "1"}) > 0);
        cache.insert(new String[]{"b", "2"});
        // A second row with key "a" replaces the first: the table still holds two rows, and a's
        // points are now "5".
        cache.insert(new String[]{"a", "5"});
        // Ordered by name, so index 0 is "a".
        List<String[]> all = cache.query(null, null, null, null, null, "name", null);
        assertEquals(2, all.size());
        assertEquals("5", all.get(0)[1]);

        // update returns the number of rows changed, one here.
        assertEquals(1, cache.update(new String[]{"b", "9"}, "name = ?", new String[]{"b"}));
        assertEquals("9", cache.find("name = ?", new String[]{"b"}).get(0)[1]);

        assertEquals(1, cache.delete("name = ?", new String[]{"a"}));
        assertEquals(1, cache.findAll().size());
        // A selection on a missing column gives an empty list, not an exception.
        assertEquals(0, cache.find("no_such_column = ?", new String[]{"x"}).size());
    }
}
