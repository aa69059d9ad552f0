package DrariLio;

/**
 * Null-safe text helpers.
 */
public class StringUtil {

  /**
   * Normalizes a path: null to "", backslashes to slashes, trimmed.
   *
   * @param path the path
   * @return the normalized path
   */
  public static String normalize(String path) {
    return path == null ? "" : path.replace('\\', '/').trim();
  }

  /**
   * Tells whether a text is null or empty.
   *
   * @param text the text
   * @return true when empty
   */
  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }

  /**
   * Compares two texts in any case.
   *
   * @param text1 the first text
   * @param text2 the second text
   * @return true when equal or both null
   */
  public static boolean equalsIgnoreCase(String text1, String text2) {
    return text1 == null ? text2 == null : text1.equalsIgnoreCase(text2);
  }

  /**
   * Compares two texts.
   *
   * @param text1 the first text
   * @param text2 the second text
   * @return true when equal or both null
   */
  public static boolean compare(String text1, String text2) {
    return text1 == null ? text2 == null : text1.equals(text2);
  }
}
