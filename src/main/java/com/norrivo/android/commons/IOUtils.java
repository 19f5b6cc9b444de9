package com.norrivo.android.commons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * General IO stream manipulation utilities similar to those in
 * {@link com.norrivo.android.commons.IOUtils}.
 *
 */
public class IOUtils {

  /**
   * The default buffer size ({@value}) to use for {@link #copy(InputStream, OutputStream)}
   */
  private static final int BUFFER_SIZE = 1024;

  /**
   * Represents the end-of-file (or stream).
   */
  private static final int EOF = -1;

  /**
   * Units are binary. 1 MB = 1024 * 1024 = 1,048,576 bytes.
   */
  private static final long ONE_KB = 1024;

  private static final BigInteger ONE_KB_BI = BigInteger.valueOf(ONE_KB);

  private static final BigInteger ONE_MB_BI = ONE_KB_BI.multiply(ONE_KB_BI);
  /**
   * 1 GB = 1024^3 = 1,073,741,824 bytes. BigInteger keeps these products exact.
   */
  private static final BigInteger ONE_GB_BI = ONE_KB_BI.multiply(ONE_MB_BI);

  /**
   * Reads a string value from a reader, closes the reader and returns the trimmed
   * string value.
   *
   * @param reader
   *          The reader to read the string from.
   */
  public static String readContentFromReader(Reader reader) throws IOException {
    // readLine strips line terminators, so lines are joined with no separator: "a\nb" becomes
    // "ab".
    BufferedReader in = new BufferedReader(reader);

    try {
      StringBuilder out = new StringBuilder();
      String line;
      while ((line = in.readLine()) != null) {
        out.append(line);
      }

      // An empty reader yields "". Leading and trailing whitespace is always dropped.
      return out.toString().trim();
    } finally {
      // Closing the BufferedReader also closes the wrapped reader, and runs even when reading
      // throws.
      in.close();
    }
  }

  /**
   * <p>
   * Reads a string from a stream with the given character encoding, closes the stream and returns
   * the trimmed string value.
   * </p>
   * <p>
   * In case the stream is null an {@link IllegalArgumentException} must be thrown.
   * </p>
   *
   * @param inputStream
   *          the stream to read the string from
   * @param characterEncoding
   *          the name of the character encoding for this stream - can be any valid encoding
   * @return the completely read string from the stream
   * @throws IllegalArgumentException
   *           if inputStream is null, or the given characterEncoding is not supported
   * @throws IOException
   *           if any IO error occurs during reading
   */
  public static String readContentFromStream(InputStream inputStream, String characterEncoding)
      throws IllegalArgumentException, IOException {
    // Checked up front so a null stream gives IllegalArgumentException rather than failing inside
    // the reader.
    if (inputStream == null) {
      throw new IllegalArgumentException("The given input stream is null.");
    }

    char buffer[] = new char[BUFFER_SIZE];
    StringBuilder out = new StringBuilder();

    try {
      Reader in = new InputStreamReader(inputStream, characterEncoding);

      try {
        int size;
        // A read may fill only part of the buffer, so only the first size chars are appended.
        while ((size = in.read(buffer, 0, buffer.length)) != EOF) {
          out.append(buffer, 0, size);
        }
      } finally {
        in.close();
      }
    } catch (UnsupportedEncodingException e) {
      // An unsupported encoding name reaches the caller as IllegalArgumentException, as
      // documented, and the stream that no reader took is closed here.
      inputStream.close();
      throw new IllegalArgumentException(e);
    }

    return out.toString().trim();
  }

  /**
   * Writes a string to the given output stream with the given encoding. Be careful with the
   * encoding. You need to encode the string with the same encoding to read it. Otherwise the
   * string can not be read even if both encodings are supported.
   *
   * @throws UnsupportedEncodingException
   * @throws IOException
   */
  public static void writeContentToStream(String content, OutputStream outputStream, String encoding)
      throws UnsupportedEncodingException, IOException {
    // Nothing is flushed or closed here; the caller owns the stream. An unknown encoding throws
    // before any byte is written.
    outputStream.write(content.getBytes(encoding));
  }

  /**
   * Copy bytes from an {@link InputStream} to an {@link OutputStream}, flushes the output and
   * closes the input stream.
   *
   * @param input
   *          the <code>InputStream</code> to read from
   * @param output
   *          the <code>OutputStream</code> to write to
   * @throws NullPointerException
   *           if the input or output is null
   * @throws IOException
   *           if an I/O error occurs
   */
  public static void copy(InputStream input, OutputStream output) throws IOException {
    try {
      byte buffer[] = new byte[BUFFER_SIZE];
      int size;
      while ((size = input.read(buffer)) != EOF) {
        // Only size bytes are written, because the last read is usually partial.
        output.write(buffer, 0, size);
      }
    } finally {
      // only closing the input stream
      output.flush();
      // Output is flushed but left open for the caller to close. Input is closed even when copying
      // fails.
      input.close();
    }
  }


  /**
   * Converts a given size as long value to a proper string representation for display to the user.
   * The idea is to represent the value within the most fitting unit (byte, kb, mb, gb).
   */
  public static String sizeToString(long size) {
    // Negative sizes give quotients of zero or less, so they fall through to plain bytes: -2048
    // gives "-2048 bytes".
    BigInteger s = BigInteger.valueOf(size);

    // Uses the largest unit with a quotient of at least 1, truncated. For example, 1536 gives "~1
    // KB (1536 bytes)", and 5,000,000,000 gives "~4 GB (5000000000 bytes)".
    return (s.divide(ONE_GB_BI).compareTo(BigInteger.ZERO) > 0) ? "~" + s.divide(ONE_GB_BI)
                                                                + " GB (" + size + " bytes)"
        : (s.divide(ONE_MB_BI).compareTo(BigInteger.ZERO) > 0) ? "~" + s.divide(ONE_MB_BI)
                                                                 + " MB (" + size + " bytes)"
            : (s.divide(ONE_KB_BI).compareTo(BigInteger.ZERO) > 0) ? "~" + s.divide(ONE_KB_BI)
                                                                     + " KB (" + size + " bytes)"
                : size + " bytes";
  }

}
