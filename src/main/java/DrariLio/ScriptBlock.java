package DrariLio;

/**
 * A block of script text.
 */
public class ScriptBlock implements Generatable {

  /**
   * Set when the text went into a language script.
   */
  public boolean generated = false;
  private String text;

  /**
   * Constructor.
   *
   * @param text the text
   */
  public ScriptBlock(String text) {
    this.text = text;
  }

  /**
   * Gets the text of a block, and writes the code that outputs it.
   *
   * @param block the block
   * @param output the code writer, or null
   * @return the text
   */
  static String generate(ScriptBlock block, CodeGenNode output) {
    if (output != null) {
      output.write(output.currentContext()).write(".write(").writeQuoted(block.text).write(")").endStatement();
    }
    return block.text;
  }

  /**
   * Writes the text to the page output, unless it went into a language script.
   *
   * @param context the context
   */
  @Override
  public void execute2(RequestContext context) {
    if (!this.generated) {
      context.output.append(this.text);
    }
  }

  /**
   * Writes the code that outputs the text.
   *
   * @param output the code writer
   */
  @Override
  public void generateCode(CodeGenNode output) {
    generate(this, output);
  }
}
