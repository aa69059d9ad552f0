/*
 * Models one script element of a parsed tree, which it either runs for a request or turns into
 * generated source. While parsing, addNode gathers what sits inside it: nested operations, an info
 * block, a result cache, allow directives, exception handlers, a finally block and parameter text.
 * At run time execute2 enters the context and calls executeNode. executeNode checks directives and
 * the HTTP method, builds input, then runs the children or hands assembled script text to
 * context.run, with the cache, handlers and finally block around that work. At generation time
 * generateCode picks a writer type and emits method guards, class bodies and table metadata calls.
 * An operation with no info that wraps exactly one nested operation element forwards execution and
 * most writing to that child.
 */
package DrariLio;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * RSBScript "Script" Generatable.
 * This class is used to execute general RSBScript scripts.
 */
public class Operation implements Executable, Generatable {

  /**
   * Tag name variants of this element.
   */
  static final MessageBundle messages =
    new MessageBundle("script", "rsb:script", "api:script", "arc:script");

  /**
   * Parsed element this operation was built from; only the node constructor sets it, so with the
   * other two constructors executeChildren returns at once and getCache returns null.
   */
  private ElementNode node;
  private String comment;
  /**
   * Source path of the node. Its normalized form keys the page's compiledScripts map and is the
   * fallback table name, and setPath pushes it down to the cache and directives.
   */
  private String path;
  /**
   * Lowercased value of the method attribute, a comma-separated list; null puts no method limit on
   * execution and no method guard in generated code.
   */
  private String methods = null;
  /**
   * "*" lets executeNode run the operation without comparing it to the path; any other value must
   * equal the path unless another condition of that gate holds.
   */
  public String operation = "*";
  /**
   * Null means the children run in place; otherwise the name of the runner passed to context.run,
   * with "Execute" appended when the name has no dot.
   */
  public String language = null;
  /**
   * Inline script text from a js or python attribute; when non-empty it is used instead of the
   * generated ScriptBlock children.
   */
  private String languageSource = null;
  /**
   * Tag name from the message bundle; it is used in error messages, as the key for the script text
   * in the script bag and as the generated class name.
   */
  private String name = null;

  /**
   * Result cache.
   */
  private ResultCache cache = null;
  /**
   * Nested operations recorded by addNode, read only to collect their method lists; they also stay
   * among the node's children, which is how they actually run.
   */
  public Vector children = new Vector();
  /**
   * At most one per operation, enforced by addNode; executeNode creates a default one when none
   * was declared.
   */
  private ScriptInfo info = null;
  /**
   * Allow directives of kind 0; an empty list lets every request through, while a non-empty list
   * needs one match.
   */
  private Vector directives = new Vector();

  /**
   * Parameter text by key. Repeated keys are concatenated, and appendParentContent reads the entry
   * whose key equals the language name.
   */
  private Hashtable attributes = new Hashtable();
  /**
   * At most one, enforced by addNode; executeNode runs it after everything else, including early
   * returns on a cache hit.
   */
  private FinallyBlock finallyBlock = null;
  /**
   * Handlers in the order they were added; handleException stops at the first one that reports the
   * error handled.
   */
  private Vector exceptionHandlers = new Vector();
  /**
   * Set false only when executeNode has to build a default ScriptInfo, so operations without an
   * info element skip input building entirely.
   */
  private boolean needsExecution = true;

  /**
   * Default constructor.
   */
  public Operation() {
    // No node exists here, so the name comes from the bundle with an empty key.
    this.name = Operation.messages.getMessage("");
  }

  /**
   * Constructor.
   *
   * @param node the xml node be analyzed
   * @throws TagException the tag exception
   */
  public Operation(ElementNode node) throws TagException {

    this.node = node;

    // The tag name is resolved from the actual node, so any of the listed tag variants can produce
    // it.
    this.name = Operation.messages.getMessage(node);
    this.path = this.node.source.sourcePath;

    // A top-level node, which has no parent, is accepted as is; a nested one must have another
    // Operation as its direct parent, after the parent passes checkParent.
    if (this.node.getParent() != null) {
      ParseUtil.checkParent(this.node.getParent());
      if (!(this.node.getParent().content instanceof Operation)) {
        throw new TagException(
          this.getName(),
          this.getName() + " can not be used here.",
          this.node);
      }
    }
    // Branch order decides the outcome: "method" and "operation" are matched case-insensitively,
    // while the "lang" and "python" prefixes and the exact "js" name are case-sensitive. Any other
    // attribute name ends parsing with a TagException.
    for (Enumeration enumObject = node.attributes.elements(); enumObject.hasMoreElements();) {
      Attribute attribute = (Attribute)enumObject.nextElement();
      String attribName = attribute.getName();
      String attribValue = attribute.getValue();
      if (attribName.equalsIgnoreCase("method")) {
        // Lowercased here, so "GET,Post" is stored as "get,post" before any matching or code
        // generation.
        this.methods = attribValue.toLowerCase();
      }
      else if (attribName.startsWith("lang")) {
        // Any attribute starting with "lang", for example "language", supplies the runner name
        // directly.
        this.language = attribValue;
      }
      else if (attribName.equals("js")) {
        this.languageSource = attribValue;
        // The js attribute carries the script text itself and fixes the runner name as "js", which
        // executeNode turns into "jsExecute".
        this.language = "js";
      }
      else if (attribName.startsWith("python")) {
        // The attribute name itself becomes the language, so an attribute named "python3" makes
        // the runner "python3Execute" and its value the script text.
        this.languageSource = attribValue;
        this.language = attribName;
      }
      else if (attribName.equalsIgnoreCase("operation")) {
        this.operation = attribValue;
      }
      else {
        throw new TagException(
          this.getName(),
          "Unknown attribute \"" + attribName + "\".",
          node);
      }
    }

    // When a cache is present, each child without its own cache is given this one.
    if (this.cache != null) {
      int childrenCount = 0;
      for (; childrenCount < this.children.size(); childrenCount++) {
        Operation child = (Operation)this.children.elementAt(childrenCount);
        if (child.cache == null) {
          child.cache = this.cache;
        }
      }
      // childrenCount equals children.size() after the loop, so the parent keeps its cache only
      // when it has no child operations.
      if (childrenCount > 0) {
        this.cache = null;
      }
    }
  }

  /**
   * Adds the directive.
   *
   * @param directive the directive
   * @return true, if successful
   */
  public boolean addDirective(AllowDirective directive) {
    // Only kind 0 directives are stored; a false result tells addNode to leave the directive's
    // node unconsumed.
    if (directive.kind != 0) {
      return false;
    }
    this.directives.addElement(directive);
    return true;
  }

  /**
   * Execute2.
   *
   * @param context the context
   * @throws ExecutionException the execution exception
   */
  @Override
  public void execute2(RequestContext context) throws ExecutionException {
    // A pure wrapper hands the whole call to its single nested operation and enters no context
    // frames of its own.
    Operation soleChild = this.getSoleChild();
    if (soleChild != null) {
      soleChild.execute2(context);
    } else {
      // The location is entered before the operation. The finally step leaves the operation
      // whether executeNode returns or throws, and failures are first reported through
      // context.fail and then rethrown.
      context.enter(this.node.location);
      context.enter(this);
      try {
        executeNode(this, context);
      }
      catch (ExecutionException eeInfo) {
        context.fail(this, eeInfo);
        throw eeInfo;
      }
      finally {
        context.leave(this);
      }
    }
  }

