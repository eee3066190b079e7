/*
 * Orders java.util.Currency values by comparing their currency code strings lexicographically; any
 * other argument type throws ClassCastException.
 */
package unnamed;

import java.util.Comparator;
import java.util.Currency;

final class CurrencyCodeComparator implements Comparator
{
  public final int compare(Object o, Object other)
  {
    Currency left = (Currency)o;
    Currency right = (Currency)other;
    return left.getCurrencyCode().compareTo(right.getCurrencyCode());
  }
}
