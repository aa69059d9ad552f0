package DrariLio;

/**
 * Holds the user context of the current thread.
 */
public class ContextHolder {

  private static final ThreadLocal<UserContext> contexts = new ThreadLocal<UserContext>();

  /**
   * Gets the user context of the current thread.
   *
   * @return the user context, or null
   */
  public static UserContext current() {
    return contexts.get();
  }

  /**
   * Sets the user context of the current thread.
   *
   * @param context the user context, or null
   */
  public static void setCurrent(UserContext context) {
    contexts.set(context);
  }
}
