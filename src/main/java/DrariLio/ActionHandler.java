package DrariLio;

/**
 * Receives the actions of a script run.
 */
public interface ActionHandler {
}
