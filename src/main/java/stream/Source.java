/*
 * Closeable origin whose read fills a Buffer given a byteCount and returns a long, with a Timeout;
 * unlike Sink, its close may throw IOException.
 */
package stream;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

public interface Source extends Closeable {
  long read(Buffer sink, long byteCount) throws EOFException, InterruptedIOException, ProtocolException;

  Timeout timeout();

  @Override void close() throws IOException;
}
