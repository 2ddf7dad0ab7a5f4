/*
 * Provides helpers for a backup text file kept in a fixed folder under the public Downloads
 * directory, a system document-creation picker, and MD5 hashes of files. The file helpers first
 * check that external storage is mounted, resolve the folder with getDownDirs, then rewrite or
 * read the backup file. createFile needs init to have stored the activity, because it launches the
 * picker from the static _activity. Errors in file work are printed and become a silent return or
 * a null result.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

public class GameJniHelper {
    private static final String TAG = "GameJniHelper";
    private static final String fileName = "gpxbsn_backup";
    private static final String folderName = "com_gpxbsn_usercenter";

    public static AppActivity _activity;
    Context _context = null;

    private static final int CREATE_FILE = 1;

    /**
     * Created lazily on the first getInstance call and then reused; init on that instance sets the
     * static activity that createFile uses.
     */
    private static GameJniHelper mInstance;

    public static GameJniHelper getInstance() {
        if (mInstance == null) {
            mInstance = new GameJniHelper();
        }
        return mInstance;
    }

    /**
     * Asks the picker for a new PDF named invoice.pdf, opening at the primary Downloads folder;
     * the chosen location returns to the activity's onActivityResult with request code
     * CREATE_FILE, which is 1.
     */
    public static void createFile() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_TITLE, "invoice.pdf");

        // Optionally, specify a URI for the directory that should be opened in
        // the system file picker before your app creates the document.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("content://com.android.externalstorage.documents/document/primary:Download"));

        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(_activity, intent, CREATE_FILE);
    }

    // SafeDK 插桩：记录调用并检测广告点击后再启动 Activity
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent,
            int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent returns before anything starts; otherwise the intent is passed to
        // detectAdClick with the package name and then started for a result.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        activity.startActivityForResult(intent, requestCode);
    }

    public static File getDownDirs(boolean isCreate) {
        // Example: if Downloads is /x/Download, the result is /x/Download/com_gpxbsn_usercenter.
        // The File is returned whether or not it exists, so with isCreate false, or when mkdirs
        // fails, the caller can get a missing directory.
        File downDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String pathName = downDir.getPath();
        pathName += "/" + folderName;
        File directory = new File(pathName);
        if (!directory.exists()) {
            //不存在，创建目录，可以在应用启动的时候创建
            if (isCreate) {
                boolean mk = directory.mkdirs();
                if (mk) {
                    MyLog.e(TAG, "创建文件夹成功");
                } else MyLog.e(TAG, "创建文件夹失败");
            }
        } else MyLog.e(TAG, "文件夹存在");
        return directory;
    }


    public static void writeDataToFile(String txtToWrite) {
        boolean hasSdcard = hasSdcard();
        if (!hasSdcard) {
            MyLog.d(TAG, "writeTxtToFile/no sdcard");
            return;
        }
        // A CRLF is appended, so writing abc stores five bytes: a, b, c, CR, LF.
        txtToWrite += "\r\n";

        try {
            boolean mk = true;
            File directory = getDownDirs(true);//获取下载目录
            File target = new File(directory, fileName);//创建一个文件
            //如果文件不存在，自动创建新文件
            MyLog.e(TAG, target.getPath());
            if (!target.exists()) {
                mk = target.createNewFile();
                if (mk) {
                    MyLog.e(TAG, "创建文件成功");
                } else MyLog.e(TAG, "创建文件失败");
            } else {
                MyLog.e(TAG, "文件存在");
                // An existing file is emptied first, so the seek below goes to length 0 and the
                // file then holds only the new text instead of appending to it.
                FileWriter fw = new FileWriter(target);
                fw.write("");
                fw.flush();
                fw.close();
            }
            //在指定的文件中写入字符
            RandomAccessFile raf = new RandomAccessFile(target, "rwd");
            raf.seek(target.length());//将文件指定到文件末尾！
            raf.write(txtToWrite.getBytes());
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断手机是否有SD卡
    public static boolean hasSdcard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount is reported as no card.
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    public static String readDataFromFile() {
        String result = null;
        boolean hasSdcard = hasSdcard();
        if (!hasSdcard) {
            MyLog.d(TAG, "readTxtFromFile/no sdcard");
            return result;
        }
        try {
            byte[] buffer = new byte[1024];
            // Passing true means a read can create the folder as a side effect.
            File directory = getDownDirs(true);//获取下载目录
            File target = new File(directory, fileName);//创建一个文件
            if (target.exists()) {
                MyLog.e(TAG, target.getPath());
                //将文件读取到缓冲区
                RandomAccessFile raf = new RandomAccessFile(target, "rwd");
                try {
                    // A single read takes at most 1024 bytes and decodes them with the platform
                    // default charset, the same one getBytes used when writing. An empty file
                    // makes read return -1, the String constructor then throws, and the catch
                    // returns null.
                    int length = raf.read(buffer);
                    result = new String(buffer, 0, length);
                } finally {
                    raf.close();
                }
                MyLog.e(TAG, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public void init(AppActivity activity) {
        _context = activity;
        _activity = activity;
    }

    /**
     * 获取文件MD5值
     */
    public static String getFileMD5(String filePath) {
        File file = new File(filePath);
        // Returns null for a missing path or a directory; any read or digest error also yields
        // null.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            in = new FileInputStream(file);
            try {
                // Reads the file in 1024-byte chunks and feeds only the len bytes actually read
                // into the digest.
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytes2HexString(digest.digest());
    }

    /**
     * Masks each byte to 0..255 and prints it as two lowercase hex digits, adding a leading zero
     * below 0x10: byte -1 becomes ff and byte 10 becomes 0a, so an MD5 digest gives 32 characters.
     */
    private static String bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xff;
            if (value < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }
}
