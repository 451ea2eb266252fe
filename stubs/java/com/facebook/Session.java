/*
 * Keeps session state only in memory and calls the status callbacks right away from open, new
 * permission requests and close, while the Facebook SDK signs in through an activity and reports
 * back later.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook sign-in service, which can't be had here: a session opens at once
 * with the permissions asked for, and no token is kept between sessions.
 */
public class Session {

    private static Session sActiveSession;

    private final Context mContext;
    private SessionState mState = SessionState.CREATED;
    private final List<String> mPermissions = new ArrayList<>();
    private final List<StatusCallback> mCallbacks = new ArrayList<>();

    private Session(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Nothing is saved, so there is nothing to restore.
     */
    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
            Bundle bundle) {
        return null;
    }

    /**
     * Writes nothing to the bundle, unlike the Facebook SDK, which saves the session there for
     * restoring.
     */
    public static void saveSession(Session session, Bundle bundle) {
    }

    Context getContext() {
        return mContext;
    }

    public SessionState getState() {
        return mState;
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public void openForRead(OpenRequest request) {
        open(request);
    }

    public void openForPublish(OpenRequest request) {
        open(request);
    }

    /**
     * Opens from any state and adds the permissions again, while the Facebook SDK refuses to open
     * a session that is already open.
     */
    private void open(OpenRequest request) {
        addCallback(request.mCallback);
        mPermissions.addAll(request.mPermissions);
        setState(SessionState.OPENED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
        }
        mPermissions.addAll(request.mPermissions);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        mPermissions.clear();
        setState(SessionState.CLOSED);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    private void setState(SessionState state) {
        mState = state;
        for (StatusCallback callback : new ArrayList<>(mCallbacks)) {
            callback.call(this, state, null);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session(mContext);
        }
    }

    public static final class OpenRequest {
        private StatusCallback mCallback;
        private final List<String> mPermissions = new ArrayList<>();

        public OpenRequest(Fragment fragment) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            mPermissions.addAll(Arrays.asList(permissions));
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> mPermissions;

        public NewPermissionsRequest(Fragment fragment, String... permissions) {
            mPermissions = Arrays.asList(permissions);
        }
    }
}
