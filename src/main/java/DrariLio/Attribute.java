package DrariLio;

/**
 * An attribute of an element.
 */
public class Attribute {

  private String name;
  private String value;

  /**
   * Constructor.
   *
   * @param name the name
   * @param value the value
   */
  public Attribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /**
   * Gets the name.
   *
   * @return the name
   */
  public String getName() {
    return this.name;
  }

  /**
   * Gets the value.
   *
   * @return the value
   */
  public String getValue() {
    return this.value;
  }
}
