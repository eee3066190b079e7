/*
 * Callback taking a success flag and the raw response text.
 */
package unnamed;

public abstract interface FlickrResponseListener {
  public abstract void onResult(boolean success, String response);
}
