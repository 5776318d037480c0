/*
 * Opens SQLite databases through DbUtils and stores PersonBean rows in them. The first test saves
 * rows with replace and reads them back with a Selector that filters, orders and limits. The
 * second test runs insert and delete statements built by SqlInfoBuilder, then checks the surviving
 * row with a raw query.
 */
package com.lidroid.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.bralefen.dynamicpublish.atperson.PersonBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.IOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

    /**
     * Each test passes its own database name, so rows from one test never show up in the other.
     * The version is fixed at 1.
     */
    private static DbUtils open(String name) {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(RuntimeEnvironment.getApplication());
        config.setDbName(name);
        config.setDbVersion(1);
        return DbUtils.create(config);
    }

    /**
     * The nickname is derived as "n" plus uid, so a row read back can be checked against the uid
     * it was saved under.
     */
    private static PersonBean person(String uid, String owner, long time) {
        PersonBean p = new PersonBean();
        p.uid = uid;
        p.author_id = owner;
        p.nickname = "n" + uid;
        p.time = time;
        return p;
    }

    @Test
    public void recentPersonsAreSavedReplacedByKeyAndReadNewestFirst() throws Exception {
        DbUtils db = open("person-test.db");
        db.replace(person("1", "me", 10));
        db.replace(person("2", "me", 30));
        db.replace(person("3", "other", 50));
        db.replace(person("1", "me", 40)); // same key: replaces the first row

        // Trace: the "me" rows are uid 1 (time 40 after the replace) and uid 2 (time 30), and the
        // "other" row is filtered out. With orderBy("time", true), the expected result is 40 then
        // 30, so true sorts newest first; the limit of 5 is not reached.
        Selector selector = Selector.from(PersonBean.class);
        selector.where(WhereBuilder.create("author_id", "=", "me"));
        selector.orderBy("time", true);
        selector.limit(5);
        List<PersonBean> list = db.findAll(selector);

        assertEquals(2, list.size());
        assertEquals("1", list.get(0).uid);
        assertEquals(40, list.get(0).time);
        assertEquals("n1", list.get(0).nickname);
        assertEquals("2", list.get(1).uid);
    }

    @Test
    public void insertAndDeleteStatementsBindTheirValues() throws Exception {
        DbUtils db = open("sql-test.db");
        // The single quote in "a'b" must reach the table intact, which holds only if the value is
        // bound rather than pasted into the SQL text.
        db.execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(db, person("a'b", "me", 1)));
        db.execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(db, person("c", "you", 2)));
        // Deleting where author_id is "you" removes the "c" row and leaves one row, "a'b".
        db.execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(db, PersonBean.class, WhereBuilder.create("author_id", "=", "you")));

        Cursor cursor = db.execQuery("select uid from PersonBean");
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("a'b", cursor.getString(0));
            assertEquals(1, cursor.getCount());
        } finally {
            // Runs in finally, so the cursor is closed even when an assertion fails.
            IOUtils.closeQuietly(cursor);
        }
    }
}
