/*
 * Runs Inserter and Deleter under Robolectric against a fresh in-memory SQLite database for each
 * test. The tests check table creation, id write-back, annotation mapping, rollback of list
 * operations, schema upgrade and debug logging. Results are read straight back with raw SQL
 * through row.
 */
package com.utils.dbhelper.core.crud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.utils.dbhelper.DBHelper;
import com.utils.dbhelper.annotation.Id;
import com.utils.dbhelper.annotation.ManyToOne;
import com.utils.dbhelper.annotation.OneToMany;
import com.utils.dbhelper.annotation.Property;
import com.utils.dbhelper.annotation.Table;
import com.utils.dbhelper.annotation.Transient;
import com.utils.dbhelper.annotation.Unique;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TableInfo keeps per class, for the whole run, that its table was found, so each test that opens
 * a fresh database uses entity classes of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CrudTest {

    /**
     * Dept also serves as the many-to-one target of User.
     */
    @Table(name = "dept")
    static class Dept {
        @Id
        int id;
        String name;
    }

    @Table(name = "user")
    static class User {
        /**
         * An Integer id lets a rejected User keep null, which the clash check below asserts.
         */
        @Id(column = "_id")
        Integer id;
        @Unique
        String name;
        @Property(column = "user_role", defaultValue = "guest")
        String role;
        /**
         * Stored as column dept_id holding the referenced Dept's id, 1 in the first test.
         */
        @ManyToOne(column = "dept_id")
        Dept dept;
        @Transient
        String note;
        @OneToMany(manyColumn = "user_id")
        List<Dept> history;
    }

    @Table(name = "tag")
    static class Tag {
        /**
         * A String id gets no generated value, so the test sets code t1 itself.
         */
        @Id
        String code;
        String label;
    }

    @Table(name = "item")
    static class Item {
        @Id
        int id;
        @Unique
        String name;
    }

    @Table(name = "memo")
    static class Memo {
        @Id
        String code;
        String text;
    }

    @Table(name = "person")
    static class Person {
        @Id
        int id;
        @Unique
        String name;
        String email;
    }

    @Table(name = "log_entry")
    static class LogEntry {
        @Id
        int id;
        String text;
    }

    private SQLiteDatabase db;
    private DBHelper.DaoConfig config;

    @Before
    public void setUp() {
        // create(null) opens a new in-memory database, so every test starts with no tables.
        db = SQLiteDatabase.create(null);
        config = new DBHelper.DaoConfig();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void saveCreatesTableAndStoresEachKindOfColumn() throws Exception {
        Inserter inserter = new Inserter(db, config);
        Dept dept = new Dept();
        dept.name = "sales";
        User user = new User();
        user.name = "ann";
        user.dept = dept;
        user.note = "not stored";

        assertTrue(inserter.save(dept));
        // The generated row id is written back into the int id field.
        assertEquals(1, dept.id);
        assertTrue(inserter.saveOrThrow(user));
        // The Long row id reaches the Integer field through the narrowing in setFieldValue.
        assertEquals(Integer.valueOf(1), user.id);
        // Expected values: _id 1, the name, the @Property default because role was null, and the
        // saved Dept's id; note gets no column.
        assertEquals(Arrays.asList("1", "ann", "guest", "1"),
                row("SELECT _id, name, user_role, dept_id FROM user"));

        User twin = new User();
        twin.name = "ann";
        // A second ann breaks @Unique, so save returns false and id stays null.
        assertFalse("@Unique column", inserter.save(twin));
        assertNull(twin.id);

        Tag tag = new Tag();
        tag.code = "t1";
        assertTrue(inserter.save(tag));
        assertEquals(Arrays.asList("t1"), row("SELECT code FROM tag"));
    }

    @Test
    public void saveListKeepsNothingWhenOneElementFails() throws Exception {
        Inserter inserter = new Inserter(db, config);
        // The table is first created inside the transaction that rolls back.
        List<Object> clash = new ArrayList<Object>(Arrays.asList(item("a"), item("b"), item("a")));
        // The third element repeats a, so none of the three rows is kept.
        assertFalse(inserter.saveAll(clash));
        try {
            // saveOrThrow reports the same clash as an exception instead of false.
            inserter.saveOrThrow(clash);
            fail("a @Unique clash throws");
        } catch (android.database.SQLException expected) {
        }
        // The null element fails after the table was created again and found by the second element.
        assertFalse(inserter.saveAll(new ArrayList<Object>(Arrays.asList(item("c"), item("d"), null))));
        // Both earlier attempts rolled back, so only a and b are counted, giving 2.
        assertTrue(inserter.saveAll(new ArrayList<Object>(Arrays.asList(item("a"), item("b")))));
        assertEquals(Arrays.asList("2"), row("SELECT COUNT(*) FROM item"));
    }

    @Test
    public void deleteByObjectListIdWhereAndAll() {
        Inserter inserter = new Inserter(db, config);
        Deleter deleter = new Deleter(db, config);
        // The table is created by hand, so Deleter meets a stored table before any save.
        db.execSQL("CREATE TABLE memo (code TEXT PRIMARY KEY)");
        db.execSQL("INSERT INTO memo (code) VALUES ('old')");
        assertFalse("the missing row rolls back the upgrade made for the first",
                deleter.delete(new ArrayList<Object>(Arrays.asList(memo("old", null), memo("none", null)))));
        assertTrue(deleter.delete(memo("old", null)));
        Memo[] memos = new Memo[6];
        for (int i = 0; i < memos.length; i++) {
            // m0 to m3 get text keep, and m4 and m5 get drop.
            memos[i] = memo("m" + i, i < 4 ? "keep" : "drop");
            assertTrue(inserter.save(memos[i]));
        }

        assertTrue(deleter.delete(memos[0]));
        assertFalse("no such row", deleter.delete(memos[0]));
        assertFalse("null id", deleter.delete(memo(null, "keep")));
        assertFalse("one missing rolls the list back",
                deleter.delete(new ArrayList<Object>(Arrays.asList(memos[1], memos[0]))));
        assertFalse(deleter.delete(new ArrayList<Object>(Arrays.asList(memos[1], null))));
        // Six were saved and m0 was deleted, and both failed list deletes rolled back, which
        // leaves 5.
        assertEquals(Arrays.asList("5"), row("SELECT COUNT(*) FROM memo"));
        assertTrue(deleter.delete(new ArrayList<Object>(Arrays.asList(memos[1], memos[2]))));
        deleter.deleteById(Memo.class, "m3");
        // m1 and m2 went by list and m3 by id, which leaves m4 and m5.
        assertEquals(Arrays.asList("2"), row("SELECT COUNT(*) FROM memo"));
        // Both placeholders must match, so only m4 is removed and m5 remains.
        deleter.deleteByWhere(Memo.class, "text = ? AND code = ?", new String[]{"drop", "m4"});
        assertEquals(Arrays.asList("m5"), row("SELECT code FROM memo"));
        deleter.deleteAll(Memo.class);
        assertEquals(Arrays.asList("0"), row("SELECT COUNT(*) FROM memo"));
    }

    @Test
    public void saveUpgradesTableWhoseColumnsChanged() {
        // The stored table has id, name, age while Person declares id, name, email, so the first
        // save must rebuild it.
        db.execSQL("CREATE TABLE person (id INTEGER PRIMARY KEY AUTOINCREMENT, name, age)");
        db.execSQL("INSERT INTO person (name, age) VALUES ('ann', 30)");
        Inserter inserter = new Inserter(db, config);
        Person twin = new Person();
        twin.name = "ann";
        assertFalse("the clash rolls the upgrade back", inserter.save(twin));
        Person bob = new Person();
        bob.name = "bob";
        bob.email = "bob@example.com";

        assertTrue(inserter.save(bob));
        // ann kept id 1 through the rebuild, so bob gets 2.
        assertEquals(2, bob.id);
        Cursor cursor = db.rawQuery("SELECT * FROM person ORDER BY id", null);
        try {
            // The rebuilt table drops age and adds email, and ann's email is null because only
            // shared columns were copied.
            assertEquals(Arrays.asList("id", "name", "email"), Arrays.asList(cursor.getColumnNames()));
            assertTrue(cursor.moveToNext());
            assertEquals("ann", cursor.getString(1));
            assertTrue(cursor.isNull(2));
            assertTrue(cursor.moveToNext());
            assertEquals("bob@example.com", cursor.getString(2));
        } finally {
            cursor.close();
        }
        // The temporary table used during the rebuild is gone afterwards.
        assertEquals(Arrays.asList("0"), row("SELECT COUNT(*) FROM sqlite_master WHERE name = 'person_temp'"));
    }

    @Test
    public void debugLogsSqlAndValuesOnlyWhenSwitchedOn() {
        Inserter inserter = new Inserter(db, config);
        LogEntry entry = new LogEntry();
        entry.text = "quiet";
        assertTrue(inserter.save(entry));
        // With debug off, nothing is logged under this tag.
        assertTrue(ShadowLog.getLogsForTag("dbHelper Debug ").isEmpty());

        config.setDebug(true);
        entry.text = "loud";
        assertTrue(inserter.save(entry));
        // get(0) is the first message after the switch, since none came before, and its values
        // list only text=loud, not the id.
        assertEquals(">>>>>>  insert into table: log_entry value: [text=loud]",
                ShadowLog.getLogsForTag("dbHelper Debug ").get(0).msg);
    }

    private static Item item(String name) {
        Item item = new Item();
        item.name = name;
        return item;
    }

    private static Memo memo(String code, String text) {
        Memo memo = new Memo();
        memo.code = code;
        memo.text = text;
        return memo;
    }

    /**
     * Fails the test when the query returns no row; numbers come back as text, so COUNT(*) reads
     * as 2.
     */
    private List<String> row(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        try {
            assertTrue(cursor.moveToFirst());
            List<String> values = new ArrayList<String>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                values.add(cursor.getString(i));
            }
            return values;
        } finally {
            cursor.close();
        }
    }
}