  /**
   * Execute node.It will execute a node.
   *
   * @param node the node waiting for be executed.
   * @param context the context
   * @throws ExecutionException the execution exception
   */
  public static void executeNode(
    Operation node,
    RequestContext context) throws ExecutionException {

    // With no declared info, a default ScriptInfo named after the tag and the normalized path is
    // created. Turning off needsExecution then skips input building for this operation.
    if (node.info == null) {
      node.info = new ScriptInfo(node.getName(), StringUtil.normalize(node.path));
      node.info.fromOperation = true;
      node.needsExecution = false;
    }
    // A missing or empty table name falls back to the normalized source path.
    if (node.info.tableName == null || node.info.tableName.equals("")) {
      node.info.tableName = StringUtil.normalize(node.path);
    }

    // Only the first info registered under a given normalized path is kept; later operations with
    // the same path leave the map entry alone.
    if (context.page.compiledScripts.get(StringUtil.normalize(node.path)) == null) {
      context.page.compiledScripts.put(StringUtil.normalize(node.path), node.info);
    }

    // With no directives, allow stays true; with any, it becomes true only when the loop below
    // finds one whose matches returns true.
    boolean allow = true;
    boolean allStrict = true;
    if (node.directives.size() > 0) {
      allow = false;
    }
    String directiveName = "";
    // A matching directive ends the loop. Otherwise directiveName keeps the name of the last
    // non-matching directive whose name is not empty, and that text is appended to the denial
    // messages.
    for (Enumeration enumObject = node.directives.elements();
      enumObject.hasMoreElements();) {
      AllowDirective directive = (AllowDirective)enumObject.nextElement();
      if (directive.matches(context)) {
        allow = true;
        break;
      } else {
        if (!StringUtil.isEmpty(directive.getName())) {
          directiveName = directive.getName();
        }
      }
    }
    // allStrict stays true only when every directive is strict, which includes the case of no
    // directives. The branch below runs only when at least one directive is not strict.
    for (Enumeration enumObject = node.directives.elements();
      enumObject.hasMoreElements();) {
      AllowDirective directive = (AllowDirective)enumObject.nextElement();
      if (!directive.strict) {
        allStrict = false;
        break;
      }
    }

    // The denial branch below has three outcomes. With a response, an authenticated user with a
    // name gets a 403. An unauthenticated caller gets a 401 and a commit, wrapped as an
    // AuthenticationException. With no response, a plain TagException is thrown.
    UserContext usercontext = ContextHolder.current();
    if (!allow) {
      // Each denial message ends with directiveName, which holds the last non-matching directive
      // name seen, or "" when none had a name.
      if (usercontext != null && usercontext.getResponse() != null) {
        if (usercontext.getUserName() != null
          && usercontext.isAuthenticated()) {
          usercontext.getResponse().sendError(403, "Forbidden.");
          throw new TagException(
            Operation.messages.getMessage(node.getName(), "restrict"),
            "User [" + (StringUtil.isEmpty(usercontext.getUserName()) ? "No User" : usercontext.getUserName()) + "] is not allowed to access to this resource. "
              + directiveName,
            node.node);
        } else {
          // A 401 is sent only if no error status is set yet or the status is already 401. A prior
          // 500, for example, is kept, but the response is still committed and the exception still
          // thrown.
          if (usercontext.getResponse().getStatus() < 400 || usercontext.getResponse().getStatus() == 401) {
            usercontext.getResponse().sendError(401, "Access denied. " + directiveName);
          }
          usercontext.getResponse().commit();
          throw new AuthenticationException(new TagException(
            Operation.messages.getMessage(node.getName(), "restrict"),
            "Authentication is required for access to this resource. "
              + directiveName,
            node.node));
        }
      } else {
        throw new TagException(
          Operation.messages.getMessage(node.getName(), "restrict"),
          "This user is not allowed access to the requested resource."
            + directiveName,
          node.node);
      }

    } else if (!allStrict) {
      // Reached when access is allowed but at least one directive is not strict. A principal whose
      // normalized, lowercased login equals the normalized, lowercased path gets a 401 and a
      // commit, and execution then carries on below.
      String login = "";
      if (usercontext != null && usercontext.getPrincipal() != null) {
        login = StringUtil.normalize(usercontext.getPrincipal().getLogin()).toLowerCase();
        if (StringUtil.normalize(node.path.toLowerCase()).equals(login)) {
          usercontext.getResponse().sendError(401, "Access denied");
          usercontext.getResponse().commit();
        }
      }
    }

    // The method filter applies only when the operation lists methods and the request carries
    // data:httpmethod; without that parameter every method passes.
    String httpMethod = context.getParams().getValue("data:httpmethod");
    if (node.methods != null && httpMethod != null) {
      String[] methods =
        StringSplitter.split(node.methods, ",", true, false);
      boolean methodExists = false;
      for (int index = 0; index < methods.length; index++) {
        if (StringHelper.matches(methods[index], httpMethod)) {
          methodExists = true;
        }
      }
      // With no listed method matching, the call returns quietly before the try block, so no cache
      // work, execution or finally block takes place.
      if (!methodExists) {
        return;
      }
    }

    // Method names are filled in once from children with non-empty methods, joined by ", ". For
    // example, children "get" and "post,put" give "get, post,put".
    if (StringHelper.isEmpty(node.info.getMethodNames())) {
      String methodName = "";
      for (int index = 0; index < node.children.size(); index++) {
        Operation operation = (Operation)node.children.elementAt(index);
        if (operation.methods == null || operation.methods.equals("")) {
          continue;
        }
        if (!methodName.equals("")) {
          methodName = methodName + ", ";
        }
        methodName = methodName + operation.methods;
      }
      node.info.setMethodNames(methodName);
    }
    // Execution needs at least one of these: no node, no parent, a parent whose tag is the
    // connector name, operation "*" or an operation equal to the path. Otherwise the call ends
    // here without doing anything.
    if (node.node == null || node.node.getParent() == null
      || node.node.getParent().getName().equals(
        Operation.messages.getMessage(node.getName(), "connector"))
      || node.operation.equals("*") || node.path.equals(node.operation)) {
      // Any page mode other than "info" executes the operation; "info" mode describes it instead.
      if ((context.page.mode == null) || !context.page.mode.equals("info")) {
        try {
          // The cache is loaded before any work, and a hit returns early. Because that return sits
          // inside the try, the finally block still runs.
          if (node.cache != null) {
            node.cache.load(context);
            if (node.cache.isHit()) {
              return;
            }
          }
          if (node.needsExecution) {
            VariableMap input = null;
            // Paths ending in .rsd or .rsc get table-shaped input from buildTableInput; every
            // other path uses buildInput.
            if (node.path != null
              && (node.path.endsWith(".rsd") || node.path.endsWith(".rsc"))) {
              input =
                node.info.buildTableInput(context.getArgs(), context);
            } else {
              input = node.info.buildInput(context.getArgs(), context);
            }
            VariableMap inputVariable = context.getScope("_input");
            VariableMap paramVariable = context.getParams();
            // Each declared parameter name is paired with the value at the same index in
            // paramValues and passed to putDefault on the request parameters.
            int index = 0;
            for (; index >= 0
              && index < node.info.paramNames.size(); index++) {
              paramVariable.putDefault((String)node.info.paramNames.elementAt(index),
                (String)node.info.paramValues.elementAt(index));
            }
            // In debug mode _input is cleared and reset first, so it holds only the input built
            // for this call.
            if (context.getConfig().debug) {
              inputVariable.clearValue(null);
              inputVariable.reset();
            }
            // The built input is merged into the _input scope after the defaults are applied to
            // the parameters.
            inputVariable.putAll(input);
          }
          // Without a language, the children run in place. A SkipException silently ends them, an
          // ExecutionException goes to the handlers, and any other exception is wrapped as a
          // "system" error carrying the stack trace text.
          if (node.language == null) {
            try {
              node.executeChildren(context);
            }
            catch (SkipException seInfo) {
            }
            catch (ExecutionException eeInfo) {
              // An error that no handler marks as handled is rethrown, and the outer catch saves
              // it to the cache.
              if (!node.handleException(eeInfo, context)) {
                throw eeInfo;
              }
            }
            catch (Exception exInfo) {
              ExecutionException eeInfo = new ExecutionException(
                "system",
                ExceptionUtil.getStackTrace(exInfo));
              if (!node.handleException(eeInfo, context)) {
                throw eeInfo;
              }
            }
          } else {
            // The language path reads the node's children, so an operation built without a node is
            // refused here.
            if (node.node == null) {
              throw new ExecutionException(node.getName(), "Compiled script doesn't support language attribute.");
            }
            // For example, "js" becomes "jsExecute", while "pkg.Runner" contains a dot and is used
            // unchanged.
            String source = node.language;
            if (node.language.indexOf('.') == -1) {
              source = node.language + "Execute";
            }
            // The script text starts with the parent chain's parameter text stored under the
            // language key, outermost first.
            StringBuffer buffer = new StringBuffer();
            node.appendParentContent(buffer, node.language);
            Vector vector = node.node.getChildren();
            // Inline attribute source takes precedence. Otherwise each ScriptBlock child is marked
            // generated and its generated text appended, in document order.
            if (node.languageSource != null && !node.languageSource.equals("")) {
              buffer.append(node.languageSource);
            } else {
              for (Enumeration enumObject = vector.elements();
                enumObject.hasMoreElements();) {
                ElementNode node2 = (ElementNode)enumObject.nextElement();
                if (node2.content instanceof ScriptBlock) {
                  ScriptBlock scriptblock = (ScriptBlock)node2.content;
                  scriptblock.generated = true;
                  buffer.append(ScriptBlock.generate(scriptblock, null));
                }
              }
            }
            // The bag carries the script text under the tag name, the page file name under
            // _rsbfile and the info prefix under the bundle's defaultprefix key, followed by all
            // request parameters.
            VariableMap scriptBag = new VariableMap();
            scriptBag.put(node.getName(), buffer.toString());
            scriptBag.put("_rsbfile", context.page.fileName);
            if (node.info != null) {
              scriptBag.put(Operation.messages
                .getMessage(node.getName(), "defaultprefix"),
                node.info.getPrefix());
            }
            scriptBag.putAll(context.getParams());
            context.run(
              source,
              null,
              null,
              null,
              scriptBag);
          }
          // A successful run is saved with a null error.
          if (node.cache != null) {
            node.cache.save(context, null);
          }
        }
        catch (Exception exInfo) {
          // Every failure, including errors rethrown by the handlers above, is saved to the cache
          // with its exception. An ExecutionException then propagates unchanged; any other
          // exception is wrapped with its message and cause.
          if (node.cache != null) {
            node.cache.save(context, exInfo);
          }
          if (exInfo instanceof ExecutionException) {
            throw (ExecutionException)exInfo;
          }
          throw new ExecutionException(
            node.getName(),
            exInfo.getMessage(),
            exInfo);
        }
        finally {
          // The finally block runs after success, a cache hit or a failure.
          node.executeFinally(context);
        }

      } else {
        // In info mode the operation's info describes itself instead of running.
        if (node.info != null) {
          node.info.execute(context);
        } else {
          // Without info, only the iqy and wsdl formats get a generic description; any other
          // format is an error.
          String format = context.page.format;
          if (format != null
            && (format.equals("iqy") || format.equals("wsdl"))) {
            new ScriptInfo(
              node.getName(),
              "rsbscript")
                .execute(context);
          } else {
            throw new TagException(
              node.getName(),
              "Info is not available for the called operation.",
              node.node);

          }
        }
        // Clearing the mode means a later executeNode call on this page takes the execution
        // branch.
        context.page.mode = null;
      }
    }
  }

