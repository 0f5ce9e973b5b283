package com.pelronor.qdnrst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelronor.hybird.md.engine.util.StorageUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * md.setPrefs/getPrefs/removePrefs and md.openDatabase, executeSql, selectSql, transaction, closeDatabase as
 * the page calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private MDWebview page;

    @Before
    public void start() throws Exception {
        page = Host.rootWebview(Host.start());
    }

    /** md.method(json, callback): the answer's data as an object, its error beside it under "error". */
    private JSONObject md(String method, String json) throws Exception {
        // answer[0] is the data JSON and answer[1] the error; a missing answer fails the test with
        // the method's name.
        String[] answer = Host.answer(page, Host.call(page, "md", method, json));
        assertNotNull(method + " answered nothing", answer);
        // put with a null value removes the key, so isNull("error") is true when no error came
        // back.
        return new JSONObject(answer[0]).put("error", answer[1]);
    }

    private boolean status(String method, String db, String more) throws Exception {
        // db and more are joined into one object: db "name":"tx.db" and more ,"operation":"begin"
        // give {"name":"tx.db","operation":"begin"}.
        return md(method, "{" + db + more + "}").getBoolean("status");
    }

    private JSONArray rows(String db, String sql) throws Exception {
        // The sql is put into a JSON string without escaping, so it must hold no double quotes or
        // backslashes.
        JSONObject answer = md("selectSql", "{" + db + ",\"sql\":\"" + sql + "\"}");
        assertTrue(answer.getBoolean("status"));
        return answer.getJSONArray("data");
    }

    @Test
    public void prefsAreReadBackAndRemoved() {
        Host.call(page, "md", "setPrefs", "{\"key\":\"user\",\"value\":\"ann\"}");
        // getPrefs answers synchronously, and a removed key reads as an empty string.
        assertEquals("ann", Host.dispatch(page, "md", "getPrefs", "{\"key\":\"user\"}", null));
        Host.call(page, "md", "removePrefs", "{\"key\":\"user\"}");
        assertEquals("", Host.dispatch(page, "md", "getPrefs", "{\"key\":\"user\"}", null));
    }

    @Test
    public void databaseTakesATableAndAnswersRowsWithTheirTypes() throws Exception {
        String db = "\"name\":\"shop.db\"";
        assertTrue(status("openDatabase", db, ""));
        assertTrue(status("executeSql", db, ",\"sql\":\"CREATE TABLE item(id INTEGER, price REAL, name TEXT)\""));
        // 1700000000123 needs a long and 1234.5678 a double, so the row checks show whether both
        // types survive.
        assertTrue(status("executeSql", db,
                ",\"sql\":\"INSERT INTO item VALUES(1700000000123, 1234.5678, 'pen'), (2, 0.5, 'ink')\""));
        JSONArray rows = rows(db, "SELECT * FROM item ORDER BY id");
        assertEquals(2, rows.length());
        assertEquals(0.5, rows.getJSONObject(0).getDouble("price"), 0);
        assertEquals("ink", rows.getJSONObject(0).get("name"));
        // assertEquals on Objects means id must come back as a Long and price as a Double equal to
        // 1234.5678.
        assertEquals(1700000000123L, rows.getJSONObject(1).get("id"));
        assertEquals(1234.5678, rows.getJSONObject(1).get("price"));
        // Without a path, the database file lies directly in the app dir.
        assertTrue(new File(StorageUtil.getAppDir(RuntimeEnvironment.getApplication()), "shop.db").isFile());
    }

    @Test
    public void databaseUnderAnFsPath() throws Exception {
        String db = "\"name\":\"notes.db\",\"path\":\"fs://data/db\"";
        assertTrue(status("openDatabase", db, ""));
        assertTrue(new File(StorageUtil.getAppDir(RuntimeEnvironment.getApplication()), "data/db/notes.db").isFile());
        assertTrue(status("executeSql", db, ",\"sql\":\"CREATE TABLE note(body TEXT)\""));
        assertTrue(status("executeSql", db, ",\"sql\":\"INSERT INTO note VALUES('hi')\""));
        assertEquals("hi", rows(db, "SELECT body FROM note").getJSONObject(0).getString("body"));
        // the same name without the path is another database, not open
        assertFalse(md("selectSql", "{\"name\":\"notes.db\",\"sql\":\"SELECT 1\"}").getBoolean("status"));
    }

    @Test
    public void rolledBackTransactionLeavesNoRowAndCommittedOneKeepsThem() throws Exception {
        String db = "\"name\":\"tx.db\"";
        assertTrue(status("openDatabase", db, ""));
        assertTrue(status("executeSql", db, ",\"sql\":\"CREATE TABLE t(v INTEGER)\""));
        // Rows inserted between begin and rollback are gone, while both rows inserted between
        // begin and commit stay.
        assertTrue(status("transaction", db, ",\"operation\":\"begin\""));
        assertTrue(status("executeSql", db, ",\"sql\":\"INSERT INTO t VALUES(1)\""));
        assertTrue(status("transaction", db, ",\"operation\":\"rollback\""));
        assertEquals(0, rows(db, "SELECT * FROM t").length());
        assertTrue(status("transaction", db, ",\"operation\":\"begin\""));
        assertTrue(status("executeSql", db, ",\"sql\":\"INSERT INTO t VALUES(2)\""));
        assertTrue(status("executeSql", db, ",\"sql\":\"INSERT INTO t VALUES(3)\""));
        assertTrue(status("transaction", db, ",\"operation\":\"commit\""));
        assertEquals(2, rows(db, "SELECT * FROM t").length());
    }

    @Test
    public void callsOnADatabaseNotOpenOrWithoutNameFail() throws Exception {
        String db = "\"name\":\"never.db\"";
        // Every call on a database never opened answers status false, and opening with an empty
        // name fails too.
        assertFalse(status("executeSql", db, ",\"sql\":\"CREATE TABLE t(v)\""));
        assertFalse(status("selectSql", db, ",\"sql\":\"SELECT 1\""));
        assertFalse(status("transaction", db, ",\"operation\":\"begin\""));
        assertFalse(status("closeDatabase", db, ""));
        assertFalse(status("openDatabase", "\"name\":\"\"", ""));
        // an open database with a broken statement: failed, with the reason
        assertTrue(status("openDatabase", db, ""));
        // An incomplete statement fails, and its answer carries the error text.
        JSONObject answer = md("executeSql", "{" + db + ",\"sql\":\"CREATE TABLE\"}");
        assertFalse(answer.getBoolean("status"));
        assertFalse(answer.isNull("error"));
    }

    @Test
    public void closeDatabaseClosesIt() throws Exception {
        String db = "\"name\":\"close.db\"";
        assertTrue(status("openDatabase", db, ""));
        // After closing, the name no longer refers to an open database, so a select and a second
        // close both fail.
        assertTrue(status("closeDatabase", db, ""));
        assertFalse(status("selectSql", db, ",\"sql\":\"SELECT 1\""));
        assertFalse(status("closeDatabase", db, ""));
    }
}
