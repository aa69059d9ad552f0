package DrariLio;

import java.util.LinkedHashMap;

/**
 * An ordered map of named text values.
 */
public class VariableMap extends LinkedHashMap<String, String> {

  /**
   * Gets a value.
   *
   * @param name the name
   * @return the value, or null
   */
  public String getValue(String name) {
    return get(name);
  }

  /**
   * Puts a value only when the name is absent.
   *
   * @param name the name
   * @param value the value
   */
  public void putDefault(String name, String value) {
    putIfAbsent(name, value);
  }

  /**
   * Blanks one value, or every value for a null name.
   *
   * @param name the name, or null
   */
  public void clearValue(String name) {
    if (name == null) {
      replaceAll((key, value) -> "");
    } else if (containsKey(name)) {
      put(name, "");
    }
  }

  /**
   * Removes every name.
   */
  public void reset() {
    clear();
  }
}