  /**
   * Execute node children.This method will deal with the children node of this
   * node.
   *
   * @param context the context contain the execution information.
   * @throws ExecutionException the execution exception
   */
  protected void executeChildren(RequestContext context)
    throws ExecutionException {
    if (this.node == null) {
      return;
    }
    Vector vector = this.node.getChildren();
    for (Enumeration inputEnumeration = vector.elements();
      inputEnumeration.hasMoreElements();) {
      ElementNode elementNode = (ElementNode)inputEnumeration.nextElement();
      // Every child's content is treated as Generatable, and children without content are skipped.
      // Nested operations run here because addNode leaves them among the node's children.
      Generatable generatable = (Generatable)elementNode.content;
      if (generatable != null) {
        generatable.execute2(context);
      }
    }
  }

  /**
   * Execute finally block.This method execute the finally block and it is
   * optional.
   *
   * @param context the context contain the execution info.
   * @throws ExecutionException the execution exception
   */
  protected void executeFinally(RequestContext context)
    throws ExecutionException {
    if (this.finallyBlock != null) {
      this.finallyBlock.execute2(context);
    }
  }

  /**
   * Handle exception.This method handle the exceiptions.
   *
   * @param error the error exception information.
   * @param context the context containing the execution information;
   * @return true, if successful
   * @throws ExecutionException the execution exception
   */
  protected boolean handleException(
    ExecutionException error,
    RequestContext context) throws ExecutionException {
    // Handlers are tried in order. Each gets the error and runs, and the first that reports it
    // handled stops the loop. With no handlers the result is false, so the caller rethrows.
    boolean isHandle = false;
    for (int index = 0; index < this.exceptionHandlers.size(); index++) {
      ExceptionHandler handler =
        (ExceptionHandler)this.exceptionHandlers.elementAt(index);
      handler.setError(error);
      handler.handle(context);
      // The assignment inside the condition records each handler's answer, so the return value is
      // the answer of the last handler asked.
      if (isHandle = handler.isHandled()) {
        break;
      }
    }
    return isHandle;
  }

