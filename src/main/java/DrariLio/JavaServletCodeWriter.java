package DrariLio;

/**
 * Writes the Java servlet code of a script.
 */
public class JavaServletCodeWriter extends CodeGenNode {

  /**
   * Constructor.
   *
   * @param pageName the name of the generated page object
   */
  public JavaServletCodeWriter(String pageName) {
    super(pageName);
  }

  /**
   * Gives back the context name of the callback written.
   */
  public void endCallback() {
    endContext();
  }
}
