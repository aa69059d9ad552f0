package DrariLio;

/**
 * The info element of a script.
 */
public class InfoElement {

  private ScriptInfo info;

  /**
   * Constructor.
   *
   * @param info the info
   */
  public InfoElement(ScriptInfo info) {
    this.info = info;
  }

  /**
   * Gets the info.
   *
   * @return the info
   */
  public ScriptInfo getInfo() {
    return this.info;
  }
}