  /**
   * Appends the parameter text stored under the given key, the parent
   * operations' text first.
   *
   * @param targetBuffer the buffer the text is appended to.
   * @param parentName the key of the parameter text.
   */
  private void appendParentContent(StringBuffer targetBuffer, String parentName) {
    // The parent is visited first, so outer text comes first. For example, an outer param js="a"
    // and an inner js="b" give "ab".
    if (this.node.getParent() != null) {
      ElementNode elementNode = this.node.getParent();
      if (elementNode.content != null
        && elementNode.content instanceof Operation) {
        ((Operation)elementNode.content).appendParentContent(
          targetBuffer,
          parentName);
      }
    }
    if (this.attributes.get(parentName) != null) {
      targetBuffer.append((String)this.attributes.get(parentName));
    }
  }

  /**
   * Gets the result cache.The method gets the result cache of the current node.
   *
   * @return the result cache
   */
  public ResultCache getCache() {
    // A null node gives no cache, even after setCache2.
    if (this.node == null) {
      return null;
    }
    Vector vector = this.node.getChildren();
    // With no cache of its own, a pure wrapper follows the single nested operation, recursively;
    // otherwise the result is its own cache, which may be null.
    if (this.cache == null && vector.size() == 1
      && ((ElementNode)vector.elementAt(0)).content instanceof Operation) {
      Operation operation = (Operation)((ElementNode)vector
        .elementAt(0)).content;
      return operation.getCache();
    } else {
      return this.cache;
    }
  }

  /**
   * Gets the info.This operation is used to gets the info of the node.
   *
   * @return the info
   */
  public ScriptInfo getInfo() {
    // Follows the same sole-child chain as getCache. When an info is found, it also rebuilds the
    // method list from the children on every call.
    if (this.node != null) {
      Vector vector = this.node.getChildren();
      if (this.info == null && vector.size() == 1
        && ((ElementNode)vector.elementAt(0)).content instanceof Operation) {
        Operation operation = (Operation)((ElementNode)vector
          .elementAt(0)).content;
        return operation.getInfo();
      }
      // No info declared and no single nested operation: the result is null.
      if (this.info == null) {
        return this.info;
      }
      String methodName = "";
      // Each call passes every child's methods and node to addMethod again and overwrites the
      // joined method names.
      for (int index = 0; index < this.children.size(); index++) {
        Operation operation2 = (Operation)this.children.elementAt(index);
        if (operation2.methods == null || operation2.methods.equals("")) {
          continue;
        }
        if (!methodName.equals("")) {
          methodName = methodName + ", ";
        }
        methodName += operation2.methods;
        this.info.addMethod(operation2.methods, operation2.node);
      }
      this.info.setMethodNames(methodName);
    }
    return this.info;
  }

  /**
   * Gets the source path.
   *
   * @return the path
   */
  public String getPath() {
    return this.path;
  }

  /**
   * Adds a new node in the nodeTree structure.This method add a node in the
   * node tree structure.
   *
   * @param elementNode this parameter is used to collect nodes.
   * @throws TagException the tag exception
   */
  @Override
  public void addNode(ElementNode elementNode) throws TagException {
    // Except for nested operations and rejected directives, each recognized child is consumed from
    // the node. The info, cache and finally block may each appear only once, and ParamNode text is
    // gathered into attributes.
    if (elementNode.content instanceof ExceptionHandler) {
      this.node.consume(elementNode);
      this.exceptionHandlers.addElement(elementNode.content);
    } else if (elementNode.content instanceof InfoElement) {
      if (this.info != null) {
        throw new TagException(
          this.getName(),
          Operation.messages.getMessage(
            this.getName(),
            "info") + " can not be repeated within a " + this
            .getName() + " section.",
          this.node);
      }
      // The info is stored before the consume call, so the directive built from its id or name
      // column refers to it.
      this.info = ((InfoElement)elementNode.content).getInfo();
      if (this.info != null
        && (!StringUtil.isEmpty(this.info.idColumn) || !StringUtil
          .isEmpty(this.info.nameColumn))) {
        // A non-empty id or name column adds a directive tied to this source path, subject to the
        // same kind check as any other directive.
        addDirective(new AllowDirective(this.info.idColumn,
          this.info.nameColumn,
          getSourcePath()));
      }
      this.node.consume(elementNode);
    } else if (elementNode.content instanceof Operation) {
      Operation operation = (Operation)elementNode.content;
      // Not consumed, so the child stays in the node's children, where executeChildren runs it and
      // getSoleChild can find it.
      this.children.addElement(operation);
    } else if (elementNode.content instanceof ResultCache) {
      if (this.cache != null) {
        throw new TagException(
          this.getName(),
          messages.getMessage(
            this.getName(),
            "cache") + " can not be repeated within a " + this
            .getName() + " section.",
          this.node);
      }
      this.cache = (ResultCache)elementNode.content;
      this.node.consume(elementNode);
    } else if (elementNode.content instanceof AllowDirective) {
      // Directives rejected by addDirective stay in the node unconsumed.
      if (this.addDirective((AllowDirective)elementNode.content)) {
        this.node.consume(elementNode);
      }
    } else if (elementNode.content instanceof FinallyBlock) {
      if (this.finallyBlock != null) {
        throw new TagException(
          this.getName(),
          messages.getMessage(
            this.getName(),
            "finally") + " can not be repeated within a " + this
            .getName() + " section.",
          this.node);
      }
      this.finallyBlock = (FinallyBlock)elementNode.content;
      this.node.consume(elementNode);
    } else if (elementNode.content instanceof ParamNode) {
      ParamNode paramNode = (ParamNode)elementNode.content;
      String paramName = paramNode.getKey();
      if (paramName != null) {
        String paramValue = paramNode.getValue();
        if (paramValue != null) {
          // Values for a repeated key are concatenated: "a" followed by "b" gives "ab". A null key
          // or value is ignored.
          if (this.attributes.containsKey(paramName)) {
            this.attributes.put(
              paramName,
              this.attributes.get(paramName) + paramValue);
          } else {
            this.attributes.put(paramName, paramValue);
          }
        }
      }
    }
  }

  /**
   * Gets the sole child operation, when this operation has no info and only
   * wraps a single nested operation.
   *
   * @return the sole child
   */
  private Operation getSoleChild() {
    // A wrapper is an operation with no info and exactly one child element, which holds an
    // Operation; a cache or directives do not affect this test.
    Vector vector = this.node.getChildren();
    if (this.info == null && vector.size() == 1
      && ((ElementNode)vector.elementAt(0)).content instanceof Operation) {
      Operation operation = (Operation)((ElementNode)vector
        .elementAt(0)).content;
      return operation;
    } else {
      return null;
    }
  }

  /**
   * Gets the name.returns the name of the current element.
   *
   * @return the name
   */
  @Override
  public String getName() {
    return this.name;
  }

  /**
   * Instantiates a new operation object using some parameters.These parameters
   * can be used to fast instantiate this class.
   *
   * @param name the name
   * @param methods the methods
   * @param language the language
   * @param languageSource the language source
   * @param operation the operation
   */
  public Operation(
    String name,
    String methods,
    String language,
    String languageSource,
    String operation) {
    // The constructor that writeConstructor's generated code calls through super with the same
    // five values; it sets no node and no path.
    this.name = name;
    this.methods = methods;
    this.language = language;
    this.languageSource = languageSource;
    this.operation = operation;
  }

  /**
   * Sets the info2.
   *
   * @param info the new info2
   */
  public void setInfo2(ScriptInfo info) {
    this.info = info;
  }

