package DrariLio;

/**
 * Ends an operation quietly.
 */
public class SkipException extends ExecutionException {

  /**
   * Constructor.
   */
  public SkipException() {
    super("skip", "Skipped.");
  }
}
