package DrariLio;

import java.util.Enumeration;

/**
 * A block whose child elements run after the operation, on every path.
 */
public class FinallyBlock implements Generatable {

  private ElementNode node;

  /**
   * Constructor.
   *
   * @param node the element of the block
   */
  public FinallyBlock(ElementNode node) {
    this.node = node;
  }

  /**
   * Runs the child elements.
   *
   * @param context the context
   * @throws ExecutionException the execution exception
   */
  @Override
  public void execute2(RequestContext context) throws ExecutionException {
    for (Enumeration children = this.node.getChildren().elements(); children.hasMoreElements();) {
      Object content = ((ElementNode)children.nextElement()).content;
      if (content instanceof Generatable) {
        ((Generatable)content).execute2(context);
      }
    }
  }

  /**
   * Writes the code of the child elements.
   *
   * @param output the code writer
   * @throws ExecutionException the execution exception
   */
  @Override
  public void generateCode(CodeGenNode output) throws ExecutionException {
    for (Enumeration children = this.node.getChildren().elements(); children.hasMoreElements();) {
      Object content = ((ElementNode)children.nextElement()).content;
      if (content instanceof Generatable) {
        ((Generatable)content).generateCode(output);
      }
    }
  }
}
