/*
 * Maps a reflected Field to the String name an implementation chooses.
 */
package unnamed;

import java.lang.reflect.Field;

public abstract interface FieldNameResolver {
  public abstract String resolveName(Field field);
}
