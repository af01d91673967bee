package com.melbenex.mobi.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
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
     * Extracts the pack held in bytes offset to offset+size of in into baseFolder, creating
     * folders and overwriting files, then calls onComplete; on any failure it calls onError and
     * stops (files already written stay). An entry whose path leaves baseFolder fails the pack.
     * offset is the number of bytes skipped before the pack starts; size is the pack's length in
     * bytes, 0 for the rest of the stream; id is the caller's number for the pack, named in error
     * messages (0 for none). Progress is the percent of size read; when size is 0 the total is
     * unknown and only 100 is reported, at the end. in is closed in every case.
     */
    public static void extract(InputStream in, String baseFolder, int offset, int size, int id,
                               ProgressListener listener) {
        try {
            try {
                skipFully(in, offset, id);
                unzip(new LimitedStream(in, size, listener), new File(baseFolder), id);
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

    private static void unzip(InputStream in, File base, int id) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        int files = 0;
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(base, entry.getName());
            if (!target.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("pack " + id + ": entry leaves the folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                mkdirs(target, id);
                continue;
            }
            mkdirs(target.getParentFile(), id);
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
            throw new IOException("pack " + id + ": no files (not a zip archive?)");
        }
    }

    private static void mkdirs(File dir, int id) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("pack " + id + ": cannot create " + dir);
        }
    }

    private static void skipFully(InputStream in, long count, int id) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (n < 0) {
                throw new IOException("pack " + id + ": stream ends before offset");
            }
            count -= n;
        }
    }

    /** Ends after size bytes (never when size is 0) and reports the percent read. */
    private static class LimitedStream extends FilterInputStream {

        private final long size;
        private final ProgressListener listener;
        private long read;
        private int percent = -1;

        LimitedStream(InputStream in, long size, ProgressListener listener) {
            super(in);
            this.size = size;
            this.listener = listener;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (size > 0) {
                if (read >= size) {
                    return -1;
                }
                len = (int) Math.min(len, size - read);
            }
            int n = super.read(b, off, len);
            if (n > 0 && size > 0) {
                read += n;
                int now = (int) (read * 100 / size);
                if (now != percent && now < 100) {
                    percent = now;
                    listener.onProgress(now);
                }
            }
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            if (n <= 0) {
                return 0;
            }
            byte[] buffer = new byte[(int) Math.min(8192, n)];
            return Math.max(0, read(buffer, 0, buffer.length));
        }

        @Override
        public int available() throws IOException {
            int n = super.available();
            return size > 0 ? (int) Math.min(n, size - read) : n;
        }

        @Override
        public boolean markSupported() {
            return false;
        }
    }
}