  /**
   * Sets the cache2.
   *
   * @param cache the new cache2
   */
  public void setCache2(ResultCache cache) {
    this.cache = cache;
  }

  /**
   * <b>Generate the operation output code</b>.
   *
   * @param output the output
   * @throws ExecutionException the execution exception
   */
  @Override
  public void generateCode(CodeGenNode output) throws ExecutionException {

    // The first matching writer type wins. Any other writer receives only the tag name as text.
    if (output instanceof JavaCodeWriter) {
      writeJavaRoot((JavaCodeWriter)output);

    } else if (output instanceof CSharpCodeWriter) {
      writeCSharpBody((CSharpCodeWriter)output);

    } else if (output instanceof JavaServletCodeWriter) {
      writeJavaBody((JavaServletCodeWriter)output);

    } else {
      output.writeText(this.getName());
    }
  }

  /**
   * <b>Write Java root object.</b>.
   * @param output output
   * @throws ExecutionException ExecutionException
   */
  private void writeJavaRoot(JavaCodeWriter output)
    throws ExecutionException {

    // A wrapper writes its single nested operation instead. Otherwise a root variable is declared
    // from the five constructor values, and the exec, processException and execFinally arguments
    // follow inside the marker comments.
    Operation operation = this.getSoleChild();
    if (operation != null) {
      operation.writeJavaRoot(output);

    } else {
      output.beginClass(this.getName()).newline();
      String codePrefix =
        output.declareVariable(
          "RSBRootKeyWord",
          new Object[] {
            this.getName(),
            this.methods,
            this.language,
            this.languageSource,
            this.operation });

      // The optional method bodies are written only when there are children, handlers or a finally
      // block.
      if (this.node.getChildren().size() > 0
        || this.exceptionHandlers.size() > 0
        || this.finallyBlock != null) {
        output.writeTabs(1).write("/*@*/) {/*@*/").newline().indent();
        writeExecMethod(output, true);
        writeProcessException(output, true);
        writeExecFinally(output, true);
        output.outdent().write("/*@*/}/*@*//*#)#*/");
      } else {
        // With nothing to run, the three method slots are filled with null placeholders inside the
        // marker.
        output.writeTabs(1).write("/*#, null, null, null#*/)");
      }
      output.endStatement();

      // File and working directory are copied before info, cache and directives are attached, and
      // the Exec call comes last.
      output.write(codePrefix).write(".setFileBeingParsed(getFileBeingParsed())").endStatement();
      output.write(codePrefix).write(".setWorkingDirectory(getWorkingDirectory())").endStatement();
      // getInfo also refreshes the method names before writeInfoImpl serializes them.
      if (this.getInfo() != null) {
        this.writeInfoImpl(output, codePrefix);
      }
      if (this.cache != null) {
        this.writeCache(output, codePrefix);
      }
      if (this.directives.size() > 0) {
        this.writeAllowDirectives(output, codePrefix);
      }
      output.writeFormatted(
        "RSBRootKeyWord.Exec({0}, {1})",
        new String[] { codePrefix, output.currentName() })
        .endStatement();
    }
  }

  /**
   * <b>Write CSharp body object.</b>.
   * @param output output
   * @throws ExecutionException ExecutionException
   */
  private void writeCSharpBody(CSharpCodeWriter output)
    throws ExecutionException {

    // Each comma entry is uppercased and ORed into a guard. For example, "get,post" yields
    // Equals("GET", …) || Equals("POST", …), and the body is wrapped in braces.
    boolean hasMethodValue = !StringHelper.isEmpty(this.methods);
    if (hasMethodValue) {
      String methodArray[] = this.methods.split(",");
      if (methodArray != null && methodArray.length > 0) {
        output.write("if (");
        for (int index = 0; index < methodArray.length; index++) {
          if (index > 0) {
            output.newline().write(" || ");
          }
          output.write(
            "Request.HttpMethod.Equals(\"" + methodArray[index].toUpperCase()
              + "\", StringComparison.InvariantCultureIgnoreCase)");
        }
        output.write(") {").newline().indent();
      }
    }
    // Called with autoName true, so no delegate wrapper is written around the body.
    writeCSharpExecute(output, true);
    if (hasMethodValue) {
      output.outdent().write("}").newline();
    }
  }

  /**
   * <b>Write Java body object</b>.
   * @param output JavaCodeWriter
   * @throws ExecutionException ExecutionException
   */
  private void writeJavaBody(JavaServletCodeWriter output)
    throws ExecutionException {

    // Same guard shape as the C# writer, using request.getMethod().equalsIgnoreCase for each
    // uppercased entry.
    boolean hasMethodValue = !StringHelper.isEmpty(this.methods);
    if (hasMethodValue) {
      String methodArray[] = this.methods.split(",");
      if (methodArray != null && methodArray.length > 0) {
        output.write("if (");
        for (int index = 0; index < methodArray.length; index++) {
          if (index > 0) {
            output.newline().write(" || ");
          }
          output.write(
            "request.getMethod().equalsIgnoreCase(\""
              + methodArray[index].toUpperCase() + "\")");
        }
        output.write(") {").newline().indent();
      }
    }
    // Called with autoName true, so no callback wrapper is written around the body.
    writeJavaExecute(output, true);
    if (hasMethodValue) {
      output.outdent().write("}").newline();
    }
  }

  /**
   * Writes the constructor of the generated class.
   * @param output the code writer
   * @param contextName the generated class name
   * @throws ExecutionException ExecutionException
   */
  public void writeConstructor(JavaCodeWriter output, String contextName)
    throws ExecutionException {
    // A wrapper writes its nested operation's constructor. Otherwise the constructor passes the
    // five values to super, then sets info, cache and directives in the same order as
    // writeJavaRoot.
    Operation operation = this.getSoleChild();
    if (operation != null) {
      operation.writeConstructor(output, contextName);
    } else {
      output
        .writeFormatted(
          "public /*@*/{0}/*@*//*#{0}#*/() throws RSBException ",
          new String[] { contextName }).write("{").newline().indent();
      output.beginCall("super",
          this.getName(),
          this.methods,
          this.language,
          this.languageSource,
          this.operation)
        .endStatement();

      if (this.getInfo() != null) {
        this.writeInfoImpl(output, "this");
      }
      if (this.cache != null) {
        this.writeCache(output, "this");
      }
      if (this.directives.size() > 0) {
        this.writeAllowDirectives(output, "this");
      }
      output.outdent().write("}").newline().newline();
    }
  }

  /**
   * Writes the C# info calls.
   * @param output the code writer
   * @param contextName the operation name
   * @throws ExecutionException ExecutionException
   */
  public void writeInfoCSharp(CSharpCodeWriter output, String contextName)
    throws ExecutionException {
    // A wrapper writes its nested operation's info; otherwise the table info comes from this
    // operation.
    Operation operation = this.getSoleChild();
    if (operation != null) {
      operation.writeInfoCSharp(output, contextName);
    } else {
      writeTableInfoCSharp(output, contextName);
    }
  }

