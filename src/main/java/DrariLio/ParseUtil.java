package DrariLio;

/**
 * Checks of the element tree.
 */
public class ParseUtil {

  /**
   * Refuses a parent that the engine does not know.
   *
   * @param parent the parent element
   * @throws TagException when the parent holds no element object
   */
  public static void checkParent(ElementNode parent) throws TagException {
    if (parent.content == null) {
      throw new TagException(parent.getName(), "Unknown element " + parent.getName() + ".", parent);
    }
  }
}
