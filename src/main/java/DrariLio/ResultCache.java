package DrariLio;

import java.util.Hashtable;

/**
 * Output cache of one operation, keyed by its path and the call's arguments.
 */
public class ResultCache {

  private Hashtable entries = new Hashtable();
  private String path;
  private int seconds;
  private String key;
  private int start;
  private boolean hit = false;

  /**
   * Constructor.
   *
   * @param path the script path
   * @param seconds how long an entry stays fresh
   */
  public ResultCache(String path, int seconds) {
    this.path = path;
    this.seconds = seconds;
  }

  /**
   * Writes a fresh entry of this call to the page output.
   *
   * @param context the context
   */
  public void load(RequestContext context) {
    this.key = this.path + "?" + context.getArgs();
    this.start = context.output.length();
    Object[] entry = (Object[])this.entries.get(this.key);
    this.hit = entry != null && (Long)entry[1] > System.currentTimeMillis();
    if (this.hit) {
      context.output.append(entry[0]);
    }
  }

  /**
   * Tells whether the last load found a fresh entry.
   *
   * @return true on a hit
   */
  public boolean isHit() {
    return this.hit;
  }

  /**
   * Keeps what the operation wrote since the load, or drops the entry on a
   * failure.
   *
   * @param context the context
   * @param error the failure, or null
   */
  public void save(RequestContext context, Exception error) {
    if (error != null) {
      this.entries.remove(this.key);
    } else {
      this.entries.put(this.key, new Object[] {
        context.output.substring(this.start),
        System.currentTimeMillis() + this.seconds * 1000L });
    }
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
   * Gets the Java expression that builds this cache.
   *
   * @param output the code writer
   * @return the expression
   */
  public String generate(CodeGenNode output) {
    return "new RSBResultCache(" + output.quote(this.path) + ", " + this.seconds + ")";
  }
}
