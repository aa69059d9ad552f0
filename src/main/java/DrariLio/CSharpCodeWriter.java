package DrariLio;

/**
 * Writes the C# code of a script.
 */
public class CSharpCodeWriter extends CodeGenNode {

  /**
   * Constructor.
   *
   * @param pageName the name of the generated page object
   */
  public CSharpCodeWriter(String pageName) {
    super(pageName);
  }

  /**
   * Gives back the context name of the delegate written.
   */
  public void endDelegate() {
    endContext();
  }
}
