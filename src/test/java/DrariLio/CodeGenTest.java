/*
 * Checks the code that an operation tree writes through the Java, C#, servlet and plain code
 * writers. Each test builds a tree with the ElementTreeTest helpers, calls one generation method
 * on the root's Operation content, and compares exact fragments or whole outputs. assertBalanced
 * also checks that brackets pair up once comments and string literals are removed. The expected
 * texts show how nesting depth picks the names of the context variable and the root object (ctx1
 * and rsbrootkeyword, then ctx2 and rsbrootkeyword1) and the indentation.
 */
package DrariLio;

import static DrariLio.ElementTreeTest.child;
import static DrariLio.ElementTreeTest.info;
import static DrariLio.ElementTreeTest.node;
import static DrariLio.ElementTreeTest.script;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CodeGenTest {

  /**
   * Returns the whole text held by the writer after the call, not just what this call added, so
   * every test passes a fresh writer before each comparison.
   */
  private static String generate(ElementNode root, CodeGenNode output) throws ExecutionException {
    ((Operation)root.content).generateCode(output);
    return output.toString();
  }

  private static void assertBalanced(String code) {
    String plain = code.replaceAll("/\\*.*?\\*/", "").replaceAll("\"([^\"\\\\]|\\\\.)*\"", "");
    // The generated code is passed as the failure message, so a mismatch prints the full output.
    assertEquals(plain.chars().filter(c -> c == '(').count(), plain.chars().filter(c -> c == ')').count(), code);
    assertEquals(plain.chars().filter(c -> c == '{').count(), plain.chars().filter(c -> c == '}').count(), code);
  }

  /**
   * Builds a GET-only script with an info whose id column is "id", a 60-second cache on
   * orders.rsb, a catch-all catch block writing "caught", a finally block writing "done", and one
   * body text "body".
   */
  private static ElementNode fullScript() throws TagException {
    ElementNode root = script(null, "method", "get");
    child(root, new InfoElement(info("id")));
    child(root, new ResultCache("orders.rsb", 60));
    ElementNode catchNode = node(root, "rsb:catch");
    child(catchNode, new ScriptBlock("caught"));
    catchNode.setContent(new ExceptionHandler(catchNode, "*"));
    ElementNode finallyNode = node(root, "rsb:finally");
    child(finallyNode, new ScriptBlock("done"));
    finallyNode.setContent(new FinallyBlock(finallyNode));
    child(root, new ScriptBlock("body"));
    return root;
  }

  /**
   * The expected text opens with the tag name as a line comment and then the root object's
   * constructor: tag, method "get", two nulls and "*". The exec method writes "body". The catch
   * method sets caughtEx before writing "caught" and returns it. execFinally writes "done". After
   * the object come the cache, an allow directive for the info's id column, and Exec on the page
   * variable.
   */
  @Test
  void writesTheJavaRootObject() throws Exception {
    String code = generate(fullScript(), new JavaCodeWriter("page"));
    assertBalanced(code);
    assertTrue(code.startsWith("// rsb:script\nRSBRootKeyWord rsbrootkeyword = new RSBRootKeyWord(\"rsb:script\", "
      + "\"get\", null, null, \"*\"\t/*@*/) {/*@*/\n"), code);
    assertTrue(code.contains("protected void exec/*@*/(RSBIntContext ctx1) throws RSBException {\n"
      + "    ctx1.write(\"body\");\n"), code);
    assertTrue(code.contains("(RSBException exr, RSBIntContext ctx1) throws RSBException {\n"
      + "    boolean caughtEx = false;\n"), code);
    assertTrue(code.contains("      caughtEx = true;\n      ctx1.write(\"caught\");\n"), code);
    assertTrue(code.contains("return caughtEx;\n"), code);
    assertTrue(code.contains("protected void execFinally/*@*/(RSBIntContext ctx1) throws RSBException {\n"
      + "    ctx1.write(\"done\");\n"), code);
    assertTrue(code.contains("rsbrootkeyword.setCache(new RSBResultCache(\"orders.rsb\", 60));\n"
      + "rsbrootkeyword.addAllowDirective(new RSBAllowDirective(\"id\", null, \"orders.rsb\"));\n"
      + "RSBRootKeyWord.Exec(rsbrootkeyword, page);\n"), code);

    code = generate(script(null), new JavaCodeWriter("page"));
    assertBalanced(code);
    assertTrue(code.contains("\"*\"\t/*#, null, null, null#*/);\n"), code);
  }

  /**
   * The nested script is declared one level deeper as rsbrootkeyword1, with its own context ctx2
   * at eight spaces, so its names differ from the outer rsbrootkeyword and ctx1.
   */
  @Test
  void writesNestedScriptsInsideTheirParent() throws Exception {
    ElementNode root = script(null);
    child(root, new ScriptBlock("a"));
    ElementNode nested = script(root, "js", "print(1)");
    ElementNode catchNode = node(nested, "rsb:catch");
    catchNode.setContent(new ExceptionHandler(catchNode, "*"));
    child(nested, new ScriptBlock("b"));
    String code = generate(root, new JavaCodeWriter("page"));
    assertBalanced(code);
    assertTrue(code.contains("    // rsb:script\n    RSBRootKeyWord rsbrootkeyword1 = new RSBRootKeyWord("), code);
    assertTrue(code.contains("(RSBIntContext ctx2) throws RSBException {\n        ctx2.write(\"b\");\n"), code);
    assertTrue(code.contains("(RSBException exr, RSBIntContext ctx2) throws RSBException {\n"
      + "        boolean caughtEx = false;\n"), code);
  }

  /**
   * The super call repeats the root object's arguments. The info object is built from "orders",
   * which is what ScriptInfo.getClassName gives for "orders.rsb": the text after the last slash is
   * the whole path, and the part after the last dot is dropped. setInfo is expected before
   * setCache.
   */
  @Test
  void writesTheConstructor() throws Exception {
    JavaCodeWriter output = new JavaCodeWriter("page");
    ((Operation)fullScript().content).writeConstructor(output, "Orders");
    assertBalanced(output.toString());
    assertTrue(output.toString().startsWith("public /*@*/Orders/*@*//*#Orders#*/() throws RSBException {\n"
      + "  super(\"rsb:script\", \"get\", null, null, \"*\");\n"
      + "  RSBInfoImpl rsbinfoimpl = new RSBInfoImpl(\"orders\", \"rsb:script\");\n"), output.toString());
    assertTrue(output.toString().contains("  this.setInfo(rsbinfoimpl);\n  this.setCache("), output.toString());
  }

  /**
   * With the info from fullScript the exec method contains checkIsCSRF. Putting PreventCSRF to
   * "false" in the same info's properties, which getProperty reads, removes the guard from a later
   * write. A script with no info gets no guard.
   */
  @Test
  void writesTheCsrfGuardWhenTheInfoAllowsIt() throws Exception {
    ElementNode root = fullScript();
    JavaCodeWriter output = new JavaCodeWriter("page");
    ((Operation)root.content).writeExecMethod(output, false);
    assertTrue(output.toString().startsWith("/*#override#*/\nprotected void exec(RSBIntContext ctx) "), output.toString());
    assertTrue(output.toString().contains("checkIsCSRF"));

    ((Operation)root.content).getInfo().properties.put("PreventCSRF", "false");
    output = new JavaCodeWriter("page");
    ((Operation)root.content).writeExecMethod(output, false);
    assertFalse(output.toString().contains("checkIsCSRF"));

    ElementNode bare = script(null);
    child(bare, new ScriptBlock("body"));
    output = new JavaCodeWriter("page");
    ((Operation)bare.content).writeExecMethod(output, false);
    assertFalse(output.toString().contains("checkIsCSRF"));
  }

  /**
   * "get,post" becomes two upper-case comparisons joined by || around the body, in each writer's
   * own request syntax. Without a method attribute the body is written unguarded. The plain
   * CodeGenNode writer yields only the tag name line.
   */
  @Test
  void guardsTheBodyWithTheListedMethods() throws Exception {
    ElementNode root = script(null, "method", "get,post");
    child(root, new ScriptBlock("body"));
    assertEquals("if (Request.HttpMethod.Equals(\"GET\", StringComparison.InvariantCultureIgnoreCase)\n"
      + " || Request.HttpMethod.Equals(\"POST\", StringComparison.InvariantCultureIgnoreCase)) {\n"
      + "  ctx.write(\"body\");\n}\n", generate(root, new CSharpCodeWriter("page")));
    assertEquals("if (request.getMethod().equalsIgnoreCase(\"GET\")\n"
      + " || request.getMethod().equalsIgnoreCase(\"POST\")) {\n"
      + "  ctx.write(\"body\");\n}\n", generate(root, new JavaServletCodeWriter("page")));

    ElementNode any = script(null);
    child(any, new ScriptBlock("body"));
    assertEquals("ctx.write(\"body\");\n", generate(any, new CSharpCodeWriter("page")));
    assertEquals("ctx.write(\"body\");\n", generate(any, new JavaServletCodeWriter("page")));
    assertEquals("rsb:script\n", generate(any, new CodeGenNode("page")));
  }

  /**
   * The body is wrapped in a delegate or an anonymous RSBCallback keyed by "orders.rsb", and
   * inside it the body writes through ctx1, the wrapper's own parameter, not through ctx.
   */
  @Test
  void writesDelegatesAndCallbacksWithTheirOwnContext() throws Exception {
    CSharpCodeWriter csharp = new CSharpCodeWriter("page");
    ElementNode root = script(null);
    child(root, new ScriptBlock("body"));
    ((Operation)root.content).writeCSharpExecute(csharp, false);
    assertEquals("page.Execute(\"orders.rsb\", delegate(RSBContext ctx1) {\n  ctx1.write(\"body\");\n});\n",
      csharp.toString());
    JavaServletCodeWriter servlet = new JavaServletCodeWriter("page");
    ((Operation)root.content).writeJavaExecute(servlet, false);
    assertEquals("page.execute(\"orders.rsb\", new RSBCallback() {\n"
      + "  public void callback(RSBContext ctx1) throws Exception {\n    ctx1.write(\"body\");\n  }\n});\n",
      servlet.toString());
  }

  /**
   * The file name picks the call. "Accounts.rsd" and a name with no extension give setTableInfo,
   * ".rsb" gives setSpInfo, and ".txt" throws with code compileInfo. In each case the extension is
   * dropped from the written name. Null fields are written as the quoted text "null". A precision
   * of "ten" appears as 0. The unnamed second column adds no line, so both writers produce four
   * lines.
   */
  @Test
  void writesTableOrProcedureInfo() throws Exception {
    ScriptInfo info = info("id");
    info.tableName = "orders";
    ColumnInfo id = new ColumnInfo();
    id.columnName = "id";
    id.dataType = 4;
    id.precision = "ten";
    info.columns.add(id);
    info.columns.add(new ColumnInfo());
    info.inputs.add(id);
    info.outputs.add(id);
    ElementNode root = script(null);
    child(root, new InfoElement(info));
    Operation operation = (Operation)root.content;

    JavaServletCodeWriter servlet = new JavaServletCodeWriter("page");
    operation.writeInfoJava(servlet, "Accounts.rsd");
    assertEquals("page.setTableInfo(\"Accounts\", \"orders\", \"null\", \"null\", \"id\", \"null\", \"null\");\n"
      + "page.setColumnInfo(\"Accounts\", \"id\", \"id\", 4, \"null\", 0, false, false, \"null\");\n"
      + "page.setInputInfo(\"Accounts\", \"id\", \"null\", \"null\");\n"
      + "page.setOutputInfo(\"Accounts\", \"id\", \"null\", \"null\");\n", servlet.toString());
    servlet = new JavaServletCodeWriter("page");
    operation.writeInfoJava(servlet, "Proc.rsb");
    assertTrue(servlet.toString().startsWith("page.setSpInfo(\"Proc\", \"orders\""));
    servlet = new JavaServletCodeWriter("page");
    operation.writeInfoJava(servlet, "Accounts");
    assertTrue(servlet.toString().startsWith("page.setTableInfo(\"Accounts\", \"orders\""));
    assertEquals("compileInfo", assertThrows(ExecutionException.class,
      () -> operation.writeInfoJava(new JavaServletCodeWriter("page"), "Accounts.txt")).getCode());

    CSharpCodeWriter csharp = new CSharpCodeWriter("page");
    operation.writeInfoCSharp(csharp, "Proc.rsb");
    assertTrue(csharp.toString().startsWith("page.SetSpInfo(\"Proc\", \"orders\""));
    assertTrue(csharp.toString().contains("page.SetColumnInfo(\"Proc\", \"id\", \"id\", 4, \"null\", 0, false,"));
    assertEquals(4, csharp.toString().split("\n").length);
    assertThrows(ExecutionException.class, () -> operation.writeInfoCSharp(csharp, "Accounts.txt"));
  }
}
