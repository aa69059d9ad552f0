package DrariLio;

/**
 * An element that takes child elements.
 */
public interface Executable {

  /**
   * Takes a child element.
   *
   * @param node the child element
   * @throws TagException when the child can not be used here
   */
  void addNode(ElementNode node) throws TagException;

  /**
   * Gets the tag name.
   *
   * @return the tag name
   */
  String getName();
}
