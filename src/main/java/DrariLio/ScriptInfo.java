package DrariLio;

import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The description of a script: its table, methods, parameters, columns,
 * inputs and outputs.
 */
public class ScriptInfo {

  /**
   * Set when an operation built this info itself.
   */
  public boolean fromOperation = false;
  public String tableName;
  public String schema;
  public String catalog;
  public String idColumn;
  public String nameColumn;
  public String description;
  public Vector paramNames = new Vector();
  public Vector paramValues = new Vector();
  public Vector columns = new Vector();
  public Vector inputs = new Vector();
  public Vector outputs = new Vector();

  /**
   * Named settings, such as PreventCSRF.
   */
  public Hashtable properties = new Hashtable();
  private String name;
  private String path;
  private String methodNames = null;
  private Hashtable methods = new Hashtable();

  /**
   * Constructor.
   *
   * @param name the tag name of the script
   * @param path the script path
   */
  public ScriptInfo(String name, String path) {
    this.name = name;
    this.path = path;
  }

  /**
   * Gets the joined method names.
   *
   * @return the method names
   */
  public String getMethodNames() {
    return this.methodNames;
  }

  /**
   * Sets the joined method names.
   *
   * @param methodNames the method names
   */
  public void setMethodNames(String methodNames) {
    this.methodNames = methodNames;
  }

  /**
   * Records the element that serves each of some methods.
   *
   * @param methods the methods, comma separated
   * @param node the element that serves them
   */
  public void addMethod(String methods, ElementNode node) {
    String[] names = StringSplitter.split(methods, ",", true, false);
    for (int index = 0; index < names.length; index++) {
      this.methods.put(names[index], node == null ? "" : node.location);
    }
  }

  /**
   * Builds the input of a call: each input from the arguments, else its
   * default.
   *
   * @param args the call's arguments
   * @param context the context
   * @return the input
   */
  public VariableMap buildInput(VariableMap args, RequestContext context) {
    VariableMap input = new VariableMap();
    putValues(input, this.inputs, args);
    return input;
  }

  /**
   * Builds the input of a table call: the columns, then the inputs.
   *
   * @param args the call's arguments
   * @param context the context
   * @return the input
   */
  public VariableMap buildTableInput(VariableMap args, RequestContext context) {
    VariableMap input = new VariableMap();
    putValues(input, this.columns, args);
    putValues(input, this.inputs, args);
    return input;
  }

  private static void putValues(VariableMap input, Vector columns, VariableMap args) {
    for (int index = 0; index < columns.size(); index++) {
      ColumnInfo column = (ColumnInfo)columns.elementAt(index);
      String value = args.getValue(column.columnName);
      if (StringUtil.isEmpty(value)) {
        value = column.defaultValue;
      }
      if (value != null) {
        input.put(column.columnName, value);
      }
    }
  }

  /**
   * Gets the prefix of the script's tag name.
   *
   * @return the prefix, such as rsb
   */
  public String getPrefix() {
    return MessageBundle.prefixOf(this.name);
  }

  /**
   * Gets the tag name of the script.
   *
   * @return the name
   */
  public String getName() {
    return this.name;
  }

  /**
   * Gets the file name of the path without its extension.
   *
   * @return the class name
   */
  public String getClassName() {
    String fileName = this.path.substring(this.path.lastIndexOf('/') + 1);
    return fileName.indexOf('.') < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf('.'));
  }

  /**
   * Gets a setting.
   *
   * @param name the name
   * @param defaultValue the value when it is not set
   * @return the value
   */
  public String getProperty(String name, String defaultValue) {
    return this.properties.containsKey(name) ? (String)this.properties.get(name) : defaultValue;
  }

  /**
   * Gets the text form of the info.
   *
   * @return the text
   */
  public String getSerializedText() {
    StringBuffer text = new StringBuffer();
    text.append("name: ").append(this.name).append('\n');
    text.append("table: ").append(this.tableName).append('\n');
    text.append("methods: ").append(this.methodNames).append('\n');
    TreeMap sorted = new TreeMap(this.methods);
    for (Object method : sorted.keySet()) {
      text.append("method ").append(method).append(": ").append(sorted.get(method)).append('\n');
    }
    appendColumns(text, "column", this.columns);
    appendColumns(text, "input", this.inputs);
    appendColumns(text, "output", this.outputs);
    return text.toString();
  }

  private static void appendColumns(StringBuffer text, String kind, Vector columns) {
    for (int index = 0; index < columns.size(); index++) {
      ColumnInfo column = (ColumnInfo)columns.elementAt(index);
      text.append(kind).append(' ').append(column.columnName).append(": type ").append(column.dataType)
        .append(", default ").append(column.defaultValue).append('\n');
    }
  }

  /**
   * Writes the text form of the info to the page output.
   *
   * @param context the context
   */
  public void execute(RequestContext context) {
    context.output.append(getSerializedText());
  }
}
