package DrariLio;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The base code writer: a text buffer with indentation, unique names and the
 * context name of the code being written.
 */
public class CodeGenNode {

  private StringBuffer text = new StringBuffer();
  private String pageName;
  private int level = 0;
  private boolean lineStart = true;
  private Hashtable names = new Hashtable();
  private Vector contexts = new Vector();

  /**
   * Set while an argument list that the next endStatement closes is open.
   */
  protected boolean openCall = false;

  /**
   * Constructor.
   *
   * @param pageName the name of the generated page object
   */
  public CodeGenNode(String pageName) {
    this.pageName = pageName;
    this.contexts.addElement(uniqueName("ctx"));
  }

  /**
   * Gets the name of the generated page object.
   *
   * @return the name
   */
  public String currentName() {
    return this.pageName;
  }

  /**
   * Gets the context name of the code being written.
   *
   * @return the context name
   */
  public String currentContext() {
    return (String)this.contexts.lastElement();
  }

  /**
   * Opens a new context name, for a delegate, callback or method being written.
   *
   * @return the context name
   */
  public String contextName() {
    String name = uniqueName("ctx");
    this.contexts.addElement(name);
    return name;
  }

  /**
   * Gives back the context name last opened.
   */
  protected void endContext() {
    this.contexts.removeElementAt(this.contexts.size() - 1);
    releaseName("ctx");
  }

  /**
   * Gets a name not in use: the base while it is free, else the base and a number.
   *
   * @param base the base name
   * @return the name
   */
  public String uniqueName(String base) {
    int count = this.names.containsKey(base) ? (Integer)this.names.get(base) : 0;
    this.names.put(base, count + 1);
    return count == 0 ? base : base + count;
  }

  /**
   * Frees the name last given for a base.
   *
   * @param base the base name
   */
  public void releaseName(String base) {
    this.names.put(base, (Integer)this.names.get(base) - 1);
  }

  /**
   * Writes text, indented at the start of a line.
   *
   * @param code the text
   * @return this writer
   */
  public CodeGenNode write(String code) {
    if (this.lineStart) {
      this.text.append("  ".repeat(this.level));
      this.lineStart = false;
    }
    this.text.append(code);
    this.openCall = false;
    return this;
  }

  /**
   * Writes a line of text.
   *
   * @param line the text
   */
  public void writeText(String line) {
    write(line).newline();
  }

  /**
   * Ends the line.
   *
   * @return this writer
   */
  public CodeGenNode newline() {
    this.text.append('\n');
    this.lineStart = true;
    return this;
  }

  /**
   * Indents the following lines one level more.
   *
   * @return this writer
   */
  public CodeGenNode indent() {
    this.level++;
    return this;
  }

  /**
   * Indents the following lines one level less.
   *
   * @return this writer
   */
  public CodeGenNode outdent() {
    this.level--;
    return this;
  }

  /**
   * Ends a statement, closing an argument list left open just before it.
   *
   * @return this writer
   */
  public CodeGenNode endStatement() {
    return write(this.openCall ? ");" : ";").newline();
  }

  /**
   * Gets a text as a Java or C# string literal.
   *
   * @param value the text, or null
   * @return the literal, or null
   */
  public String quote(String value) {
    if (value == null) {
      return "null";
    }
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
      .replace("\r", "\\r").replace("\t", "\\t") + "\"";
  }

  /**
   * Writes a text as a string literal.
   *
   * @param value the text, or null
   * @return this writer
   */
  public CodeGenNode writeQuoted(String value) {
    return write(quote(value));
  }

  /**
   * Gets the text written.
   *
   * @return the text
   */
  @Override
  public String toString() {
    return this.text.toString();
  }
}
