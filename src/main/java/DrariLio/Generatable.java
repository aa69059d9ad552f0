package DrariLio;

/**
 * An element that runs and writes code for itself.
 */
public interface Generatable {

  /**
   * Runs the element.
   *
   * @param context the context
   * @throws ExecutionException the execution exception
   */
  void execute2(RequestContext context) throws ExecutionException;

  /**
   * Writes the element's code.
   *
   * @param output the code writer
   * @throws ExecutionException the execution exception
   */
  void generateCode(CodeGenNode output) throws ExecutionException;
}
