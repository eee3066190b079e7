/*
 * Groups API request handlers so they start together, share one progress indicator and report
 * completion once. Requests join a pending list, start when start runs (or at once if it already
 * ran), and leave through completeRequest; deferred ones wait in a retry list until retry adds
 * them back. Once both lists are empty after start, onFinish runs on the UI thread if the activity
 * is resumed. cancel stops and clears all requests and cannot be undone; every state change
 * synchronizes on the batch.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import print.io.ActivitySideMenu;

/**
 * A facade encapsulating a batch of API requests.
 * Supports bulk cancellation, retrying, etc.
 */
public abstract class RequestBatch {

  private static final Logger LOG = new Logger(RequestBatch.class);

  private ActivitySideMenu activity;
  private List<ApiRequestHandler<?>> pendingRequests = new LinkedList<ApiRequestHandler<?>>();
  private List<ApiRequestHandler<?>> retryRequests = new LinkedList<ApiRequestHandler<?>>();
  private Handle handle = new Handle(this);
  /**
   * True while this batch holds one increment of the activity's progress count, so showLoading and
   * hideLoading change the count at most once each.
   */
  private boolean loading = false;
  private boolean started = false;
  private boolean finished = false;
  private boolean cancelled = false;
  private Object userData;
  
  public RequestBatch(ActivitySideMenu activity) {
    this.activity = activity;
  }

  /*
   Removes a completed request from the pending list. A deferred request is kept for a later retry,
   otherwise the batch checks whether all requests have finished.
   */
  private void completeRequest(ApiRequestHandler<?> request, boolean isDeferred) {
    synchronized (this) {
      if (cancelled) {
        return;
      }
      // remove returns false for a request that is not pending, so a repeated or stray completion
      // is ignored.
      if (pendingRequests.remove(request)) {
        // Progress is hidden as soon as nothing is pending, even while deferred requests still
        // wait for a retry.
        if (pendingRequests.isEmpty()) {
          hideLoading();
        }
        if (!isDeferred) {
          checkFinished();
        } else {
          retryRequests.add(request);
        }
      }
    }
  }

  /*
   If all requests have finished, marks the batch as finished and runs onFinish on the UI thread.
   */
  private void checkFinished() {
    synchronized (this) {
      if (!cancelled && started && !finished) {
        if (pendingRequests.isEmpty() && retryRequests.isEmpty()) {
          hideLoading();
          finished = true;
          // When the activity is not resumed, the batch is still marked finished but onFinish
          // never runs.
          if (activity.isActivityResumed()) {
            LOG.debug("API batch finished.");
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                try {
                  onFinish();
                } catch (Exception e) {
                  LOG.error("onFinish failed.", e);
                  DialogUtils.showApiError(activity);
                }
              }
            });
          }
        }
      }
    }
  }

  public abstract void onFinish();

  void addRequest(ApiRequestHandler<?> request) {
    synchronized (this) {
      // Duplicates are ignored, and a re-added request leaves the retry list so it is tracked in
      // only one list.
      if (cancelled || pendingRequests.contains(request)) {
        return;
      }
      pendingRequests.add(request);
      retryRequests.remove(request);
      if (started) {
        showLoading();
        request.start();
      }
    }
  }

  /*
   Moves all deferred requests back to the pending list.
   */
  private void retryDeferred() {
    synchronized (this) {
      if (cancelled) {
        return;
      }
      LOG.debug("API batch retrying. [count:" + retryRequests.size() + "] " + RequestBatch.this);
      // Iterates over a copy because addRequest removes each request from retryRequests; changing
      // the live list during the loop would throw ConcurrentModificationException.
      for (ApiRequestHandler<?> request: new ArrayList<ApiRequestHandler<?>>(retryRequests)) {
        addRequest(request);
      }
    }
  }

  public abstract void onReset();

  public void start() {
    synchronized (this) {
      // Starting while the activity is not resumed cancels the batch instead.
      if (!activity.isActivityResumed()) {
        cancel();
      } else if (!cancelled) {
        LOG.debug("API batch started. [count:" + pendingRequests.size() + "] " + RequestBatch.this);
        showLoading();
        started = true;
        for (ApiRequestHandler<?> request: pendingRequests) {
          request.start();
        }
        // A batch with nothing queued has no completion to finish it, so it finishes here.
        checkFinished();
      }
    }
  }

  public void cancel() {
    synchronized (this) {
      // A finished batch cannot be cancelled, and cancelling twice does nothing.
      if (cancelled || finished) {
        return;
      }
      LOG.debug("API batch is shutting down. [hasStarted: " + started + "]");
      cancelled = true;
      for (ApiRequestHandler<?> request: pendingRequests) {
        request.cancel();
      }
      for (ApiRequestHandler<?> request: retryRequests) {
        request.cancel();
      }
      pendingRequests.clear();
      retryRequests.clear();
      hideLoading();
    }
  }

  protected Handle getHandle() {
    return handle;
  }

  private void showLoading() {
    if (!loading) {
      loading = true;
      activity.incrementProgress();
    }
  }

  private void hideLoading() {
    if (loading) {
      loading = false;
      activity.decrementProgress();
    }
  }
  
  public class Handle {

    private RequestBatch batch;

    private Handle(RequestBatch batch) {
      this.batch = batch;
    }

    protected Object getUserData() {
      return batch.userData;
    }

    protected void setUserData(Object data) {
      batch.userData = data;
    }

    protected void addRequest(ApiRequestHandler<?> request) {
      batch.addRequest(request);
    }

    protected void completeRequest(ApiRequestHandler<?> request, boolean isDeferred) {
      batch.completeRequest(request, isDeferred);
    }

    protected void reset() {
      batch.onReset();
    }

    protected void addSilently(ApiRequestHandler<?> request) {
      batch.completeRequest(request, false);
    }

    public void cancel() {
      batch.cancel();
    }

    public void retry() {
      batch.retryDeferred();
    }
    
    @Override
    public String toString() {
      return batch.toString();
    }

  }

  @Override
  public String toString() {
    return '@' + Integer.toHexString(hashCode());
  }

}