  /**
   * Writes the Java info calls.
   * @param output the code writer
   * @param contextName the operation name
   * @throws ExecutionException ExecutionException
   */
  public void writeInfoJava(JavaServletCodeWriter output, String contextName)
    throws ExecutionException {
    // A wrapper writes its nested operation's info; otherwise the table info comes from this
    // operation.
    Operation operation = this.getSoleChild();
    if (operation != null) {
      operation.writeInfoJava(output, contextName);
    } else {
      writeTableInfoJava(output, contextName);
    }
  }

  /**
   * Writes the C# execution body, wrapped in an Execute delegate unless
   * autoName is set.
   * @param output the code writer
   * @param autoName whether the body is written without the delegate wrapper
   * @throws ExecutionException ExecutionException
   */
  public void writeCSharpExecute(CSharpCodeWriter output, boolean autoName)
    throws ExecutionException {

    Operation operation = this.getSoleChild();
    if (operation != null) {
      operation.writeCSharpExecute(output, autoName);

    } else {
      // Without autoName the body is wrapped in an Execute call keyed by the normalized path, with
      // a delegate taking the writer's context name.
      if (!autoName) {
        output
          .write(output.currentName())
          .write(
            ".Execute(\""
              + StringUtil.normalize(this.path)
              + "\", delegate(RSBContext ").write(
                output.contextName()).write(") {").newline().indent();
      }
      // Every child with content generates its own code inside the body, in document order.
      Vector vector = this.node.getChildren();
      for (Enumeration inputEnumeration = vector.elements();
        inputEnumeration.hasMoreElements();) {
        ElementNode elementNode = (ElementNode)inputEnumeration.nextElement();
        Generatable generatable = (Generatable)elementNode.content;
        if (generatable != null) {
          generatable.generateCode(output);
        }
      }
      // endDelegate is called before the closing braces are written.
      if (!autoName) {
        output.endDelegate();
        output.outdent().write("})").endStatement();
      }
    }
  }

  /**
   * Writes the Java servlet execution body, wrapped in an execute callback
   * unless autoName is set.
   * @param output the code writer
   * @param autoName whether the body is written without the callback wrapper
   * @throws ExecutionException ExecutionException
   */
  public void writeJavaExecute(JavaServletCodeWriter output, boolean autoName)
    throws ExecutionException {
    Operation operation = this.getSoleChild();
    if (operation != null) {
      operation.writeJavaExecute(output, autoName);
    } else {
      // Without autoName the body is wrapped in an execute call keyed by the normalized path, with
      // an anonymous RSBCallback.
      if (!autoName) {
        output
          .write(output.currentName())
          .write(
            ".execute(\""
              + StringUtil.normalize(this.path)
              + "\", new RSBCallback() {").newline().indent();
        output
          .write("public void callback(RSBContext ").write(
            output.contextName()).write(") throws Exception {").newline()
          .indent();
      }
      Vector vector = this.node.getChildren();
      for (Enumeration inputEnumeration = vector.elements();
        inputEnumeration.hasMoreElements();) {
        ElementNode elementNode = (ElementNode)inputEnumeration.nextElement();
        Generatable generatable = (Generatable)elementNode.content;
        if (generatable != null) {
          generatable.generateCode(output);
        }
      }
      // Two closings are needed: one for the callback method and one for the anonymous class and
      // its call.
      if (!autoName) {
        output.endCallback();
        output.outdent().write("}").newline();
        output.outdent().write("})").endStatement();
      }
    }
  }

  /**
   * Writes the generated exec method, or a null placeholder when there are
   * no children.
   * @param output the code writer
   * @param autoName whether the method is written as a delegate argument
   * @throws ExecutionException ExecutionException
   */
  public void writeExecMethod(JavaCodeWriter output, boolean autoName)
    throws ExecutionException {
    // With autoName the method is written as a delegate argument between markers and a signature;
    // otherwise it is written as an override.
    Operation operation = this.getSoleChild();
    if (operation != null) {
      operation.writeExecMethod(output, autoName);
    } else {
      Vector vector = this.node.getChildren();
      if (vector.size() > 0) {
        if (autoName) {
          output.write("/*#, delegate#*//*@*/");
        } else {
          output.write("/*#override#*/").newline();
        }
        output.write("protected void exec");
        if (autoName) {
          output.write("/*@*/");
          output.beginSignature();
        }
        output.write("(RSBIntContext ");
        output.beginParams().write(") throws RSBException {").newline().indent();

        // The CSRF check is emitted only in the override form. Its setting defaults to "true" when
        // info exists and to "false" when none does.
        if (!autoName) {
          // JAVA Prevent CSRF
          String preventCSRF = this.info != null ? this.info.getProperty("PreventCSRF", "true") : "false";

          // The emitted check applies only when at most one script is executing. When checkIsCSRF
          // flags the referer and host, it sets 403 and returns before any child code.
          if (preventCSRF.equalsIgnoreCase("true")) {
            String writeText = "RSBHttpContext context = WebHttpContext.current();\n"
              + "    if (context != null && ctx.eitem.executingScript.size() <= 1) {\n"
              + "      RSBHttpRequest request = context.getRequest();\n"
              + "      if (request != null) {\n"
              + "        if (checkIsCSRF(request.getHeaderValue(\"referer\"), request.getHeaderValue(\"host\"))) {\n"
              + "          RSBHttpResponse response = context.getResponse();\n"
              + "          if (response != null) {\n"
              + "            response.setStatusCode(403);\n"
              + "          }\n"
              + "          return;\n"
              + "        }\n      }\n    }";
            output.write(writeText);
            output.newline();
          }
        }
        // Children without content are skipped; the rest emit their code in document order.
        for (Enumeration inputEnumeration = vector.elements();
          inputEnumeration.hasMoreElements();) {
          ElementNode elementNode =
            (ElementNode)inputEnumeration.nextElement();
          Generatable generatable = (Generatable)elementNode.content;
          if (generatable == null) {
            continue;
          }
          generatable.generateCode(output);
        }
        output.outdent().write("}").newline().newline();
        if (autoName) {
          output.endSignature();
        }
      } else {
        // With no children, the delegate form still writes a null so that the argument positions
        // stay in place.
        if (autoName) {
          output.write("/*#, null#*/");
        }
      }
    }
  }

  /**
   * Writes the generated processException method, or a null placeholder when
   * there are no exception handlers.
   * @param output the code writer
   * @param autoName whether the method is written as a delegate argument
   * @throws ExecutionException ExecutionException
   */
  public void writeProcessException(JavaCodeWriter output, boolean autoName)
    throws ExecutionException {
    Operation operation = this.getSoleChild();
    if (operation != null) {
      operation.writeProcessException(output, autoName);
    } else {
      // Written only when exception handlers exist, in the same delegate or override form as
      // writeExecMethod.
      if (this.exceptionHandlers.size() > 0) {
        if (autoName) {
          output.write("/*#, delegate#*//*@*/");
        } else {
          output.write("/*#override#*/").newline();
        }
        output.write("protected boolean processException");
        if (autoName) {
          output.write("/*@*/");
          output.beginSignature();
        }
        // Unique names for the exception and the flag are reserved here and released once the
        // method is closed.
        output
          .write("(RSBException " + output.uniqueName("exr") + ", RSBIntContext ");
        output.beginParams().write(") throws RSBException {").newline().indent();
        output
          .write("boolean ").write(output.uniqueName("caughtEx")).write(" = false").endStatement();

        // Handler code sits between conditional markers, and handlers are emitted in the order
        // they were added.
        output.write("/*##if !OFFICE365#*/").newline();
        for (int index = 0; index < this.exceptionHandlers.size(); index++) {
          ExceptionHandler exceptionHandler =
            (ExceptionHandler)this.exceptionHandlers.elementAt(index);
          exceptionHandler.generateCode(output);
        }
        output.write("/*##endif#*/").newline();

        output.write("return caughtEx");
        output.endStatement();
        output.outdent().write("}").newline().newline();
        output.releaseName("caughtEx");
        output.releaseName("exr");
        if (autoName) {
          output.endSignature();
        }
      } else {
        // No handlers: the delegate form writes a null placeholder for this slot.
        if (autoName) {
          output.write("/*#, null#*/");
        }
      }
    }
  }

