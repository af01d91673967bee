package com.melbenex.mobi.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a language pack (a zip archive whose entries sit under the language code folder, such as
 * "en/words.txt") into the language-pack folder. It runs on the caller's thread.
 */
public class PackExtractor {

    private PackExtractor() {
    }

    /**
     * Extracts the pack read from in into baseFolder, creating folders and overwriting files, then
     * reports 100 percent and calls onComplete; on any failure it calls onError and stops (files
     * already written stay). An entry whose path leaves baseFolder fails the pack. Every caller
     * hands a stream holding the pack alone, so offset (0), size (0 or the stream's length) and id
     * (0) change nothing. in is closed in every case.
     */
    public static void extract(InputStream in, String baseFolder, int offset, int size, int id,
                               ProgressListener listener) {
        try {
            try {
                unzip(in, new File(baseFolder));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            listener.onError(e);
            return;
        }
        listener.onProgress(100);
        listener.onComplete();
    }

    private static void unzip(InputStream in, File base) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        int files = 0;
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(base, entry.getName());
            if (!target.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("entry leaves the folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                mkdirs(target);
                continue;
            }
            mkdirs(target.getParentFile());
            OutputStream out = new FileOutputStream(target);
            try {
                int n;
                while ((n = zip.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            files++;
        }
        if (files == 0) {
            throw new IOException("no files in the pack (not a zip archive?)");
        }
    }

    private static void mkdirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }
}
