// Stand-in for SQLCipher (net.sqlcipher): its native library can't load on this JVM and the app's
// store uses Android's own SQLite, so loading the libraries does nothing.
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

    public static synchronized void loadLibs(Context context) {
    }
}
