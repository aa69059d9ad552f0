/*
 * Provides the tree-building helpers that CodeGenTest and RunTest import statically, and checks
 * how an Operation reads its attributes and sorts the contents attached under it. A root node is
 * placed in orders.rsb with location number 1, and every child node with 2. Because of this,
 * errors raised at a root end in "[orders.rsb:1]", and a failing nested script is reported at
 * orders.rsb:2.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class ElementTreeTest {

  /**
   * Attributes come as name and value pairs. An odd count makes attributes[index + 1] read past
   * the array and throw ArrayIndexOutOfBoundsException.
   */
  static ElementNode node(ElementNode parent, String name, String... attributes) {
    ElementNode node = parent == null ? new ElementNode("orders.rsb", name, 1) : new ElementNode(parent, name, 2);
    for (int index = 0; index < attributes.length; index += 2) {
      node.attributes.add(new Attribute(attributes[index], attributes[index + 1]));
    }
    return node;
  }

  /**
   * Creating the Operation can throw a TagException, for an unknown attribute or for a parent that
   * cannot hold a script, as the tests below show.
   */
  static ElementNode script(ElementNode parent, String... attributes) throws TagException {
    ElementNode node = node(parent, "rsb:script", attributes);
    node.setContent(new Operation(node));
    return node;
  }

  /**
   * setContent is where a repeated info, cache or finally is refused, so the TagException comes
   * out of this helper.
   */
  static ElementNode child(ElementNode parent, Object content) throws TagException {
    ElementNode node = node(parent, "rsb:child");
    node.setContent(content);
    return node;
  }

  static ScriptInfo info(String idColumn) {
    ScriptInfo info = new ScriptInfo("rsb:script", "orders.rsb");
    info.idColumn = idColumn;
    return info;
  }

  /**
   * Attribute names match in any case ("METHOD", "Operation"), and the method value is written in
   * lower case. A language name used as an attribute name ("js", "python2") sets the language.
   * "Lang" throws a TagException, and any unknown name gives a message with the root location.
   */
  @Test
  void readsAttributes() throws Exception {
    Operation operation = (Operation)script(null, "METHOD", "GET,Post", "language", "js", "Operation", "a").content;
    assertEquals("js", operation.language);
    assertEquals("a", operation.operation);
    JavaCodeWriter output = new JavaCodeWriter("page");
    operation.generateCode(output);
    assertTrue(output.toString().contains("\"get,post\", \"js\", null, \"a\""), output.toString());

    assertEquals("js", ((Operation)script(null, "js", "print(1)").content).language);
    assertEquals("python2", ((Operation)script(null, "python2", "print(1)").content).language);
    assertThrows(TagException.class, () -> script(null, "Lang", "js"));
    TagException error = assertThrows(TagException.class, () -> script(null, "color", "red"));
    assertEquals("Unknown attribute \"color\". [orders.rsb:1]", error.getMessage());
  }

  /**
   * A script under a finally block, or under an element with no content, is refused with a
   * TagException whose code is the parent's tag name.
   */
  @Test
  void refusesAScriptOutsideAnOperation() throws Exception {
    ElementNode finallyNode = node(script(null), "rsb:finally");
    finallyNode.setContent(new FinallyBlock(finallyNode));
    TagException error = assertThrows(TagException.class, () -> script(finallyNode));
    assertEquals("rsb:script", error.getCode());

    ElementNode unknown = node(script(null), "rsb:unknown");
    error = assertThrows(TagException.class, () -> script(unknown));
    assertEquals("rsb:unknown", error.getCode());
  }

  /**
   * After one info, one cache and one finally block, attaching a second of any of them throws.
   */
  @Test
  void refusesARepeatedInfoCacheOrFinally() throws Exception {
    ElementNode root = script(null);
    child(root, new InfoElement(info(null)));
    child(root, new ResultCache("orders.rsb", 60));
    child(root, new FinallyBlock(root));
    assertEquals("rsb:info can not be repeated within a rsb:script section. [orders.rsb:1]",
      assertThrows(TagException.class, () -> child(root, new InfoElement(info(null)))).getMessage());
    assertThrows(TagException.class, () -> child(root, new ResultCache("orders.rsb", 60)));
    assertThrows(TagException.class, () -> child(root, new FinallyBlock(root)));
  }

  /**
   * Eight contents are attached. Only the kind-1 allow directive, the text block and the nested
   * script remain among the element's children. The Operation's own children list holds a single
   * entry.
   */
  @Test
  void consumesAllButChildrenScriptsAndOtherDirectives() throws Exception {
    ElementNode root = script(null);
    child(root, new ExceptionHandler(root, "*"));
    child(root, new InfoElement(info(null)));
    child(root, new ResultCache("orders.rsb", 60));
    child(root, new FinallyBlock(root));
    child(root, new AllowDirective("id", null, "orders.rsb"));
    AllowDirective check = new AllowDirective("token", null, "orders.rsb");
    check.kind = 1;
    ElementNode checkNode = child(root, check);
    ElementNode text = child(root, new ScriptBlock("a"));
    ElementNode nested = script(root);
    assertEquals(3, root.getChildren().size());
    assertTrue(root.getChildren().containsAll(List.of(checkNode, text, nested)));
    assertEquals(1, ((Operation)root.content).children.size());
  }

  /**
   * An info with an id column makes the run require an "id" argument. It fails with an empty
   * context and passes once args hold "7".
   */
  @Test
  void anInfoWithAnIdColumnAddsAnAllowDirective() throws Exception {
    ElementNode root = script(null);
    child(root, new InfoElement(info("id")));
    RequestContext context = new RequestContext();
    assertThrows(TagException.class, () -> ((Operation)root.content).execute2(context));
    context.getArgs().put("id", "7");
    ((Operation)root.content).execute2(context);
  }
}
