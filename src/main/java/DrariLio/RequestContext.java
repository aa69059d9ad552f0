package DrariLio;

import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

/**
 * The state of one request: its page, values, scopes, the elements being run
 * and the page output.
 */
public class RequestContext {

  /**
   * The page being served.
   */
  public static class Page {
    public Hashtable compiledScripts = new Hashtable();
    public String mode;
    public String format;
    public String fileName;
  }

  /**
   * The engine settings.
   */
  public static class Config {
    public boolean debug = false;
  }

  private static final ScriptEngineManager engines = new ScriptEngineManager();
  public Page page = new Page();

  /**
   * The page output, read by the caller.
   */
  public final StringBuffer output = new StringBuffer();

  /**
   * The last error reported with fail, and the location it happened at.
   */
  public ExecutionException error;
  public String errorLocation;
  private Config config = new Config();
  private VariableMap params = new VariableMap();
  private VariableMap args = new VariableMap();
  private Hashtable scopes = new Hashtable();
  private Vector locations = new Vector();
  private Vector elements = new Vector();

  /**
   * Gets the engine settings.
   *
   * @return the settings
   */
  public Config getConfig() {
    return this.config;
  }

  /**
   * Gets the request values, such as data:httpmethod.
   *
   * @return the values
   */
  public VariableMap getParams() {
    return this.params;
  }

  /**
   * Gets the call's arguments.
   *
   * @return the arguments
   */
  public VariableMap getArgs() {
    return this.args;
  }

  /**
   * Gets a named scope, made on first use.
   *
   * @param name the name
   * @return the scope
   */
  public VariableMap getScope(String name) {
    if (this.scopes.get(name) == null) {
      this.scopes.put(name, new VariableMap());
    }
    return (VariableMap)this.scopes.get(name);
  }

  /**
   * Enters the location of the element about to run.
   *
   * @param location the location
   */
  public void enter(String location) {
    this.locations.addElement(location);
  }

  /**
   * Enters an element.
   *
   * @param element the element
   */
  public void enter(Executable element) {
    this.elements.addElement(element);
  }

  /**
   * Leaves the element last entered, and its location.
   *
   * @param element the element
   */
  public void leave(Executable element) {
    this.elements.removeElementAt(this.elements.size() - 1);
    this.locations.removeElementAt(this.locations.size() - 1);
  }

  /**
   * Keeps an error with the location it happened at.
   *
   * @param element the element that failed
   * @param error the error
   */
  public void fail(Executable element, ExecutionException error) {
    if (error != this.error) {
      this.error = error;
      this.errorLocation = (String)this.locations.lastElement();
    }
  }

  /**
   * Runs script text of the element last entered through javax.script. The
   * operation "xExecute" uses the engine named x; a dotted operation is the
   * class name of a ScriptEngineFactory.
   *
   * @param operation the operation
   * @param input the script's variables, or null
   * @param handler the action handler, or null
   * @param output the output values, or null
   * @param item the script's variables, with the text under the element's tag name
   * @throws ExecutionException for an unknown engine or a script error
   */
  public void run(String operation, VariableMap input, ActionHandler handler, VariableMap output, VariableMap item)
    throws ExecutionException {
    ScriptEngine engine = null;
    try {
      if (operation.indexOf('.') > -1) {
        engine = ((ScriptEngineFactory)Class.forName(operation).getDeclaredConstructor().newInstance())
          .getScriptEngine();
      } else if (operation.endsWith("Execute")) {
        engine = engines.getEngineByName(operation.substring(0, operation.length() - 7));
      }
    }
    catch (ReflectiveOperationException | ClassCastException exInfo) {
    }
    if (engine == null) {
      throw new ExecutionException(operation, "Unknown script engine [" + operation + "].");
    }
    if (input != null) {
      engine.getBindings(ScriptContext.ENGINE_SCOPE).putAll(input);
    }
    engine.getBindings(ScriptContext.ENGINE_SCOPE).putAll(item);
    engine.getContext().setWriter(new Writer() {
      public void write(char[] text, int offset, int length) {
        RequestContext.this.output.append(text, offset, length);
      }

      public void flush() {
      }

      public void close() {
      }
    });
    try {
      engine.eval(item.getValue(((Executable)this.elements.lastElement()).getName()));
    }
    catch (Exception exInfo) {
      throw new ExecutionException(operation, exInfo.getMessage(), exInfo);
    }
  }
}
