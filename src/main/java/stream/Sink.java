/*
 * Closeable, Flushable destination that takes bytes from a Buffer and has a Timeout; close is
 * redeclared without a checked exception.
 */
package stream;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface Sink extends Closeable, Flushable {
  void write(Buffer source, long byteCount);

  @Override void flush() throws IOException;

  Timeout timeout();

  @Override void close();
}
