package unnamed;

import java.util.UUID;

/**
 * Keeps a random session id together with the time the session was started.
 */
public final class SessionManager {

    /**
     * Static state shared process-wide; every access locks on the class.
     */
    private static String sessionId = null;
    private static long sessionStart = 0;
    /**
     * With the default timeout of 0, the session is active only within the same millisecond it
     * started.
     */
    private static long timeoutMillis = 0;

    /**
     * Start new session.
     */
    public static void resetSession() {
        synchronized (SessionManager.class) {
            sessionId = UUID.randomUUID().toString();
            sessionStart = System.currentTimeMillis();
        }
    }

    public static void setTimeout(long timeout) {
        synchronized (SessionManager.class) {
            timeoutMillis = timeout;
        }
    }

    /**
     * @return session id; a new session is started when none exists yet.
     */
    public static String getSessionId() {
        synchronized (SessionManager.class) {
            if (sessionId == null) {
                // A call to resetSession while the lock is held re-enters the same monitor, which
                // Java allows.
                resetSession();
            }

            return sessionId;
        }
    }

    /**
     * @return whether session hasn't timeout.
     */
    public static boolean isSessionActive() {
        synchronized (SessionManager.class) {
            // Starts a session when none exists, so the first check is true for any non-negative
            // timeout.
            return System.currentTimeMillis() - getSessionStart() <= timeoutMillis;
        }
    }

    private static long getSessionStart() {
        synchronized (SessionManager.class) {
            // Zero marks a session that was never started.
            if (sessionStart == 0) {
                resetSession();
            }
            return sessionStart;
        }
    }

}
