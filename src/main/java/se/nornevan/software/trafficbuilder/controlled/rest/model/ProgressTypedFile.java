/*
 * Extends TypedFile so that writeTo streams the file in 4096-byte chunks and, when a listener was
 * given, reports progress after each read. The input stream is closed in a finally block, so it is
 * released even when writing fails.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

/**
 * Extended version of TypedFile that reports upload progress as
 * a fraction of the file size.
 *
 */
public class ProgressTypedFile extends TypedFile {

    public interface ProgressListener {

        void progress(double percent);

    }


    private final static int BUFFER_SIZE = 4096;     // 4 kB

    private final ProgressListener listener;

    private final byte[] buffer = new byte[BUFFER_SIZE];

    public ProgressTypedFile(String mimeType, File file, ProgressListener listener) {
        super(mimeType, file);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        FileInputStream in;
        long total;
        int read;

        in = new FileInputStream(super.file());
        total = super.file().length();
        long progress = 0;
        try {
            while ((read = in.read(buffer)) != -1) {
                progress += read;
                if (listener != null) {
                    // Progress is the number of bytes read so far divided by the file length, and
                    // it is reported before that chunk is written. If each read fills the buffer,
                    // a 10000-byte file gives 0.4096, 0.8192 and then 1.0. An empty file never
                    // enters the loop, so the division by a zero length never runs.
                    listener.progress((double)progress / (double)total);
                }
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

}
