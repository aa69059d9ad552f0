package DrariLio;

/**
 * A refusal that asks the user to sign in.
 */
public class AuthenticationException extends ExecutionException {

  /**
   * Constructor.
   *
   * @param cause the refusal
   */
  public AuthenticationException(TagException cause) {
    super(cause.getCode(), cause.getMessage(), cause);
  }
}
