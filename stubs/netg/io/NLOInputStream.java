/*
 * Stand-in for the vendor's NLO stream reader (outside code that can't be had here): reads the
 * values of one stream of the container format described in NavigationNLO.
 */
package netg.io;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

public class NLOInputStream extends ByteArrayInputStream {

  public NLOInputStream(byte[] data) {
    super(data);
  }

  /** A 32-bit little-endian number. */
  public int readIntelLong() throws IOException {
    int value = 0;
    for (int i = 0; i < 4; i++) {
      int b = read();
      if (b < 0) {
        throw new EOFException();
      }
      value |= b << (8 * i);
    }
    return value;
  }

  /** One length byte, then that many bytes of UTF-8 text. */
  public String readPascalString() throws IOException {
    int length = read();
    if (length < 0) {
      throw new EOFException();
    }
    return readText(length);
  }

  /** A 32-bit little-endian byte count, then that many bytes of UTF-8 text. */
  public String readStringReference() throws IOException {
    return readText(readIntelLong());
  }

  private String readText(int length) throws IOException {
    if (length < 0 || length > available()) {
      throw new EOFException();
    }
    byte[] text = new byte[length];
    read(text, 0, length);
    return new String(text, "UTF-8");
  }
}