  /**
   * Writes the generated execFinally method, or a null placeholder when there
   * is no finally block.
   * @param output the code writer
   * @param autoName whether the method is written as a delegate argument
   * @throws ExecutionException ExecutionException
   */
  public void writeExecFinally(JavaCodeWriter output, boolean autoName)
    throws ExecutionException {
    Operation operation = this.getSoleChild();
    if (operation != null) {
      operation.writeExecFinally(output, autoName);
    } else {
      // Written only when a finally block exists, using the same form rules as the other two
      // methods.
      if (this.finallyBlock != null) {
        if (autoName) {
          output.write("/*#, delegate#*//*@*/");
        } else {
          output.write("/*#override#*/").newline();
        }
        output.write("protected void execFinally");
        if (autoName) {
          output.write("/*@*/");
          output.beginSignature();
        }
        output.write("(RSBIntContext ");
        output.beginParams().write(") throws RSBException {").newline().indent();
        this.finallyBlock.generateCode(output);
        output.outdent().write("}").newline().newline();
        if (autoName) {
          output.endSignature();
        }
      } else {
        // No finally block: the delegate form writes a null placeholder for this slot.
        if (autoName) {
          output.write("/*#, null#*/");
        }
      }
    }
  }

  /**
   * Write the info implementation.
   *
   * @param output the output
   * @param contextName the context name
   * @throws ExecutionException the execution exception
   */
  private void writeInfoImpl(JavaCodeWriter output, String contextName)
    throws ExecutionException {
    // getInfo runs first so that the method names are current before they are written.
    if (this.getInfo() != null) {
      String codePrefix =
        output.declareVariable(
          "RSBInfoImpl",
          new Object[] { this.info.getClassName(), this.info.getName() });
      output.endStatement();
      output
        .write(codePrefix)
        .write(".setDefaultValidate(true)").endStatement();
      // The info is carried as serialized text and rebuilt by deserializeFromString in the
      // generated code.
      output
        .write(codePrefix)
        .write(".deserializeFromString(")
        .writeQuoted(this.info.getSerializedText())
        .write(")")
        .endStatement();
      output
        .write(codePrefix)
        .write(".setMethods(")
        .writeQuoted(this.info.getMethodNames())
        .write(")")
        .endStatement();
      // The info object is attached to the context name last, after validation, content and
      // methods are set.
      output.writeFormatted("{0}.setInfo({1})", new String[] {
        contextName,
        codePrefix }).endStatement();
    }
  }

  /**
   * The text after the last dot picks the call, and the text before it is the operation name.
   * "orders.rsb" gives setSpInfo for "orders", "orders" gives type rsd, and "orders." keeps rsd
   * with name "orders". Any other extension throws.
   */
  private void writeTableInfoJava(JavaServletCodeWriter output, String operation)
    throws ExecutionException {
    if (this.getInfo() != null) {
      String type = "rsd";
      int index = operation.lastIndexOf('.');
      if (index > -1) {
        if (operation.length() > index + 1) {
          type = operation.substring(index + 1);
        }
        operation = operation.substring(0, index);
      }
      if (StringUtil.equalsIgnoreCase(type, "rsd")) {
        output
          .write(output.currentName())
          .write(".setTableInfo(\"")
          .write(operation)
          .write("\", \"")
          .write(this.info.tableName)
          .write("\", \"")
          .write(this.info.schema)
          .write("\", \"")
          .write(this.info.catalog)
          .write("\", \"")
          .write(this.info.idColumn)
          .write("\", \"")
          .write(this.info.nameColumn)
          .write("\", \"")
          .write(this.info.description)
          .write("\")")
          .endStatement();
      } else if (StringUtil.equalsIgnoreCase(type, "rsb")) {
        output
          .write(output.currentName())
          .write(".setSpInfo(\"")
          .write(operation)
          .write("\", \"")
          .write(this.info.tableName)
          .write("\", \"")
          .write(this.info.schema)
          .write("\", \"")
          .write(this.info.catalog)
          .write("\", \"")
          .write(this.info.idColumn)
          .write("\", \"")
          .write(this.info.nameColumn)
          .write("\", \"")
          .write(this.info.description)
          .write("\")")
          .endStatement();
      } else {
        throw new ExecutionException(
          "compileInfo",
          "Unsupported type [" + type + "].");
      }

      // Columns with no entry or no name are skipped. The display name falls back to the column
      // name, precision falls back to 0 when parsing fails, and the booleans are lowercased.
      for (int cnt = 0; cnt < this.info.columns.size(); cnt++) {
        ColumnInfo columnInfo = (ColumnInfo)this.info.columns.get(cnt);

        if (columnInfo == null || StringUtil.isEmpty(columnInfo.columnName)) {
          continue;
        }

        output
          .write(output.currentName())
          .write(".setColumnInfo(\"")
          .write(operation)
          .write("\", \"")
          .write(columnInfo.columnName)
          .write("\", \"")
          .write(
            StringUtil.isEmpty(columnInfo.displayName) ? columnInfo.columnName
              : columnInfo.displayName)
          .write("\", ");
        output
          .write(("" + columnInfo.dataType).toLowerCase())
          .write(", \"")
          .write(columnInfo.defaultValue)
          .write("\", ")
          .write("" + StringHelper.parseInt(columnInfo.precision, 0))
          .write(", ")
          .write(("" + columnInfo.nullable).toLowerCase())
          .write(", ")
          .write(("" + columnInfo.primary).toLowerCase())
          .write(", \"")
          .write(columnInfo.comment)
          .write("\")")
          .endStatement();
      }

      // Input parameters are written with their default value and comment; entries with no name
      // are skipped.
      for (int cnt = 0; cnt < this.info.inputs.size(); cnt++) {
        ColumnInfo columnInfo = (ColumnInfo)this.info.inputs.get(cnt);

        if (columnInfo == null || StringUtil.isEmpty(columnInfo.columnName)) {
          continue;
        }

        output
          .write(output.currentName())
          .write(".setInputInfo(\"")
          .write(operation)
          .write("\", \"")
          .write(columnInfo.columnName)
          .write("\", \"")
          .write(columnInfo.defaultValue)
          .write("\", \"")
          .write(columnInfo.comment)
          .write("\")")
          .endStatement();
      }

      // Output fields are written the same way as the inputs.
      for (int cnt = 0; cnt < this.info.outputs.size(); cnt++) {
        ColumnInfo columnInfo = (ColumnInfo)this.info.outputs.get(cnt);

        if (columnInfo == null || StringUtil.isEmpty(columnInfo.columnName)) {
          continue;
        }

        output
          .write(output.currentName())
          .write(".setOutputInfo(\"")
          .write(operation)
          .write("\", \"")
          .write(columnInfo.columnName)
          .write("\", \"")
          .write(columnInfo.defaultValue)
          .write("\", \"")
          .write(columnInfo.comment)
          .write("\")")
          .endStatement();
      }
    }
  }

