package DrariLio;

/**
 * The user of the current request and its response, as the host gives them.
 */
public class UserContext {

  /**
   * The signed-in user's identity.
   */
  public static class Principal {
    private String login;

    /**
     * Gets the login.
     *
     * @return the login
     */
    public String getLogin() {
      return this.login;
    }
  }

  /**
   * The response of the request.
   */
  public static class Response {
    private int status = 200;
    public boolean committed = false;

    /**
     * Sets an error status.
     *
     * @param status the status
     * @param message the message
     */
    public void sendError(int status, String message) {
      this.status = status;
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public int getStatus() {
      return this.status;
    }

    /**
     * Commits the response.
     */
    public void commit() {
      this.committed = true;
    }
  }

  private String userName;
  private boolean authenticated;
  private Principal principal = null;
  private Response response = new Response();

  /**
   * Constructor.
   *
   * @param userName the user name, or null for an anonymous user
   * @param authenticated whether the user signed in
   */
  public UserContext(String userName, boolean authenticated) {
    this.userName = userName;
    this.authenticated = authenticated;
    if (userName != null) {
      this.principal = new Principal();
      this.principal.login = userName;
    }
  }

  /**
   * Gets the user name.
   *
   * @return the user name, or null
   */
  public String getUserName() {
    return this.userName;
  }

  /**
   * Tells whether the user signed in.
   *
   * @return true when signed in
   */
  public boolean isAuthenticated() {
    return this.authenticated;
  }

  /**
   * Gets the identity.
   *
   * @return the principal, or null for an anonymous user
   */
  public Principal getPrincipal() {
    return this.principal;
  }

  /**
   * Gets the response.
   *
   * @return the response
   */
  public Response getResponse() {
    return this.response;
  }
}
