package evrato;

/**
 * A local part of a session; it carries no members.
 */
public interface SessionInfo {
}
