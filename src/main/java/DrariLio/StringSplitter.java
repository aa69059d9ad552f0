package DrariLio;

import java.util.Vector;

/**
 * Splits texts on separator characters.
 */
public class StringSplitter {

  /**
   * Splits a text.
   *
   * @param text the text
   * @param separators the separator characters
   * @param trim whether each part is trimmed
   * @param keepEmpty whether empty parts are kept
   * @return the parts
   */
  public static String[] split(String text, String separators, boolean trim, boolean keepEmpty) {
    Vector parts = new Vector();
    int start = 0;
    for (int index = 0; index <= text.length(); index++) {
      if (index == text.length() || separators.indexOf(text.charAt(index)) >= 0) {
        String part = trim ? text.substring(start, index).trim() : text.substring(start, index);
        if (keepEmpty || part.length() > 0) {
          parts.addElement(part);
        }
        start = index + 1;
      }
    }
    return (String[])parts.toArray(new String[0]);
  }
}
