/*
 * HttpClient calls retryRequest after each failed execution, passing the IOException and the
 * number of tries so far. The answer comes from that count, from two fixed sets of exception
 * classes matched by instanceof, and from the method of the request stored in the HttpContext.
 * Both sets are static and filled once in the static initializer, so every instance shares them. A
 * refused retry prints the exception's stack trace; an allowed one blocks the calling thread for
 * 1.5 seconds before returning.
 */
package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Decides whether Apache HttpClient re-runs a failed request. It is capped at the retry count it
 * is given, never retries POST, and pauses before each retry.
 */
final class RetryHandler implements HttpRequestRetryHandler {
    /**
     * Exception classes treated as worth retrying; matching uses isInstance, so subclasses count
     * too: java.net.ConnectException falls under SocketException.
     */
    private static HashSet retriableExceptions = new HashSet();
    /**
     * Checked before the retriable set, so it always wins: java.net.SocketTimeoutException is an
     * InterruptedIOException, so a timeout is never retried.
     */
    private static HashSet nonRetriableExceptions;
    private final int maxRetries;

    static {
        nonRetriableExceptions = new HashSet();
        retriableExceptions.add(NoHttpResponseException.class);
        retriableExceptions.add(UnknownHostException.class);
        retriableExceptions.add(SocketException.class);
        nonRetriableExceptions.add(InterruptedIOException.class);
        nonRetriableExceptions.add(SSLException.class);
    }

    public RetryHandler(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Linear scan that returns true at the first class the throwable is an instance of; an empty
     * set gives false.
     */
    private static boolean containsInstance(HashSet hashset, Throwable throwable)
    {
        Iterator iterator = hashset.iterator();
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            if (((Class)iterator.next()).isInstance(throwable)) {
                return true;
            }
        } while (true);
    }

    public final boolean retryRequest(IOException ioexception, int executionCount, HttpContext httpcontext)
    {
        boolean retryByDefault = true;
        boolean requestSent;
        boolean retry;
        boolean retryAllowed;
        boolean result;
        // An absent "http.request_sent" attribute and a false one both count as not sent.
        if (httpcontext.getAttribute("http.request_sent") == null || !((Boolean)httpcontext.getAttribute("http.request_sent")).booleanValue())
        {
            requestSent = false;
        } else
        {
            requestSent = retryByDefault;
        }
        // executionCount counts the tries made so far: with maxRetries 3, a fourth failure
        // (executionCount 4) stops retrying, so the request runs at most four times. Once past
        // this count check and the non-retriable set, every remaining branch below sets retry to
        // true.
        if (executionCount > maxRetries)
        {
            retry = false;
        } else
        if (containsInstance(nonRetriableExceptions, ioexception))
        {
            retry = false;
        } else
        if (containsInstance(retriableExceptions, ioexception))
        {
            retry = retryByDefault;
        } else
        if (!requestSent)
        {
            retry = retryByDefault;
        } else
        {
            retry = retryByDefault;
        }
        if (retry)
        {
            // The request is read from the "http.request" context attribute; only an exact,
            // case-sensitive "POST" method blocks the retry.
            if (((HttpUriRequest)httpcontext.getAttribute("http.request")).getMethod().equals("POST"))
            {
                retryAllowed = false;
            } else
            {
                retryAllowed = retryByDefault;
            }
        } else
        {
            retryAllowed = retry;
        }
        if (!retryAllowed)
        {
            result = retryAllowed;
        } else
        {
            // SystemClock.sleep ignores interrupts, so this pause always lasts the full 1500 ms on
            // the thread that ran the request.
            SystemClock.sleep(1500L);
            result = retryAllowed;
        }
        if (!result) {
            ioexception.printStackTrace();
        }
        return result;
    }

}
