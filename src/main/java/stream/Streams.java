/*
 * Static entry point that hands every call to FileStreams or RealStreams. The FileStreams methods
 * turn files, output streams and sockets into Sink or Source objects, and the RealStreams methods
 * wrap a Sink or Source as a BufferSink or BufferSource, which add the typed reads and writes.
 */
package stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public abstract class Streams {
    /**
     * Declares FileNotFoundException, so callers must handle a file that FileStreams cannot open.
     */
    public static final Sink sink(File file) throws FileNotFoundException {
        return FileStreams.sink(file);
    }

    public static final Sink appendingSink(File file)
            throws FileNotFoundException {
        return FileStreams.appendingSink(file);
    }

    public static final Sink sink(File file, boolean append) throws FileNotFoundException {
        return FileStreams.sink(file, append);
    }

    public static final Sink sink(OutputStream out) {
        return FileStreams.sink(out);
    }

    public static final Sink sink(Socket socket) throws IOException {
        return FileStreams.sink(socket);
    }

    /**
     * Variant of {@link #sink(File, boolean)} taking a bit mask of defaulted arguments.
     */
    public static Sink sink$default(File file, boolean append, int mask, Object marker)
            throws FileNotFoundException {
        return FileStreams.sink$default(file, append, mask, marker);
    }

    public static final Source source(File file) throws FileNotFoundException {
        return FileStreams.source(file);
    }

    public static final boolean isAndroidGetsocknameError(AssertionError e) {
        return FileStreams.isAndroidGetsocknameError(e);
    }

    public static final Source source(Socket socket) throws IOException {
        return FileStreams.source(socket);
    }

    /**
     * Typed writes such as writeUtf8 are declared only on BufferSink, so a raw sink from the
     * methods above has to pass through here before it can use them.
     */
    public static final BufferSink buffer(Sink sink) {
        return RealStreams.buffer(sink);
    }

    public static final BufferSource buffer(Source source) {
        return RealStreams.buffer(source);
    }
}
