package DrariLio;

/**
 * A column, input or output of a script.
 */
public class ColumnInfo {
  public String columnName;
  public String displayName;
  public String defaultValue;
  public String precision;
  public String comment;

  /**
   * A java.sql.Types code.
   */
  public int dataType;
  public boolean nullable;
  public boolean primary;
}
