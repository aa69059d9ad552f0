package DrariLio;

import java.util.Vector;

/**
 * One element of a parsed script.
 */
public class ElementNode {

  /**
   * The script file an element comes from.
   */
  public static class Source {
    public String sourcePath;
  }

  public Source source;
  public Vector attributes = new Vector();
  public Object content;
  public String location;
  private String name;
  private ElementNode parent;
  private Vector children = new Vector();

  /**
   * Constructor of a root element.
   *
   * @param sourcePath the script file
   * @param name the tag name
   * @param line the line of the element
   */
  public ElementNode(String sourcePath, String name, int line) {
    this.source = new Source();
    this.source.sourcePath = sourcePath;
    this.name = name;
    this.location = sourcePath + ":" + line;
  }

  /**
   * Constructor of an element under a parent, added to its children.
   *
   * @param parent the parent element
   * @param name the tag name
   * @param line the line of the element
   */
  public ElementNode(ElementNode parent, String name, int line) {
    this(parent.source.sourcePath, name, line);
    this.source = parent.source;
    this.parent = parent;
    parent.children.addElement(this);
  }

  /**
   * Sets the element object and hands this element to its parent.
   *
   * @param content the element object
   * @throws TagException when the parent can not take it
   */
  public void setContent(Object content) throws TagException {
    this.content = content;
    if (this.parent != null && this.parent.content instanceof Executable) {
      ((Executable)this.parent.content).addNode(this);
    }
  }

  /**
   * Gets the tag name.
   *
   * @return the tag name
   */
  public String getName() {
    return this.name;
  }

  /**
   * Gets the parent.
   *
   * @return the parent, or null at the root
   */
  public ElementNode getParent() {
    return this.parent;
  }

  /**
   * Gets the child elements.
   *
   * @return the children
   */
  public Vector getChildren() {
    return this.children;
  }

  /**
   * Removes a child element.
   *
   * @param child the child
   */
  public void consume(ElementNode child) {
    this.children.removeElement(child);
  }
}
