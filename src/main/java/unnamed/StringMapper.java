/*
 * Single-method callback that maps a string to a value of type R.
 */
package unnamed;

public interface StringMapper<R> {
    R apply(String input);

}
