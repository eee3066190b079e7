/*
 * Holds three locale code strings, added once when the set is built.
 */
package unnamed;

import java.util.HashSet;

final class SupportedLocales extends HashSet
{

  SupportedLocales()
  {
    add("he");
    add("ar");
    add("en_IL");
  }
}
