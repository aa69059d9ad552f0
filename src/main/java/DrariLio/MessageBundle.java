package DrariLio;

/**
 * The tag name variants of an element, one a prefix.
 */
public class MessageBundle {

  private String[] tagNames;

  /**
   * Constructor.
   *
   * @param tagNames the tag names
   */
  public MessageBundle(String... tagNames) {
    this.tagNames = tagNames;
  }

  /**
   * Gets the prefix of a tag name.
   *
   * @param name the tag name
   * @return the text before the colon, or ""
   */
  static String prefixOf(String name) {
    int index = name.indexOf(':');
    return index < 0 ? "" : name.substring(0, index);
  }

  /**
   * Gets the variant with a prefix.
   *
   * @param prefix the prefix, "" for none
   * @return the tag name, or the first one
   */
  public String getMessage(String prefix) {
    for (int index = 0; index < this.tagNames.length; index++) {
      if (prefixOf(this.tagNames[index]).equals(prefix)) {
        return this.tagNames[index];
      }
    }
    return this.tagNames[0];
  }

  /**
   * Gets the variant the node's tag uses.
   *
   * @param node the node
   * @return the tag name
   */
  public String getMessage(ElementNode node) {
    return getMessage(prefixOf(node.getName()));
  }

  /**
   * Gets a sibling tag with the same prefix as a tag name.
   *
   * @param name the tag name
   * @param key the sibling's name
   * @return the sibling tag, such as rsb:restrict
   */
  public String getMessage(String name, String key) {
    String prefix = prefixOf(name);
    return prefix.equals("") ? key : prefix + ":" + key;
  }
}
