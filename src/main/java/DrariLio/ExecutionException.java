package DrariLio;

/**
 * An error of a script run, with an error code.
 */
public class ExecutionException extends Exception {

  private String code;

  /**
   * Constructor.
   *
   * @param code the error code
   * @param message the message
   */
  public ExecutionException(String code, String message) {
    super(message);
    this.code = code;
  }

  /**
   * Constructor.
   *
   * @param code the error code
   * @param message the message
   * @param cause the cause
   */
  public ExecutionException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  /**
   * Gets the error code.
   *
   * @return the code
   */
  public String getCode() {
    return this.code;
  }
}
