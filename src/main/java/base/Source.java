package base;

/**
 * The common type of the project's sources. ValueSource extends it and calls none of its members.
 */
public interface Source {
}
