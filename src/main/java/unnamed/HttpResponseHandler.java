package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Turns HTTP responses into success and failure callbacks, delivered through a
 * Handler on the creating thread when that thread has a looper.
 */
public class HttpResponseHandler {
    /**
     * Null when built on a thread without a looper. Messages are then dispatched synchronously on
     * the sending thread.
     */
    private Handler handler;
    
    public HttpResponseHandler() {
        // Set up a handler to post events back to the correct thread if
        // possible
        if (Looper.myLooper() != null) {
            handler = new MessageHandler(this);
        }
    }
    
    final protected Message createMessage(int what, Object obj) {
        if (handler != null) {
            // Gives a message targeted at the handler, so it is delivered on the creating thread.
            return handler.obtainMessage(what, obj);
        } else {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            return msg;
        }
    }
    
    protected final void sendStartMessage() {
        // Message codes: 0 success, 1 failure, 2 start, 3 finish.
        sendMessage(createMessage(2, null));
    }

    // Success (0) and failure (1) messages reach the callbacks; other codes are ignored
    protected void dispatchMessage(Message msg) {
        Object response[];
        switch (msg.what) {
            case 0:
                // Payload is {status code, body, debug id}.
                response = (Object[]) msg.obj;
                ((Integer) response[0]).intValue();
                onSuccess((String) response[1], (String) response[2]);
                break;
            case 1:
                // Payload is {throwable, content, debug id}.
                response = (Object[]) msg.obj;
                onFailureWithDebugId((Throwable) response[0], (String) response[1], (String) response[2]);
                break;
            default:
                break;
        }
    }
    
    /**
     * Called with the response body and debug id of a successful request, override to handle in your own code
     */
    public void onSuccess(String content, String debugId) {
    }
    
    /**
     * Called when the request fails, override to handle in your own code
     */
    public void onFailure(Throwable error, String content) {
    }

    /**
     * Called when the request fails, override to handle in your own code
     */
    public void onFailureWithDebugId(Throwable error, String content, String debugId) {
        onFailure(error, content);
    }

    /**
     * Notifies the caller on the callback thread that the HTTP request failed.
     */
    protected void sendFailureMessage(Throwable e, byte[] responseBody, String debugId) {
        // dispatchMessage reads the content as a String, so the body goes as text (UTF-8, Android's
        // default charset).
        sendMessage(createMessage(1, new Object[] {
                e, responseBody == null ? null : new String(responseBody), debugId
        }));
    }

    /**
     * Reads the specified response as a string and sends a success or failure
     * message, depending on the status code, back to the caller on the callback thread.
     */
    void handleResponse(HttpResponse response) {
        StatusLine status = response.getStatusLine();

        // Try to get response body
        String responseBody = null;
        String debugId = null;
        try {
            HttpEntity entity = null;
            HttpEntity temp = response.getEntity();
            if (temp != null) {
                // Buffers the entity so the body can be read fully as UTF-8.
                entity = new BufferedHttpEntity(temp);
                responseBody = EntityUtils.toString(entity, "UTF-8");
                // The Paypal-Debug-Id header is read only when there is a body, and only its first
                // value is used.
                Header[] debugHeaders = response.getHeaders("Paypal-Debug-Id");
                if (debugHeaders != null && debugHeaders.length > 0) {
                    debugId = debugHeaders[0].getValue();
                }
            }
        } catch (IOException e) {
            // The failure is the only report; no success follows it.
            postFailure(e, null, null);
            return;
        }

        // Check for status code
        if (status.getStatusCode() < 300) {
            sendMessage(createMessage(0, new Object[] {
                    status.getStatusCode(), responseBody, debugId
            }));
        } else {
            postFailure(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody, debugId);
        }
    }

    protected final void sendFinishMessage() {
        sendMessage(createMessage(3, null));
    }

    /**
     * With a handler the message is queued; without one it is handled before this call returns.
     */
    protected final void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            dispatchMessage(msg);
        }
    }
    
    protected final void postFailure(Throwable e, String content, String debugId) {
        sendMessage(createMessage(1, new Object[] {e, content, debugId}));
    }

}
