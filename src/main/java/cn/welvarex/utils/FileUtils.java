/*
 * Stream and file helpers, all reading and writing text as UTF-8. readAll buffers a stream into
 * bytes and backs the text readers here and the reading of HTTP reply bodies. close prints and
 * drops close errors, so every helper can release its streams in finally without hiding the main
 * exception.
 */
package cn.welvarex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String readFileFromAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Deletes everything inside the folder and keeps the folder itself.
     */
    public static void cleanDirectory(File directory) {
        // listFiles returns null when the path is not a folder or cannot be read, so such a path
        // is left alone.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are emptied first because File.delete removes a folder only when it
                // is empty.
                cleanDirectory(file);
            }
            // delete's result is ignored, so a file that cannot be removed stays without any
            // error.
            file.delete();
        }
    }

    public static void writeContentToFile(String filePath, String content, boolean append) throws IOException {
        // append true adds to the end of the file, and false replaces its content; a missing
        // parent folder makes this constructor throw FileNotFoundException.
        OutputStream out = new FileOutputStream(filePath, append);
        try {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            close(out);
        }
    }

    public static String readContentFromFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            close(in);
        }
    }

    /**
     * Copies the stream into the file, replacing it, and closes the stream.
     */
    public static void copyInputStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 only at the end; it can fill less than the buffer, so only len bytes
            // are written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            close(out);
            // The output is closed before the input, and both are closed even when a read or write
            // fails.
            close(in);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads to the end of the stream but leaves it open; the caller must close it.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
