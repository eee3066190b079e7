package unnamed;

import print.io.ActivitySideMenu;

/**
 * Base for API request handlers with optional result caching and batching.
 */

public abstract class ApiRequestHandler<R> extends ResultHandler<R> {

  protected static final Logger LOG = new Logger(new Class[]{ApiRequestHandler.class});


  protected boolean success;
  protected boolean parsed;
  protected int statusCode;

  /**
   * The result of the request.
   */
  protected R result;
  /**
   * Helper cache I/O
   */
  protected ResultCache<R> cache;
  /**
   * Whether the request was cancelled.
   */
  protected boolean cancelled = false;
  /**
   * Custom data.
   */
  protected String tag;
  /**
   * Runnable started on a new thread when the request executes.
   */
  protected Runnable callback;
  /**
   * Batch this request belongs to.
   */
  protected RequestBatch.Handle batch;

  protected ActivitySideMenu sideMenu;


  /**
   * Executes the request.
   */
  protected abstract void onExecute();

  /**
   * Called when a result was delivered and the request was not cancelled.
   */
  protected abstract void onResultDelivered();

  /**
   * Executed if result was found in cache.
   */
  protected abstract void onCacheHit();

  /**
   * Cancels the request.
   */
  protected abstract void onCancel();

  /**
   * Starts the request unless the cache already holds its result.
   */
  public void start() {
    // Holding the same lock as cancel() means a cancel lands either before the reset or after
    // execution starts. The reset lets a handler that was cancelled be started again.
    synchronized (this) {
      cancelled = false;

      if (!tryCache())
      {
        LOG.debug("Executing handler. " + describe());
        // A cache hit skips both onExecute and the callback thread.
        onExecute();

        // A new thread is started on every execution that misses the cache. With a null callback
        // the thread runs nothing.
        new Thread(callback).start();

      }
    }
  }

  /**
   * Attempts to load cache and find result.
   * 
   * @return True if cache hit, false if no cache / cache miss.
   */
  private boolean tryCache() {


    // With no cache set, this always reports a miss and the request executes.
    if ((cache != null) && (cache.hasResult())) {
      result = cache.getResult();
      LOG.debug("API cache hit. " + describe());
      onCacheHit();
      return true;
    }


    return false;
  }

  /**
   * Deliver result when the request is completed.
   */
  @Override
  public void onResult(boolean success, boolean parsed, int statusCode, R result) {
    this.success = success;
    this.parsed = parsed;
    this.statusCode = statusCode;
    this.result = result;

    // Cache store
    if (success && parsed && (cache != null)) {
      // Only successful, parsed results are stored, so failures never reach the cache.
      cache.store(getKey());
    }

    // The fields are set outside the lock. Only delivery is guarded, so a cancel that comes first
    // suppresses onResultDelivered.
    synchronized (this) {
      if (!cancelled) {
        onResultDelivered();
      }
    }
  }

  /**
   * Cancels an API request.
   */
  public void cancel() {
    synchronized (this) {
      cancelled = true;
      onCancel();
    }
  }

  /**
   * Sets the runnable started when the request executes.
   * 
   * @param callback Callback to execute
   */
  public void setCallback(Runnable callback) {
    this.callback = callback;

  }

  /**
   * Set custom data for the request.
   * 
   * @param tag Custom data
   */
  public void setTag(String tag) {
    this.tag = tag;
  }

  /**
   * String information describing the handler.
   * 
   * @return String describing the handler.
   */
  private String describe() {
    String s = this.toString();

    if (batch != null) {
      s = "[batch: " + batch.toString() + "] " + s;
    }

    return s;
  }

  /**
   * String representation of the handler.
   * 
   * @return String representation of the handler.
   */
  @Override
  public String toString() {
    String s = "";

    if (tag != null) {
      // With tag "a" this gives "[a] @" followed by the hex hash code.
      s = '[' + tag + "] " + s;
    }

    s += '@';
    s += Integer.toHexString(hashCode());
    return s;
  }

  /**
   * Sets the batch of this request and registers the request with it.
   * 
   * @param batch Batch this request belongs to
   */
  public void setBatch(RequestBatch.Handle batch) {
    this.batch = batch;
    // A null batch clears the field without registering anywhere. Each non-null call calls
    // addRequest again.
    if (batch != null)
      batch.addRequest(this);
  }

  /**
   * Sets the result cache.
   * 
   * @param cache Cache I/O service to use
   */
  public void setCache(ResultCache<R> cache) {
    this.cache = cache;
  }

  public void setSideMenu(ActivitySideMenu activitySideMenu) {
    this.sideMenu = activitySideMenu;
  }

}
