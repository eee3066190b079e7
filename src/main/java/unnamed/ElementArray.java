/*
 * JSON array element holding an ordered list of children. The scalar getters treat a one-element
 * array as its sole child and throw IllegalStateException for any other size. Equality and hash
 * code follow the list, and iteration uses the list's own iterator.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ElementArray extends JsonElement implements Iterable<JsonElement> {
  private final List<JsonElement> elements = new ArrayList<JsonElement>();

  @Override
  public Number getAsNumber() {
    // For example, [5] returns the child's number, while [] or [1,2] throw.
    if (elements.size() == 1) {
      return elements.get(0).getAsNumber();
    }
    throw new IllegalStateException();
  }
  public void add(JsonElement element) {
    // Null is stored as JsonNull.INSTANCE, so the list never holds null and the getters can
    // delegate without checking.
    if (element == null) {
      element = JsonNull.INSTANCE;
    }
    elements.add(element);
  }
  @Override
  public String getAsString() {
    if (elements.size() == 1) {
      return elements.get(0).getAsString();
    }
    throw new IllegalStateException();
  }
  @Override
  public double getAsDouble() {
    if (elements.size() == 1) {
      return elements.get(0).getAsDouble();
    }
    throw new IllegalStateException();
  }
  @Override
  public long getAsLong() {
    if (elements.size() == 1) {
      return elements.get(0).getAsLong();
    }
    throw new IllegalStateException();
  }
  @Override public int getAsInt() {
    if (elements.size() == 1) {
      return elements.get(0).getAsInt();
    }
    throw new IllegalStateException();
  }
  @Override
  public boolean equals(Object o) {
    // Two arrays are equal when their children are equal and in the same order.
    return o == this || o instanceof ElementArray && ((ElementArray) o).elements.equals(elements);
  }
  @Override
  public boolean getAsBoolean() {
    if (elements.size() == 1) {
      return elements.get(0).getAsBoolean();
    }
    throw new IllegalStateException();
  }
  @Override
  public int hashCode() {
    return elements.hashCode();
  }
  @Override
  public Iterator<JsonElement> iterator() {
    return elements.iterator();
  }
}
