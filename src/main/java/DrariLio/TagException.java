package DrariLio;

/**
 * An error of an element, coded with its tag name.
 */
public class TagException extends ExecutionException {

  /**
   * Constructor.
   *
   * @param name the tag name
   * @param message the message
   * @param node the element, or null
   */
  public TagException(String name, String message, ElementNode node) {
    super(name, node == null ? message : message + " [" + node.location + "]");
  }
}
