/*
 * Extends Source with access to a Buffer and typed reads, and is also a ReadableByteChannel that
 * can expose an InputStream. Most reads and checks, including exhausted, require, skip and peek,
 * declare EOFException, InterruptedIOException and ProtocolException; readUtf8, buffer, getBuffer
 * and inputStream declare none.
 */
package stream;

import java.io.EOFException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.nio.channels.ReadableByteChannel;

public interface BufferSource extends Source, ReadableByteChannel {
  Buffer getBuffer();

  Buffer buffer();

  boolean exhausted() throws EOFException, InterruptedIOException, ProtocolException;

  void require(long byteCount) throws EOFException, InterruptedIOException, ProtocolException;

  void skip(long byteCount) throws EOFException, InterruptedIOException, ProtocolException;

  byte readByte() throws EOFException, InterruptedIOException, ProtocolException;

  short readShort() throws EOFException, InterruptedIOException, ProtocolException;

  int readInt() throws EOFException, InterruptedIOException, ProtocolException;

  byte[] readByteArray(long byteCount) throws EOFException, InterruptedIOException, ProtocolException;

  String readUtf8();

  long readLong() throws EOFException, InterruptedIOException, ProtocolException;

  InputStream inputStream();

  ByteString peek(long byteCount) throws EOFException, InterruptedIOException, ProtocolException;
}
