/*
 * Appends log entries to one file per day in a directory set by init, passing each entry through
 * CryptoUtils.aesEnc before writing; nothing is sent to logcat here. The level methods drop null
 * messages and funnel into write, which checks enabled and passes a level letter on to
 * writeToFile. init must run before any write so that logDir is set. deleteOldLogs removes the
 * file that has aged past RETAIN_DAYS, and getCallerInfo and withCaller build a prefix naming the
 * calling thread and source line for callers to prepend.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.obtetec.libprotocol.utils.CryptoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LogUtils {

    public static String TAG = "SmartLock";
    /**
     * When false, write returns without touching the file.
     */
    public static Boolean enabled = true;

    /**
     * Stays null until init runs; writeToFile then builds new File(null), which throws
     * NullPointerException.
     */
    public static String logDir;
    public static String logFilePrefix;

    public static char DEFAULT_LEVEL = 'v';
    public static int RETAIN_DAYS = 7;

    public static Boolean enabledCache = true;
    /**
     * SimpleDateFormat is not thread-safe. Both formats are used inside writeToFile and
     * deleteOldLogs, which are synchronized on the class, so only one thread formats at a time.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public static String getCallerInfo() {
        // Walks the frames from the top and takes the first that is not native, not in Thread and
        // not in LogUtils.java, which is the logging call site. That frame becomes "[thread(id):
        // File.java:line]".
        StackTraceElement elements[] = Thread.currentThread().getStackTrace();

        if (elements == null) return null;

        for (StackTraceElement element : elements) {
            if (!element.isNativeMethod() && (!element.getClassName().equals(Thread.class.getName())) && !element.getFileName().equals("LogUtils.java")) {
                return "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + "): " + element.getFileName() + ":" + element.getLineNumber() + "]";
            }
        }

        return null;
    }

    public static String withCaller(String msg) {
        String caller = getCallerInfo();
        return caller != null ? (caller + " - " + msg) : msg;
    }

    public static void debug(Object obj) {
        debug(TAG, obj);
    }

    public static void debug(String tag, Object obj) {
        debug(tag, obj, null);
    }

    public static void debug(String tag, Object obj, Throwable t) {
        // A null obj is dropped silently. The same holds at every level.
        if (obj == null) {
            return;
        }

        write(tag, obj.toString(), t, 'd');
    }

    public static synchronized void deleteOldLogs() {
        // Deletes only the one file dated exactly RETAIN_DAYS back: with 7 days, a run on the 10th
        // removes the file from the 3rd, and files older than that stay.
        String date = DATE_FORMAT.format(getRetainDate());
        File file = new File(logDir, logFilePrefix + date + ".txt");
        if (file.exists()) {
            file.delete();
        }
    }

    public static void error(Object obj) {
        error(TAG, obj);
    }

    public static void error(String tag, Object obj) {
        error(tag, obj, null);
    }

    public static void error(String tag, Object obj, Throwable t) {
        if (obj == null) {
            return;
        }

        write(tag, obj.toString(), t, 'e');
    }

    public static Date getRetainDate() {
        Date now = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Calendar is lenient by default, so a day number below 1 rolls back into the previous
        // month.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - RETAIN_DAYS);
        return calendar.getTime();
    }

    public static void info(Object obj) {
        info(TAG, obj);
    }

    public static void init(Context context) {
        // getExternalFilesDir can return null when external storage is unavailable, and the
        // getAbsolutePath call then throws.
        logDir = context.getExternalFilesDir("SmartLock").getAbsolutePath();
        logFilePrefix = "Log";
    }

    public static void info(String tag, Object obj) {
        info(tag, obj, null);
    }

    public static void info(String tag, Object obj, Throwable t) {
        if (obj == null) {
            return;
        }

        write(tag, obj.toString(), t, 'i');
    }

    public static void verbose(Object obj) {
        verbose(TAG, obj);
    }

    public static void verbose(String tag, Object obj) {
        verbose(tag, obj, null);
    }

    public static void verbose(String tag, Object obj, Throwable t) {
        if (obj == null) {
            return;
        }

        write(tag, obj.toString(), t, 'v');
    }

    public static void warn(Object obj) {
        warn(TAG, obj);
    }

    public static void warn(String tag, Object obj) {
        warn(tag, obj, null);
    }

    public static void warn(String tag, Object obj, Throwable t) {
        if (obj == null) return;
        write(tag, obj.toString(), t, 'w');
    }

    public static void write(String tag, String msg, Throwable t, char level) {
        if (tag == null) return;
        if (msg == null) return;

        if (enabled) {
            // The level character becomes a one-letter string such as "d".
            writeToFile(String.valueOf(level), tag, msg + t == null ? "" : (msg + "\n" + Log.getStackTraceString(t)));
        }
    }

    // 写入文件
    public static synchronized void writeToFile(String level, String tag, String content) {
        Date nowDate = new Date();
        String curDate = DATE_FORMAT.format(nowDate);
        // Each entry reads "time:level:tag:content". No newline or length is added between entries
        // in the file.
        String entry = TIME_FORMAT.format(nowDate) + ":" + level + ":" + tag + ":" + content;
        File file = new File(logDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name is the prefix plus the day, so a new file starts each calendar day; it is
        // opened in append mode.
        file = new File(logDir, logFilePrefix + curDate + ".txt");
        FileOutputStream fos;
        byte[] data;
        try {
            // getBytes uses the platform default charset, and what gets written is the output of
            // aesEnc, not the plain text.
            byte[] bytes = entry.getBytes();
            data = CryptoUtils.aesEnc(bytes, bytes.length, ("KEY_PART" + CryptoUtils.logCipher()).getBytes());
            fos = new FileOutputStream(file, true);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
