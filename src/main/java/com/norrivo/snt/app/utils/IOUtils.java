package com.norrivo.snt.app.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * Utility methods for IO handling.
 */
public class IOUtils {

  /**
   * Represents the end-of-file (or stream).
   */
  private static final int EOF = -1;

  /**
   * The Default Buffer Size
   */
  private static final int BUFFER_SIZE = 1024;

  /**
   * Binary units: 1 KB = 1024, 1 MB = 1048576 and 1 GB = 1073741824 bytes.
   */
  private static final BigInteger ONE_KB_BI = BigInteger.valueOf(1024);
  private static final BigInteger ONE_MB_BI = ONE_KB_BI.multiply(ONE_KB_BI);
  private static final BigInteger ONE_GB_BI = ONE_KB_BI.multiply(ONE_MB_BI);

  private static final long ONE_KB = 1024;
	
	/**
   * Reads a reader until eof and returns its content as string.
   * 
   * @param reader
   *     The reader to read the content.
   *     
   * @return
   *     The read content.
   */
  public static String readContentFromReader(Reader reader) throws IOException {
    // Closing the buffered reader in the finally block also closes the given reader, even on
    // failure.
    final BufferedReader bufferedReader = new BufferedReader(reader);

    try {
      final StringBuilder stringBuilder = new StringBuilder();
      String read = null;
      // readLine drops line terminators, so lines are joined with no separator: "a\nb" gives "ab".
      while ((read = bufferedReader.readLine()) != null) {
        stringBuilder.append(read);
      }
      
      return stringBuilder.toString().trim();
    } finally {
      bufferedReader.close();
    }
  }
	
  /**
   * Reads the given input stream and returns a string representation of it.
   * 
   * @param inputStream
   *     The {@link java.io.InputStream} to be read.
   * @param charsetName
   *     The charset name to decode the input stream.
   * @return
   *     The read string.
   * @throws
   *     IllegalArgumentException If the input stream is null or the character set is not supported.
   * @throws 
   *     IOException If the reading of the input stream fails.
   */
  public static String readContentFromStream(InputStream inputStream, String charsetName) throws IllegalArgumentException, IOException {
    if (inputStream == null) {
      throw new IllegalArgumentException("The given input stream is null.");
    }

    final char[] buffer = new char[BUFFER_SIZE];
    final StringBuilder response = new StringBuilder();

    int size = 0;
    try {      
      // The reader wraps the stream, so closing it below also closes the stream.
      final Reader in = new InputStreamReader(inputStream, charsetName);
      try {
        while(true) {
          size = in.read(buffer, 0, buffer.length);
          if (size == EOF) {
            break;
          }
          
          response.append(buffer, 0, size);
        }
      } finally {
        in.close();
      }
    } catch (UnsupportedEncodingException e) {
      // An unknown charset name is reported as IllegalArgumentException, as documented above.
      // No reader took the stream, so it is closed here.
      inputStream.close();
      throw new IllegalArgumentException(e);
    }

    return response.toString().trim();
  }  
  
	public static void writeContentToStream(String str, OutputStream outputStream, String encoding) throws UnsupportedEncodingException, IOException {
    // The stream is neither flushed nor closed here; the caller keeps ownership of it.
    outputStream.write(str.getBytes(encoding));
  }
	
	public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
    try {
      final byte[] reader = new byte[BUFFER_SIZE];

      int read;
      while ((read = inputStream.read(reader)) != EOF) {
				outputStream.write(reader, 0, read);
			}
		} finally {
			outputStream.flush();
			inputStream.close();
		}
	}
	
	public static String sizeToString(long size) {
		final BigInteger sizeBI = BigInteger.valueOf(size);
		String message = "";
		// Integer division truncates, so 1536 gives "~1 KB (1536 bytes)" and 1023 gives "1023
		// bytes". Negative sizes never divide to above zero and fall through to the plain bytes
		// form.
		if (sizeBI.divide(ONE_GB_BI).compareTo(BigInteger.ZERO) > 0) {
			message = "~" + sizeBI.divide(ONE_GB_BI) + " GB (" + size + " bytes)";
		} else if (sizeBI.divide(ONE_MB_BI).compareTo(BigInteger.ZERO) > 0) {
			message = "~" + sizeBI.divide(ONE_MB_BI) + " MB (" + size + " bytes)";
		} else if (sizeBI.divide(ONE_KB_BI).compareTo(BigInteger.ZERO) > 0) {
			message = "~" + sizeBI.divide(ONE_KB_BI) + " KB (" + size + " bytes)";
		} else {
			message = size + " bytes";
		}
		return message;
  }
	
}
