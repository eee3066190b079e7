/*
 * Marker with two kinds, DEFAULT and STRING, each declared with an empty body.
 */
package unnamed;

public enum TypeKind {
    DEFAULT {},
    STRING {}
}
