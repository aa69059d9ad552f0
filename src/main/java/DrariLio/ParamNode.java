package DrariLio;

/**
 * A parameter element: text stored under a key of the enclosing operation.
 */
public class ParamNode implements Generatable {

  private String key;
  private String value;

  /**
   * Constructor.
   *
   * @param key the key
   * @param value the text
   */
  public ParamNode(String key, String value) {
    this.key = key;
    this.value = value;
  }

  /**
   * Gets the key.
   *
   * @return the key
   */
  public String getKey() {
    return this.key;
  }

  /**
   * Gets the text.
   *
   * @return the text
   */
  public String getValue() {
    return this.value;
  }

  /**
   * Does nothing: the enclosing operation read the text.
   *
   * @param context the context
   */
  @Override
  public void execute2(RequestContext context) {
  }

  /**
   * Writes nothing: the enclosing operation read the text.
   *
   * @param output the code writer
   */
  @Override
  public void generateCode(CodeGenNode output) {
  }
}
