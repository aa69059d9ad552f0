/*
 * Builds a small script tree by hand, runs it three times as one user and prints each run's page
 * output, then writes the same tree's code with three code writers. Each child joins its parent's
 * child list in its constructor, and setContent then hands it to the parent's object when that
 * object is Executable.
 */
package DrariLio;

/**
 * Builds the element tree of one script, runs it three times as a signed-in
 * user, and prints the code it writes.
 */
public class Example {

  /**
   * Runs the example.
   *
   * @param args unused
   * @throws ExecutionException when the tree can not be built
   */
  public static void main(String[] args) throws ExecutionException {
    ElementNode root = new ElementNode("orders.rsb", "rsb:script", 1);
    root.attributes.add(new Attribute("method", "GET,POST"));
    Operation script = new Operation(root);
    // Root content is set before any child is made, so each child's setContent has a parent object
    // to hand itself to.
    root.setContent(script);

    ScriptInfo info = new ScriptInfo("rsb:script", "orders.rsb");
    info.idColumn = "id";
    ColumnInfo id = new ColumnInfo();
    id.columnName = "id";
    ColumnInfo quantity = new ColumnInfo();
    quantity.columnName = "quantity";
    quantity.defaultValue = "1";
    info.inputs.add(id);
    info.inputs.add(quantity);
    info.paramNames.add("currency");
    info.paramValues.add("EUR");
    new ElementNode(root, "rsb:info", 2).setContent(new InfoElement(info));
    new ElementNode(root, "rsb:cache", 3).setContent(new ResultCache("orders.rsb", 60));
    ElementNode catchNode = new ElementNode(root, "rsb:catch", 4);
    new ElementNode(catchNode, "#text", 4).setContent(new ScriptBlock("Order failed."));
    // The catch text reached catchNode's children through its constructor, which is where the
    // block reads it from; its setContent ran while catchNode had no content, so it was handed to
    // nothing.
    catchNode.setContent(new ExceptionHandler(catchNode, "*"));
    ElementNode finallyNode = new ElementNode(root, "rsb:finally", 5);
    new ElementNode(finallyNode, "#text", 5).setContent(new ScriptBlock("[done]\n"));
    finallyNode.setContent(new FinallyBlock(finallyNode));
    new ElementNode(root, "#text", 6).setContent(new ScriptBlock("Order placed.\n"));
    ElementNode js = new ElementNode(root, "rsb:script", 7);
    js.attributes.add(new Attribute("js", "print('JavaScript: prices in ' + currency)"));
    js.setContent(new Operation(js));
    ElementNode python = new ElementNode(root, "rsb:script", 8);
    python.attributes.add(new Attribute("python", "print('Python: %d items' % (6 * 7))"));
    python.setContent(new Operation(python));

    ContextHolder.setCurrent(new UserContext("alice", true));
    // The first two runs give the same id argument and so the same path-and-arguments cache key,
    // while the third sets no id.
    String[] ids = { "7", "7", null };
    for (int index = 0; index < ids.length; index++) {
      // A fresh context per run keeps each run's output and arguments apart.
      RequestContext context = new RequestContext();
      if (ids[index] != null) {
        context.getArgs().put("id", ids[index]);
      }
      try {
        script.execute2(context);
        System.out.print("Run " + (index + 1) + (script.getCache().isHit() ? " (from the cache)" : "")
          + ":\n" + context.output);
      }
      catch (ExecutionException eeInfo) {
        System.out.println("Run " + (index + 1) + " failed: " + eeInfo.getMessage());
      }
    }

    // Each writer has its own buffer and names, so the same tree is written once per writer.
    CodeGenNode[] writers = {
      new JavaCodeWriter("page"),
      new CSharpCodeWriter("page"),
      new JavaServletCodeWriter("page") };
    for (int index = 0; index < writers.length; index++) {
      script.generateCode(writers[index]);
      System.out.println("\n" + writers[index].getClass().getSimpleName() + ":\n" + writers[index]);
    }
  }
}
