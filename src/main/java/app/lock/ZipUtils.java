/*
 * Lists, extracts, streams and builds zip archives with java.util.zip. The list and extract
 * methods scan the archive in order through ZipInputStream and close it in finally. getEntryStream
 * instead opens a ZipFile and leaves closing to the caller. unzip passes every entry path through
 * newEntryFile, which rejects paths that resolve outside the destination. zip and addToZip walk a
 * directory tree recursively and name each entry relative to the source's parent directory.
 */
package app.lock;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static final String TAG = "ZIP";

    public static List<File> listEntries(String srcZipPath, boolean isDirInclude, boolean isFileInclude) throws Exception {
        List<File> entries = new ArrayList<File>();
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(srcZipPath));
        try {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entry.isDirectory()) {
                    // Directory entry names end in "/", so the last character is stripped. The
                    // resulting File is a relative path taken from the entry name, not an
                    // extracted location.
                    File dir = new File(entryName.substring(0, entryName.length() - 1));
                    if (isDirInclude) {
                        entries.add(dir);
                    }
                } else {
                    File file = new File(entryName);
                    if (isFileInclude) {
                        entries.add(file);
                    }
                }
            }
        } finally {
            zipInputStream.close();
        }
        return entries;
    }

    public static void unzip(String srcZipPath, String destPath) throws Exception {
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(srcZipPath));
        try {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entry.isDirectory()) {
                    newEntryFile(destPath, entryName.substring(0, entryName.length() - 1)).mkdirs();
                } else {
                    Log.e(TAG, destPath + File.separator + entryName);
                    File outputFile = newEntryFile(destPath, entryName);
                    if (!outputFile.exists()) {
                        Log.e(TAG, "Create the file:" + destPath + File.separator + entryName);
                        outputFile.getParentFile().mkdirs();
                        outputFile.createNewFile();
                    }
                    // FileOutputStream truncates any existing file, so re-extracting overwrites
                    // its earlier contents.
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    try {
                        byte[] buffer = new byte[1024];
                        int len;
                        // On ZipInputStream, read returns -1 at the end of the current entry, not
                        // at the end of the archive. This loop therefore copies exactly one entry
                        // before the outer loop moves on.
                        while ((len = zipInputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            fos.flush();
                        }
                    } finally {
                        fos.close();
                    }
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. With destPath "/data/out", the entry "../x"
     * resolves to "/data/x", which fails the prefix test and throws IOException.
     */
    private static File newEntryFile(String destPath, String entryName) throws IOException {
        String base = new File(destPath + File.separator).getCanonicalPath();
        File file = new File(destPath + File.separator + entryName);
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/outside" from passing as a child
        // of "/data/out". The equals test admits an entry that resolves to the destination itself.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return file;
    }

    /**
     * Names must match exactly, trailing "/" included for directories. The scan continues after a
     * match, so a duplicate entry name is extracted again over the first copy.
     */
    public static void unzipEntry(String srcZipPath, String destPath, String entryName) throws Exception {
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(srcZipPath));
        try {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // Only the entry named entryName is extracted.
                if (!entry.getName().equals(entryName)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    entryName = entryName.substring(0, entryName.length() - 1);
                    new File(destPath + File.separator + entryName).mkdirs();
                } else {
                    Log.e(TAG, destPath + File.separator + entryName);
                    File outputFile = new File(destPath + File.separator + entryName);
                    if (!outputFile.exists()) {
                        Log.e(TAG, "Create the file:" + destPath + File.separator + entryName);
                        outputFile.getParentFile().mkdirs();
                        outputFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    try {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = zipInputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            fos.flush();
                        }
                    } finally {
                        fos.close();
                    }
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    public static InputStream getEntryStream(String srcZipPath, String entryName) throws Exception {
        // Unlike the other readers, ZipFile reads entries by random access, so only the requested
        // entry is opened.
        final ZipFile zipFile = new ZipFile(srcZipPath);
        ZipEntry zipEntry = zipFile.getEntry(entryName);
        // Closing the returned stream closes the archive too.
        return new FilterInputStream(zipFile.getInputStream(zipEntry)) {
            @Override
            public void close() throws IOException {
                // The entry stream is closed before the archive it reads from.
                super.close();
                zipFile.close();
            }
        };
    }

    /**
     * path is prepended without a separator of its own, so the caller must supply one. srcFile
     * becomes the entry name. A null stream makes the method return without doing anything.
     */
    public static void addToZip(String path, String srcFile, ZipOutputStream zip) throws Exception {
        if (zip == null) {
            return;
        }
        File source = new File(path + srcFile);
        if (source.isFile()) {
            ZipEntry zipEntry = new ZipEntry(srcFile);
            FileInputStream inputStream = new FileInputStream(source);
            zip.putNextEntry(zipEntry);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                zip.write(buffer, 0, len);
            }
            inputStream.close();
            zip.closeEntry();
        } else {
            // list returns null when source does not exist, is not a directory or cannot be read.
            // That case is reported as FileNotFoundException.
            String fileList[] = source.list();
            if (fileList == null) {
                throw new FileNotFoundException(source.getPath());
            }
            // An empty directory gets an explicit "name/" entry so that it survives extraction.
            // Non-empty directories are implied by their children's paths.
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(srcFile + File.separator);
                zip.putNextEntry(zipEntry);
                zip.closeEntry();
            }
            for (int i = 0; i < fileList.length; i++) {
                addToZip(path, srcFile + File.separator + fileList[i], zip);
            }
        }
    }

    /**
     * A null argument makes the call do nothing. For srcPath "/sdcard/logs", the entries are named
     * "logs/...", so the archive keeps the top-level folder name.
     */
    public static void zip(String srcPath, String dstPath) throws Exception {
        if (srcPath != null && dstPath != null) {
            ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(dstPath));
            try {
                File srcFile = new File(srcPath);
                addToZip(srcFile.getParent() + File.separator, srcFile.getName(), zipOutputStream);
                // finish writes the archive's central directory before the stream is closed.
                zipOutputStream.finish();
            } finally {
                zipOutputStream.close();
            }
        }
    }
}
