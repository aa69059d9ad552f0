package DrariLio;

/**
 * Writes the Java code of a script.
 */
public class JavaCodeWriter extends CodeGenNode {

  /**
   * Constructor.
   *
   * @param pageName the name of the generated page object
   */
  public JavaCodeWriter(String pageName) {
    super(pageName);
  }

  /**
   * Writes the comment that opens an element's code.
   *
   * @param name the element's name
   * @return this writer
   */
  public CodeGenNode beginClass(String name) {
    return write("// " + name);
  }

  /**
   * Writes "Type name = new Type(args", leaving the argument list open.
   *
   * @param type the type
   * @param args the arguments
   * @return the variable name
   */
  public String declareVariable(String type, Object[] args) {
    String name = uniqueName(type.toLowerCase());
    write(type + " " + name + " = new ");
    beginCall(type, args);
    return name;
  }

  /**
   * Writes "name(args", leaving the argument list open.
   *
   * @param name the method name
   * @param args the arguments
   * @return this writer
   */
  public CodeGenNode beginCall(String name, Object... args) {
    write(name + "(");
    for (int index = 0; index < args.length; index++) {
      write(index > 0 ? ", " : "").write(args[index] instanceof String || args[index] == null
        ? quote((String)args[index]) : String.valueOf(args[index]));
    }
    this.openCall = true;
    return this;
  }

  /**
   * Writes tabs.
   *
   * @param count how many
   * @return this writer
   */
  public CodeGenNode writeTabs(int count) {
    return write("\t".repeat(count));
  }

  /**
   * Writes a pattern with {0}, {1}... replaced by the arguments.
   *
   * @param pattern the pattern
   * @param args the arguments
   * @return this writer
   */
  public CodeGenNode writeFormatted(String pattern, String[] args) {
    for (int index = 0; index < args.length; index++) {
      pattern = pattern.replace("{" + index + "}", args[index]);
    }
    return write(pattern);
  }

  /**
   * Opens the context name of the method being written.
   */
  public void beginSignature() {
    contextName();
  }

  /**
   * Gives back the context name of the method written.
   */
  public void endSignature() {
    endContext();
  }

  /**
   * Writes the context parameter name.
   *
   * @return this writer
   */
  public CodeGenNode beginParams() {
    return write(currentContext());
  }
}
