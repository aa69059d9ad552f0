package DrariLio;

/**
 * An access rule: the call's arguments must give a value under one of two
 * columns.
 */
public class AllowDirective implements Generatable {

  /**
   * The kind of rule, 0 for allow.
   */
  public int kind = 0;
  public boolean strict = true;
  private String name;
  private String value;
  private String path;

  /**
   * Constructor.
   *
   * @param name the first column
   * @param value the second column
   * @param path the script path
   */
  public AllowDirective(String name, String value, String path) {
    this.name = name;
    this.value = value;
    this.path = path;
  }

  /**
   * Tells whether the call's arguments give a value under either column.
   *
   * @param context the context
   * @return true when they do
   */
  public boolean matches(RequestContext context) {
    return !StringUtil.isEmpty(context.getArgs().getValue(this.name))
      || !StringUtil.isEmpty(context.getArgs().getValue(this.value));
  }

  /**
   * Gets the first column.
   *
   * @return the column
   */
  public String getName() {
    return this.name;
  }

  /**
   * Sets the script path.
   *
   * @param path the path
   */
  public void setPath(String path) {
    this.path = path;
  }

  /**
   * Gets the Java expression that builds this directive.
   *
   * @param output the code writer
   * @return the expression
   */
  public String generate(CodeGenNode output) {
    return "new RSBAllowDirective(" + output.quote(this.name) + ", "
      + output.quote(this.value) + ", " + output.quote(this.path) + ")";
  }

  /**
   * Ends the operation quietly when the rule does not match.
   *
   * @param context the context
   * @throws SkipException when the rule does not match
   */
  @Override
  public void execute2(RequestContext context) throws SkipException {
    if (!matches(context)) {
      throw new SkipException();
    }
  }

  /**
   * Writes the code that ends the operation when the rule does not match.
   *
   * @param output the code writer
   */
  @Override
  public void generateCode(CodeGenNode output) {
    output.write("if (!").write(generate(output)).write(".matches(").write(output.currentContext())
      .write(")) throw new RSBSkipException()").endStatement();
  }
}
