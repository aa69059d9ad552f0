package DrariLio;

import java.util.regex.Pattern;

/**
 * Text matching and parsing helpers.
 */
public class StringHelper {

  /**
   * Tells whether a text is null or empty.
   *
   * @param text the text
   * @return true when empty
   */
  public static boolean isEmpty(String text) {
    return StringUtil.isEmpty(text);
  }

  /**
   * Matches a text against a pattern in any case, where "*" matches anything.
   *
   * @param pattern the pattern
   * @param value the text, null as ""
   * @return true when it matches
   */
  public static boolean matches(String pattern, String value) {
    return Pattern.compile("\\Q" + pattern.replace("*", "\\E.*\\Q") + "\\E", Pattern.CASE_INSENSITIVE)
      .matcher(value == null ? "" : value).matches();
  }

  /**
   * Parses a whole number.
   *
   * @param text the text
   * @param defaultValue the number when the text is not one
   * @return the number
   */
  public static int parseInt(String text, int defaultValue) {
    try {
      return Integer.parseInt(text.trim());
    }
    catch (RuntimeException reInfo) {
      return defaultValue;
    }
  }
}
