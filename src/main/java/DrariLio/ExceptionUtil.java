package DrariLio;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helpers.
 */
public class ExceptionUtil {

  /**
   * Gets the stack trace of an exception as text.
   *
   * @param error the exception
   * @return the stack trace
   */
  public static String getStackTrace(Throwable error) {
    StringWriter writer = new StringWriter();
    error.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }
}
