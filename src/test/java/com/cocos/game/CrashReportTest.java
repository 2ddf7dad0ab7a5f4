/*
 * Tests the BuglyAgent bridge against the real Bugly SDK by counting the rows it stores in its
 * local database and by reading its user id back. Storing happens off the test thread, so counts
 * are polled for up to about five seconds. Each test clears BuglyAgent.isInit and waits for init,
 * except the last, which clears the flag only after start so that its calls meet an agent that
 * counts as uninitialized.
 */
package com.cocos.game;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.List;

@RunWith(AppTestRunner.class)
public class CrashReportTest {
    /**
     * The exceptions that Bugly has stored for upload. Bugly keeps the database of the first test
     * that started it in this JVM, so every test's data folder is counted.
     */
    private static int postedExceptions() {
        int count = 0;
        // Each Robolectric test has its own temporary folder whose name starts with robolectric-,
        // and all of them are searched.
        File[] dataDirs = new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith("robolectric-"));
        for (File dataDir : dataDirs) {
            // Bugly's database file inside the app's data folder in that tree.
            File db = new File(dataDir, "com.cocos.game-dataDir/databases/bugly_db_");
            if (db.isFile()) {
                // Opened read-only, since it is only counted; every row of t_cr is counted.
                try (SQLiteDatabase bugly = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                     Cursor cursor = bugly.rawQuery("select count(*) from t_cr", null)) {
                    cursor.moveToNext();
                    count += cursor.getInt(0);
                }
            }
        }
        return count;
    }

    private static int awaitPostedExceptions(int count) throws InterruptedException {
        // Polls every 50 ms at most 100 times, about five seconds, and returns the count reached
        // even if it falls short, so assertEquals reports the real number.
        for (int i = 0; i < 100 && postedExceptions() < count; i++) {
            Thread.sleep(50);
        }
        return postedExceptions();
    }

    private static void startAndInit() throws InterruptedException {
        BuglyAgent.isInit = false;
        TestApp.start(true);
        TestApp.awaitBuglyInit();
    }

    @Test
    public void logReachesBuglyAfterInit() throws Exception {
        startAndInit();
        int posted = postedExceptions();
        // A log call writes the text to logcat under TsLog and also stores one record with Bugly.
        BuglyAgent.log("level 3 loaded");
        assertEquals(List.of("level 3 loaded"), TestApp.log("TsLog"));
        assertEquals(posted + 1, awaitPostedExceptions(posted + 1));
    }

    @Test
    public void postExceptionReachesBuglyAfterInit() throws Exception {
        startAndInit();
        int posted = postedExceptions();
        BuglyAgent.postException(4, "js", "undefined is not a function", "at main.js:1");
        // The five-argument overload with a null last argument stores and logs just as the
        // four-argument one does.
        BuglyAgent.postException(4, "js", "null reference", "at main.js:2", null);
        assertEquals(List.of("reason: undefined is not a function", "reason: null reference"), TestApp.log("BuglyAgent"));
        assertEquals(posted + 2, awaitPostedExceptions(posted + 2));
    }

    @Test
    public void userIdIsSetAfterInit() throws Exception {
        startAndInit();
        BuglyAgent.setUserId("player-7");
        // The user id is checked only after the main looper has idled.
        TestApp.idle();
        assertEquals("player-7", CrashReport.getUserId());
    }

    @Test
    public void callsBeforeInitAreDropped() throws Exception {
        TestApp.start(true);
        BuglyAgent.isInit = false;
        int posted = postedExceptions();
        BuglyAgent.log("early");
        BuglyAgent.postException(4, "js", "early", "detail");
        BuglyAgent.setUserId("early-user");
        assertTrue(TestApp.log("TsLog").isEmpty());
        assertTrue(TestApp.log("BuglyAgent").isEmpty());
        // A fixed half-second wait gives any stored record time to appear before the count is
        // compared.
        Thread.sleep(500);
        assertEquals(posted, postedExceptions());
        // The id may still hold an earlier test's value, so only the early one is ruled out.
        assertNotEquals("early-user", CrashReport.getUserId());
    }
}
