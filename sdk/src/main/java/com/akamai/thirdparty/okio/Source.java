package com.akamai.thirdparty.okio;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies a stream of bytes. Use this interface to read data from wherever
 * it's located: from the network, storage, or a buffer in memory. Sources may
 * be layered to transform supplied data, such as to decompress, decrypt, or
 * remove protocol framing.
 *
 * <h3>Comparison with InputStream</h3>
 * This interface is functionally equivalent to {@link java.io.InputStream}.
 */
public interface Source extends Closeable {
  /**
   * Removes bytes from this and appends them to {@code sink}. Returns the number of bytes read,
   * or -1 if all bytes have been read.
   *
   * @param sink  the destination buffer to which read bytes are appended.
   * @param byteCount  the maximum number of bytes to read.
   * @throws IOException if the read could not complete due to an I/O problem.
   */
  long read(Buffer sink, long byteCount) throws IOException;

  /** Returns the timeout for this source. */
  Timeout timeout();

  /**
   * Closes this source and releases the resources held by this source.
   */
  @Override
  void close() throws IOException;
}
