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

    private static DbUtils open(String name) {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(RuntimeEnvironment.getApplication());
        config.e(name);
        config.g(1);
        return DbUtils.d(config);
    }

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
        db.z(person("1", "me", 10));
        db.z(person("2", "me", 30));
        db.z(person("3", "other", 50));
        db.z(person("1", "me", 40)); // same key: replaces the first row

        Selector selector = Selector.a(PersonBean.class);
        selector.h(WhereBuilder.c("author_id", "=", "me"));
        selector.f("time", true);
        selector.c(5);
        List<PersonBean> list = db.o(selector);

        assertEquals(2, list.size());
        assertEquals("1", list.get(0).uid);
        assertEquals(40, list.get(0).time);
        assertEquals("n1", list.get(0).nickname);
        assertEquals("2", list.get(1).uid);
    }

    @Test
    public void insertAndDeleteStatementsBindTheirValues() throws Exception {
        DbUtils db = open("sql-test.db");
        db.l(SqlInfoBuilder.e(db, person("a'b", "me", 1)));
        db.l(SqlInfoBuilder.e(db, person("c", "you", 2)));
        db.l(SqlInfoBuilder.c(db, PersonBean.class, WhereBuilder.c("author_id", "=", "you")));

        Cursor cursor = db.n("select uid from PersonBean");
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("a'b", cursor.getString(0));
            assertEquals(1, cursor.getCount());
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }
}
