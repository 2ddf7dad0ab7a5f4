/*
 * Tests GameJniHelper's static helpers with Robolectric's shadowed external storage: the backup
 * file under the public Downloads folder, the MD5 of a file's bytes, and the create-document
 * request started from the activity.
 */
package com.cocos.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(AppTestRunner.class)
public class GameJniHelperTest {
    private static File backup() {
        // The backup path the test expects writeDataToFile to use, resolved each time from the
        // current external storage.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "com_gpxbsn_usercenter/gpxbsn_backup");
    }

    @Test
    public void backupKeepsTheNewestText() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A second write replaces the first rather than appending, and each write ends with CRLF.
        GameJniHelper.writeDataToFile("{\"coins\": 100, \"level\": 12}");
        GameJniHelper.writeDataToFile("{\"coins\": 5}");
        assertEquals("{\"coins\": 5}\r\n", Files.readString(backup().toPath()));
        assertEquals("{\"coins\": 5}\r\n", GameJniHelper.readDataFromFile());
    }

    @Test
    public void noStorageWritesAndReadsNothing() {
        // With storage removed, writing creates no file and reading returns null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        GameJniHelper.writeDataToFile("{\"coins\": 5}");
        assertFalse(backup().exists());
        assertNull(GameJniHelper.readDataFromFile());
    }

    @Test
    public void md5OfFilesOnly() throws Exception {
        File file = File.createTempFile("save", ".dat");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The expected value is the MD5 of the three bytes abc in lowercase hex. A missing file
        // and a directory both give null.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GameJniHelper.getFileMD5(file.getPath()));
        assertNull(GameJniHelper.getFileMD5(file.getPath() + ".missing"));
        assertNull(GameJniHelper.getFileMD5(file.getParent()));
    }

    @Test
    public void createFileStartsCreateDocument() {
        AppActivity activity = TestApp.start(true);
        GameJniHelper.createFile();
        // createFile starts ACTION_CREATE_DOCUMENT for a result, with request code 1.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.getAction());
        assertEquals(1, started.requestCode);
    }
}
