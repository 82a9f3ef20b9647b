/*
 * Buffers variable-length byte records in a gzip-compressed in-memory stream and returns them in
 * the order they were written. Each record is stored as an int length followed by its bytes.
 * Callers write records, call open to finish compression and start decoding, then call read until
 * it returns null. The pending-record count drives both isEmpty and the automatic reset after the
 * last record is read, and maxSize sizes the one buffer that every read reuses.
 */
package com.netease.nrtc.monitor.statistics.a;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipBufferFactory {
    public static RecordBuffer create() {
        return new GzipRecordBuffer();
    }

    public interface RecordBuffer {
        void write(byte[] data);

        boolean isEmpty();

        int open();

        ByteBuffer read();

        void reset();
    }

    private static class GzipRecordBuffer implements RecordBuffer {
        private ExposedByteArrayStream byteStream = new ExposedByteArrayStream();
        private DataOutputStream createGzipStream;
        private DataInputStream reader;
        private ByteBuffer readBuffer;
        /**
         * Largest record length written since the last reset, so every record fits in a buffer of
         * this size.
         */
        private int maxSize = 0;
        private int pendingCount = 0;

        /**
         * On API 19 and later the stream is created with sync flush, so flush pushes the
         * compressed bytes written so far into the target stream; 256 is the deflater buffer size.
         */
        static GZIPOutputStream newGzipStream(OutputStream stream) throws IOException {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return new GZIPOutputStream(stream, 256, true);
            } else {
                return new GZIPOutputStream(stream, 256);
            }
        }

        private void closeReader() {
            try {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("GzipImpl", e);
            }
        }

        private void closeWriter() {
            try {
                if (createGzipStream != null) {
                    createGzipStream.flush();
                    createGzipStream.close();
                    createGzipStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("GzipImpl", e);
            }
        }

        @Override
        public ByteBuffer read() {
            try {
                if (isEmpty()) {
                    return null;
                }
                int requested = reader.readInt();
                readBuffer.clear();
                int count = 0;
                // Loops because an inflating stream may return fewer bytes than asked; a negative
                // count means the data ended mid-record, and the method then returns null.
                while (requested - count > 0) {
                    int remained = requested - count;
                    int read = reader.read(readBuffer.array(), readBuffer.arrayOffset() + count, remained);
                    if (read < 0) {
                        return null;
                    }
                    count += read;
                }
                // After the loop exactly requested bytes sit at the start of the array; setting
                // position and then flipping gives position 0 and limit requested.
                readBuffer.position(requested);
                readBuffer.flip();
                // Reading the last pending record clears the whole buffer, so the next write
                // starts a fresh gzip stream.
                pendingCount--;
                if (pendingCount == 0) {
                    reset();
                }
                // Every call returns the same ByteBuffer, so its contents are valid only until the
                // next read.
                return readBuffer;
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("GzipImpl", e);
                return null;
            }
        }

        @Override
        public void write(byte[] data) {
            try {
                // Example: records of 40 and 300 bytes leave maxSize at 300, so open allocates a
                // 300-byte read buffer.
                maxSize = Math.max(data.length, maxSize);
                if (createGzipStream == null) {
                    createGzipStream = new DataOutputStream(newGzipStream(byteStream));
                }
                createGzipStream.writeInt(data.length);
                createGzipStream.write(data);
                pendingCount++;
                // Flushes after every sixth record: the 6th, 12th, 18th and so on.
                if (pendingCount % 6 == 0) {
                    createGzipStream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("GzipImpl", e);
            }
        }

        @Override
        public int open() {
            if (isEmpty()) {
                return 0;
            }
            // Closing the writer finishes the gzip stream with its trailer, so byteStream then
            // holds a complete stream for GZIPInputStream.
            closeWriter();
            // The returned size is the compressed byte count, not the number of records; 0 means
            // nothing is pending.
            int size = byteStream.size();
            readBuffer = ByteBuffer.allocate(maxSize);
            try {
                // Reads the stream's internal array in place, bounded by size because the array
                // can be longer than the written data.
                reader = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(byteStream.getBuffer(), 0, size)));
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("GzipImpl", e);
            }
            return size;
        }

        @Override
        public boolean isEmpty() {
            return pendingCount == 0;
        }

        @Override
        public void reset() {
            closeReader();
            closeWriter();
            byteStream.reset();
            pendingCount = 0;
            maxSize = 0;
        }
    }

    private static class ExposedByteArrayStream extends ByteArrayOutputStream {
        /**
         * Returns the internal array itself; only its first size() bytes hold written data.
         */
        public byte[] getBuffer() {
            return buf;
        }
    }
}
