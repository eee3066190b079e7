/*
 * Returns the TypeAdapter for a type token, given a JsonClient.
 */
package unnamed;

public abstract interface CallDispatcher {
  public abstract <T> TypeAdapter<T> dispatch(JsonClient paramJsonClient, TypeToken<T> paramTypeToken);
}