  /**
   * C# write.
   *
   * @param output output
   * @param operation operation
   * @throws ExecutionException the execution exception
   */
  private void writeTableInfoCSharp(CSharpCodeWriter output, String operation)
    throws ExecutionException {
    // Same extension rules and column handling as writeTableInfoJava, with capitalized method
    // names for the C# writer.
    if (this.getInfo() != null) {
      String type = "rsd";
      int index = operation.lastIndexOf('.');
      if (index > -1) {
        if (operation.length() > index + 1) {
          type = operation.substring(index + 1);
        }
        operation = operation.substring(0, index);
      }
      if (StringUtil.equalsIgnoreCase(type, "rsd")) {
        output
          .write(output.currentName())
          .write(".SetTableInfo(\"")
          .write(operation)
          .write("\", \"")
          .write(this.info.tableName)
          .write("\", \"")
          .write(this.info.schema)
          .write("\", \"")
          .write(this.info.catalog)
          .write("\", \"")
          .write(this.info.idColumn)
          .write("\", \"")
          .write(this.info.nameColumn)
          .write("\", \"")
          .write(this.info.description)
          .write("\")")
          .endStatement();
      } else if (StringUtil.equalsIgnoreCase(type, "rsb")) {
        output
          .write(output.currentName())
          .write(".SetSpInfo(\"")
          .write(operation)
          .write("\", \"")
          .write(this.info.tableName)
          .write("\", \"")
          .write(this.info.schema)
          .write("\", \"")
          .write(this.info.catalog)
          .write("\", \"")
          .write(this.info.idColumn)
          .write("\", \"")
          .write(this.info.nameColumn)
          .write("\", \"")
          .write(this.info.description)
          .write("\")")
          .endStatement();
      } else {
        throw new ExecutionException(
          "compileInfo",
          "Unsupported type [" + type + "].");
      }

      // Same skipping and fallbacks as the Java column loop.
      for (int cnt = 0; cnt < this.info.columns.size(); cnt++) {
        ColumnInfo columnInfo = (ColumnInfo)this.info.columns.get(cnt);

        if (columnInfo == null || StringUtil.isEmpty(columnInfo.columnName)) {
          continue;
        }

        output
          .write(output.currentName())
          .write(".SetColumnInfo(\"")
          .write(operation)
          .write("\", \"")
          .write(columnInfo.columnName)
          .write("\", \"")
          .write(
            StringUtil.isEmpty(columnInfo.displayName) ? columnInfo.columnName
              : columnInfo.displayName)
          .write("\", ");
        output
          .write(("" + columnInfo.dataType).toLowerCase())
          .write(", \"")
          .write(columnInfo.defaultValue)
          .write("\", ")
          .write("" + StringHelper.parseInt(columnInfo.precision, 0))
          .write(", ")
          .write(("" + columnInfo.nullable).toLowerCase())
          .write(", ")
          .write(("" + columnInfo.primary).toLowerCase())
          .write(", \"")
          .write(columnInfo.comment)
          .write("\")")
          .endStatement();

      }

      // Input entries with no name are skipped, as in the Java version.
      for (int cnt = 0; cnt < this.info.inputs.size(); cnt++) {
        ColumnInfo columnInfo = (ColumnInfo)this.info.inputs.get(cnt);

        if (columnInfo == null || StringUtil.isEmpty(columnInfo.columnName)) {
          continue;
        }

        output
          .write(output.currentName())
          .write(".SetInputInfo(\"")
          .write(operation)
          .write("\", \"")
          .write(columnInfo.columnName)
          .write("\", \"")
          .write(columnInfo.defaultValue)
          .write("\", \"")
          .write(columnInfo.comment)
          .write("\")")
          .endStatement();
      }

      // Output entries with no name are skipped, as in the Java version.
      for (int cnt = 0; cnt < this.info.outputs.size(); cnt++) {
        ColumnInfo columnInfo = (ColumnInfo)this.info.outputs.get(cnt);

        if (columnInfo == null || StringUtil.isEmpty(columnInfo.columnName)) {
          continue;
        }

        output
          .write(output.currentName())
          .write(".SetOutputInfo(\"")
          .write(operation)
          .write("\", \"")
          .write(columnInfo.columnName)
          .write("\", \"")
          .write(columnInfo.defaultValue)
          .write("\", \"")
          .write(columnInfo.comment)
          .write("\")")
          .endStatement();
      }
    }
  }

  /**
   * Writes the code that sets the cache.
   *
   * @param output the code writer
   * @param contextName the context name
   * @throws ExecutionException the execution exception
   */
  private void writeCache(JavaCodeWriter output, String contextName)
    throws ExecutionException {
    // The cache produces its own construction expression, which is passed to setCache on the
    // context name.
    if (this.cache != null) {
      output.writeFormatted("{0}.setCache({1})", new String[] {
        contextName,
        this.cache.generate(output) }).endStatement();
    }
  }

  /**
   * Writes the code that adds each allow directive.
   * @param output the code writer
   * @param contextName the context name
   * @throws ExecutionException ExecutionException
   */
  private void writeAllowDirectives(JavaCodeWriter output, String contextName)
    throws ExecutionException {
    // One addAllowDirective call is written per stored directive, each using the expression the
    // directive generates.
    for (Enumeration inputEnumeration = this.directives.elements();
      inputEnumeration.hasMoreElements();) {
      AllowDirective allowDirective =
        (AllowDirective)inputEnumeration.nextElement();
      output.writeFormatted("{0}.addAllowDirective({1})", new String[] {
        contextName,
        allowDirective.generate(output) }).endStatement();
    }
  }

  /**
   * Gets the comment.
   * @return the comment
   */
  public String getComment() {
    return this.comment;
  }

  /**
   * Sets the comment.
   *
   * @param comment the new comment
   */
  public void setComment(String comment) {
    this.comment = comment;
  }

  /**
   * Returns the same path as getPath.
   */
  public String getSourcePath() {
    return this.path;
  }

  /**
   * Sets the path.
   *
   * @param path the new path
   */
  public void setPath(String path) {
    // The new path is pushed to the cache and to every stored directive; child operations keep
    // their own paths.
    this.path = path;
    if (this.cache != null) {
      this.cache.setPath(path);
    }
    if (this.directives != null) {
      for (int cnt = 0; cnt < this.directives.size(); cnt++) {
        ((AllowDirective)this.directives.get(cnt)).setPath(path);
      }
    }
  }

  /**
   * Compare names.
   *
   * @param name1 the name1
   * @param name2 the name2
   * @return true, if successful
   */
  protected boolean compareNames(String name1, String name2) {
    // Comparison is delegated entirely to StringUtil.compare.
    return StringUtil.compare(name1, name2);
  }
}
