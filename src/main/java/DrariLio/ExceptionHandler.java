package DrariLio;

/**
 * A catch block: runs its child elements when an error's code matches its own.
 */
public class ExceptionHandler extends FinallyBlock {

  private String code;
  private ExecutionException error;
  private boolean handled = false;

  /**
   * Constructor.
   *
   * @param node the element of the block
   * @param code the error code, "*" for any
   */
  public ExceptionHandler(ElementNode node, String code) {
    super(node);
    this.code = code;
  }

  /**
   * Sets the error to handle.
   *
   * @param error the error
   */
  public void setError(ExecutionException error) {
    this.error = error;
    this.handled = false;
  }

  /**
   * Runs the child elements when the error's code matches.
   *
   * @param context the context
   * @throws ExecutionException the execution exception
   */
  public void handle(RequestContext context) throws ExecutionException {
    if (StringHelper.matches(this.code, this.error.getCode())) {
      this.handled = true;
      execute2(context);
    }
  }

  /**
   * Tells whether the last error was handled.
   *
   * @return true when handled
   */
  public boolean isHandled() {
    return this.handled;
  }

  /**
   * Writes the code that handles a matching error.
   *
   * @param output the code writer
   * @throws ExecutionException the execution exception
   */
  @Override
  public void generateCode(CodeGenNode output) throws ExecutionException {
    output.write("if (RSBException.matches(exr, ").writeQuoted(this.code).write(")) {").newline().indent();
    output.write("caughtEx = true").endStatement();
    super.generateCode(output);
    output.outdent().write("}").newline();
  }
}
