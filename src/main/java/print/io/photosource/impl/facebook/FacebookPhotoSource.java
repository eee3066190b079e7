/*
 * Connects Facebook as a photo source through the Facebook SDK `Session`, and saves that session
 * to a file so authorization outlasts the process. `isAuthorized` checks the active session, or
 * one restored from that file, for an open state with the `user_photos` permission. `login` opens
 * a session with a self-removing status callback that may ask again for missing permissions, saves
 * the session and reports the result. `logout` closes the session, clears the active one and
 * deletes the file, so neither path can bring it back.
 */
package print.io.photosource.impl.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;

import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

import unnamed.DebugLog;
import unnamed.FacebookPhotoSourceNavigator;
import unnamed.MutableRef;
import unnamed.ThumbnailFiles;

public final class FacebookPhotoSource extends DefaultPhotoSource {
    private static final long serialVersionUID = -319329133577708501L;

    /**
     * Rebuilds a `Session` from the bundle that `storeSessionToFile` wrote under the same file
     * name. Any exception, such as a missing file, yields null. The parcel is recycled in
     * `finally`, whether or not the restore worked.
     */
    private Session restoreSessionFromFile(final Context context) {
        Parcel parcel = null;
        Session session = null;
        try {
            parcel = ThumbnailFiles.readParcel(context, "FACEBOOK_SESSION_BOUNDLE.bin");
            session = Session.restoreSession(context, null, null, parcel.readBundle());
        } catch (final Exception e) {
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }

        return session;
    }

    /**
     * Serialises the session into a bundle with `Session.saveSession`, then into a parcel written
     * to the file that `restoreSessionFromFile` reads. Failures are dropped, so a failed save only
     * means the session is not restored next time.
     */
    private void storeSessionToFile(
            final Activity activity, final Session session) {
        try {
            final Bundle bundle = new Bundle();
            Session.saveSession(session, bundle);
            final Parcel parcel = Parcel.obtain();
            bundle.writeToParcel(parcel, 0);
            ThumbnailFiles.writeParcel(activity.getApplicationContext(), "FACEBOOK_SESSION_BOUNDLE.bin", parcel);
            parcel.recycle();
        } catch (final Exception e) {
        }
    }

    @Override
    public final PhotoSourceNavigator<FacebookPhotoSource> createPhotoSourceNavigator(
            final PhotoSourceNavigatorHolder holder
    ) {
        return new FacebookPhotoSourceNavigator(this, holder);
    }

    @Override
    public final String getName(final Context context) {
        return context.getString(R.string.facebook);
    }

    @Override
    public final int getServiceId() {
        return 18;
    }

    @Override
    public final Drawable getSelectImagesIcon(final Context context) {
        return context.getResources().getDrawable(R.drawable.icon_facebook_60);
    }

    @Override
    public final Drawable getSideMenuIcon(final Context context) {
        if (isAuthorized(context)) {
            return context.getResources().getDrawable(R.drawable.icon_facebook_white);
        }
        return context.getResources().getDrawable(R.drawable.icon_facebook_transparent);
    }

    @Override
    public final boolean isAuthorized(final Context context) {
        // Prefers the in-memory active session and reads the file only when none is set. A
        // restored session is made active, so later calls skip the file.
        Session session = Session.getActiveSession();
        if (session == null) {
            session = restoreSessionFromFile(context);
            if (session != null) {
                Session.setActiveSession(session);
                session = Session.getActiveSession();
            }
        }
        // All three must hold. An open session without `user_photos` counts as not authorized,
        // which also selects the transparent side-menu icon.
        return session != null && session.isOpened() && session.getPermissions()
                .contains("user_photos");
    }

    @Override
    public final boolean isVisibleInSideMenu() {
        return true;
    }

    @Override
    public final void login(
            final Activity activity,
            final PhotoSource.AuthorizationCompleteCallback callback) {
        // Counts permission re-requests across calls of the status callback; the holder lets the
        // anonymous class change it.
        final MutableRef<Integer> attempts = new MutableRef<Integer>(0);
        // The callback must refer to itself to unregister, and a local cannot do that before it is
        // assigned, so it is kept in a holder.
        final MutableRef<StatusCallback> callbackRef = new MutableRef<StatusCallback>();
        callbackRef.value = new StatusCallback() {
            @Override
            public final void call(final Session session, final SessionState state, final Exception exception) {
                // Trace: the first open lacks `user_photos`, so with `attempts` at 0 it asks again
                // and returns. If the next call still lacks it, `attempts` is 1, so the token is
                // cleared and the code falls through, reporting `isAuthorized`, which is then
                // false.
                if (session.isOpened()) {
                    if (!session.isPermissionGranted("user_photos")) {
                        // Ask once more for the photo permission before giving up
                        if (attempts.value < 1) {
                            ++attempts.value;
                            final List<String> list = Arrays.asList(
                                    "public_profile",
                                    "user_friends",
                                    "user_photos",
                                    "read_friendlists"
                            );
                            session.requestNewReadPermissions(new NewPermissionsRequest(
                                    activity,
                                    list
                            ));
                            // Returning leaves the callback registered, so the state change after
                            // the permission dialog enters this method again.
                            return;
                        } else {
                            session.closeAndClearTokenInformation();
                            DebugLog.warnWithTag("Facebook", "Too many failed attempts");
                        }
                    }
                    session.removeCallback(callbackRef.value);
                    storeSessionToFile(activity, session);
                    if (callback != null) {
                        // Success is recomputed with `isAuthorized` rather than assumed, so a
                        // session left without `user_photos` reports failure.
                        callback.call(false, isAuthorized(activity), null);
                    }
                } else if (session.isClosed()) {
                    session.removeCallback(callbackRef.value);
                    if (callback != null) {
                        callback.call(false, false, null);
                    }
                }
            }
        };
        // Passing `true` lets the SDK show its login UI to the user.
        Session.openActiveSession(activity, true, callbackRef.value);
    }

    @Override
    public final void logout(final Activity activity) {
        // Clearing the token and deleting the file keep `isAuthorized` from restoring the session
        // from disk; `setActiveSession(null)` drops the in-memory one.
        final Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            session.close();
            session.closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
        ThumbnailFiles.deleteFile(activity, "FACEBOOK_SESSION_BOUNDLE.bin");
    }
}
