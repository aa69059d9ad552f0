/*
 * Runs operation trees against a RequestContext and checks page output, scopes, response status
 * and error codes. run calls execute2 and returns the output gathered so far. The context lives
 * for the whole test, so several runs in one test add to the same output. The current user set
 * through ContextHolder is cleared after each test, so a later test never starts with a leftover
 * user.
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

import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RunTest {

  /**
   * JUnit Jupiter creates a new test instance per method by default, so each test starts with an
   * empty context.
   */
  private RequestContext context = new RequestContext();

  @AfterEach
  void signOut() {
    ContextHolder.setCurrent(null);
  }

  /**
   * The returned text includes the output of earlier runs in the same test.
   */
  private String run(ElementNode root) throws ExecutionException {
    ((Operation)root.content).execute2(this.context);
    return this.context.output.toString();
  }

  /**
   * The nested script's output falls between its siblings' texts, giving "abc".
   */
  @Test
  void runsChildrenInOrder() throws Exception {
    ElementNode root = script(null);
    child(root, new ScriptBlock("a"));
    child(script(root), new ScriptBlock("b"));
    child(root, new ScriptBlock("c"));
    assertEquals("abc", run(root));
  }

  /**
   * The root allows only post, yet with a get request the text of its only child script still
   * appears.
   */
  @Test
  void aSoleChildRunsInItsParentsPlace() throws Exception {
    ElementNode root = script(null, "method", "post");
    child(script(root), new ScriptBlock("child"));
    this.context.getParams().put("data:httpmethod", "get");
    assertEquals("child", run(root));
  }

  /**
   * The kind-1 directive ends the run without an error reaching the caller: "a" is written and "b"
   * is not.
   */
  @Test
  void anotherDirectiveKindSkipsTheRestQuietly() throws Exception {
    ElementNode root = script(null);
    AllowDirective check = new AllowDirective("token", null, "orders.rsb");
    check.kind = 1;
    child(root, new ScriptBlock("a"));
    child(root, check);
    child(root, new ScriptBlock("b"));
    assertEquals("a", run(root));
  }

  /**
   * With neither listed argument, the run fails with code rsb:restrict. With an anonymous current
   * user, it throws AuthenticationException and commits a 401 response. With a signed-in user, the
   * message starts with the user name in brackets and the status is 403. Supplying just "name" is
   * enough for the run to pass.
   */
  @Test
  void refusesACallNoDirectiveAllows() throws Exception {
    ElementNode root = script(null);
    child(root, new AllowDirective("id", "name", "orders.rsb"));
    TagException refused = assertThrows(TagException.class, () -> run(root));
    assertEquals("rsb:restrict", refused.getCode());
    assertTrue(refused.getMessage().contains("not allowed access to the requested resource.id"));

    UserContext anonymous = new UserContext(null, false);
    ContextHolder.setCurrent(anonymous);
    assertThrows(AuthenticationException.class, () -> run(root));
    assertEquals(401, anonymous.getResponse().getStatus());
    assertTrue(anonymous.getResponse().committed);

    UserContext alice = new UserContext("alice", true);
    ContextHolder.setCurrent(alice);
    assertTrue(assertThrows(TagException.class, () -> run(root)).getMessage().startsWith("User [alice]"));
    assertEquals(403, alice.getResponse().getStatus());

    this.context.getArgs().put("name", "x");
    run(root);
  }

  /**
   * "GET, Post" is matched after trimming and in any case. A DELETE request writes nothing and
   * throws nothing.
   */
  @Test
  void runsOnlyForAListedMethod() throws Exception {
    ElementNode root = script(null, "method", "GET, Post");
    child(root, new ScriptBlock("ran"));
    this.context.getParams().put("data:httpmethod", "DELETE");
    assertEquals("", run(root));
    this.context.getParams().put("data:httpmethod", "POST");
    assertEquals("ran", run(root));
  }

  /**
   * Worked through: id comes from the args as 7, count is absent and takes its default 1, and an
   * input without a value or default would be left out. The currency parameter keeps USD, and
   * country takes its default FR. Under an .rsd file the columns come first, so total=0 precedes
   * the inputs.
   */
  @Test
  void buildsTheInputAndPutsEveryParameterDefault() throws Exception {
    ScriptInfo info = info(null);
    info.inputs.add(column("id", null));
    info.inputs.add(column("count", "1"));
    info.columns.add(column("total", "0"));
    info.paramNames.addAll(List.of("currency", "country"));
    info.paramValues.addAll(List.of("EUR", "FR"));
    ElementNode root = script(null);
    child(root, new InfoElement(info));
    this.context.getArgs().put("id", "7");
    this.context.getParams().put("currency", "USD");
    run(root);
    assertEquals("{id=7, count=1}", this.context.getScope("_input").toString());
    assertEquals("{currency=USD, country=FR}", this.context.getParams().toString());

    ElementNode table = new ElementNode("accounts.rsd", "rsb:script", 1);
    table.setContent(new Operation(table));
    child(table, new InfoElement(info));
    this.context.getConfig().debug = true;
    run(table);
    assertEquals("{total=0, id=7, count=1}", this.context.getScope("_input").toString());
  }

  private static ColumnInfo column(String name, String defaultValue) {
    ColumnInfo column = new ColumnInfo();
    column.columnName = name;
    column.defaultValue = defaultValue;
    return column;
  }

  /**
   * The first run writes "body" and an empty print. Marking the block generated stops its own
   * output, yet the second run still adds "body\n", so that text comes from the cache. For the new
   * arguments, the failing run leaves nothing cached: the next run writes only "\n".
   */
  @Test
  void servesAHitFromTheCacheAndDropsAFailure() throws Exception {
    ElementNode root = script(null);
    child(root, new ResultCache("orders.rsb", 60));
    ScriptBlock block = new ScriptBlock("body");
    child(root, block);
    script(root, "js", "print(fail); if (fail) throw 'x'");
    this.context.getParams().put("fail", "");
    assertEquals("body\n", run(root));
    block.generated = true;
    assertEquals("body\nbody\n", run(root));

    this.context.getArgs().put("id", "7");
    this.context.getParams().put("fail", "yes");
    assertThrows(ExecutionException.class, () -> run(root));
    this.context.getParams().put("fail", "");
    this.context.output.setLength(0);
    assertEquals("\n", run(root));
  }

  /**
   * "js*" matches the error code jsExecute, so "caught" follows "a ". "python*" does not match, so
   * the error reaches the caller and errorLocation names the failing nested script.
   */
  @Test
  void handlesAnErrorWithAMatchingCatchBlock() throws Exception {
    ElementNode root = script(null);
    ElementNode catchNode = node(root, "rsb:catch");
    child(catchNode, new ScriptBlock("caught"));
    catchNode.setContent(new ExceptionHandler(catchNode, "js*"));
    child(root, new ScriptBlock("a "));
    script(root, "js", "throw 'x'");
    assertEquals("a caught", run(root));

    ElementNode other = script(null);
    ElementNode otherCatch = node(other, "rsb:catch");
    otherCatch.setContent(new ExceptionHandler(otherCatch, "python*"));
    child(other, new ScriptBlock("a "));
    script(other, "js", "throw 'x'");
    assertEquals("jsExecute", assertThrows(ExecutionException.class, () -> run(other)).getCode());
    assertEquals("orders.rsb:2", this.context.errorLocation);
  }

  /**
   * The finally text is written after a success. After setting the language to "cobol" makes the
   * nested script fail, the finally text is written again behind the second "a ".
   */
  @Test
  void runsTheFinallyBlockOnEveryPath() throws Exception {
    ElementNode root = script(null);
    ElementNode finallyNode = node(root, "rsb:finally");
    child(finallyNode, new ScriptBlock("[done]"));
    finallyNode.setContent(new FinallyBlock(finallyNode));
    child(root, new ScriptBlock("a "));
    ElementNode js = script(root, "js", "print('ok')");
    assertEquals("a ok\n[done]", run(root));
    ((Operation)js.content).language = "cobol";
    assertThrows(ExecutionException.class, () -> run(root));
    assertEquals("a ok\n[done]a [done]", this.context.output.toString());
  }

  /**
   * A runtime exception from a child reaches the caller with code "system" and a message holding
   * its class name and text.
   */
  @Test
  void wrapsOtherExceptionsAsSystemErrors() throws Exception {
    ElementNode root = script(null);
    child(root, new Generatable() {
      public void execute2(RequestContext context) {
        throw new IllegalStateException("broken");
      }

      public void generateCode(CodeGenNode output) {
      }
    });
    ExecutionException error = assertThrows(ExecutionException.class, () -> run(root));
    assertEquals("system", error.getCode());
    assertTrue(error.getMessage().contains("IllegalStateException: broken"));
  }

  /**
   * The nested JavaScript sees a and the enclosing b, but its own parameter text redefines b as
   * "B". The Python script sees c. Both read the request parameter currency as a variable.
   */
  @Test
  void runsJavaScriptAndPythonAfterTheParameterTextOfEnclosingScripts() throws Exception {
    ElementNode root = script(null);
    child(root, new ParamNode("js", "var a = 'a';"));
    child(root, new ParamNode("js", "var b = 'b';"));
    child(root, new ParamNode("python", "c = 'c'\n"));
    ElementNode js = script(root, "js", "print(a + b + currency)");
    child(js, new ParamNode("js", "var b = 'B';"));
    script(root, "python", "print(c + currency)");
    this.context.getParams().put("currency", "EUR");
    assertEquals("aBEUR\ncEUR\n", run(root));
  }

  /**
   * The lang value is a script engine factory class. The text block runs as script, prints the
   * page file name through _rsbfile, and is marked generated. An unknown engine name fails with
   * its own message.
   */
  @Test
  void runsScriptBlocksThroughAFactoryClass() throws Exception {
    ElementNode root = script(null, "lang", "org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory");
    ScriptBlock block = new ScriptBlock("print(_rsbfile)");
    child(root, block);
    this.context.page.fileName = "orders.rsb";
    assertEquals("orders.rsb\n", run(root));
    assertTrue(block.generated);

    ElementNode unknown = script(null, "lang", "cobol");
    assertEquals("Unknown script engine [cobolExecute].",
      assertThrows(ExecutionException.class, () -> run(unknown)).getMessage());
  }

  /**
   * In info mode the output begins with the info's text form, and the mode is set back to null
   * after the run.
   */
  @Test
  void describesItselfInInfoMode() throws Exception {
    ElementNode root = script(null);
    child(root, new InfoElement(info(null)));
    child(root, new ScriptBlock("body"));
    this.context.page.mode = "info";
    assertTrue(run(root).startsWith("name: rsb:script\ntable: orders.rsb\n"));
    assertEquals(null, this.context.page.mode);

  }
}
