// Stand-in for play-services-nearby's Payload: a bytes message or a file. fromFile opens the file
// for reading right away; ConnectionsClient reads that stream when it copies the file to the peer.
package com.google.android.gms.nearby.connection;

import android.net.Uri;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

public final class Payload {
    public interface Type {
        int BYTES = 1;
        int FILE = 2;
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() << 16);

    private final long id;
    private final byte[] bytes;
    private final File file;
    final FileInputStream in;
    final long size;

    Payload(long id, byte[] bytes, java.io.File file, FileInputStream in) {
        this.id = id;
        this.bytes = bytes;
        this.file = file == null ? null : new File(file);
        this.in = in;
        this.size = bytes != null ? bytes.length : file.length();
    }

    public static Payload fromBytes(byte[] bytes) {
        return new Payload(NEXT_ID.incrementAndGet(), bytes, null, null);
    }

    public static Payload fromFile(java.io.File file) throws FileNotFoundException {
        return new Payload(NEXT_ID.incrementAndGet(), null, file, new FileInputStream(file));
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return bytes != null ? Type.BYTES : Type.FILE;
    }

    public byte[] asBytes() {
        return bytes;
    }

    public File asFile() {
        return file;
    }

    /** Releases the file this payload reads from, if it is one being sent. */
    public void close() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
        }
    }

    public static final class File {
        private final java.io.File file;

        File(java.io.File file) {
            this.file = file;
        }

        public java.io.File asJavaFile() {
            return file;
        }

        public Uri asUri() {
            return Uri.fromFile(file);
        }
    }
}
