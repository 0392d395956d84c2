/*
 * Extends Sink with access to a Buffer and typed write methods that each return the sink so calls
 * can be chained. It is also a WritableByteChannel and can expose an OutputStream; writeAll
 * declares EOF, interruption and protocol exceptions, while the other writes declare none.
 */
package stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.nio.channels.WritableByteChannel;

public interface BufferSink extends Sink, WritableByteChannel {
  Buffer getBuffer();

  Buffer buffer();

  BufferSink write(byte[] source);

  BufferSink write(byte[] source, int offset, int byteCount);

  long writeAll(Source source) throws EOFException, InterruptedIOException, ProtocolException;

  BufferSink writeUtf8(String string);

  BufferSink writeByte(int b);

  BufferSink write(ByteString byteString);

  BufferSink writeShort(int s);

  BufferSink writeInt(int i);

  BufferSink writeDecimalLong(long v);

  BufferSink emit();

  BufferSink emitCompleteSegments();

  OutputStream outputStream();

  @Override
  void flush() throws IOException;
}
