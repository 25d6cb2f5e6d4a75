/*
 * Stand-in for the Branch SDK (an attribution service, not rebuilt here), under the member names
 * that BranchPlugin calls. It keeps the identity of this process and logs each step and each
 * event; nothing is sent anywhere.
 */
package io.branch.referral;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.branch.referral.util.BranchEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    static final String TAG = "Branch";
    private static Branch instance;

    private String identity;

    private Branch() {
    }

    /** Makes the one instance at app start and returns it. */
    public static synchronized Branch y0(Application application) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /** The instance that y0 made; null before. */
    public static synchronized Branch S0() {
        return instance;
    }

    /** Sets the user identity. */
    public void I2(String userId) {
        identity = userId;
        Log.i(TAG, "identity set: " + userId);
    }

    /** Clears the user identity. */
    public void e2() {
        Log.i(TAG, "logout: " + identity);
        identity = null;
    }

    /** Logs an event, tagged with the identity at that moment. */
    public void logEvent(BranchEvent event) {
        Log.i(TAG, "event " + event + " identity=" + identity);
    }

    /** A session builder for the activity. */
    public static SessionBuilder A2(Activity activity) {
        return new SessionBuilder();
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static class SessionBuilder {
        private BranchReferralInitListener listener;
        private Uri data;

        /** The listener that hears the session's outcome. */
        public SessionBuilder e(BranchReferralInitListener listener) {
            this.listener = listener;
            return this;
        }

        /** The link data that opened the app. */
        public SessionBuilder g(Uri data) {
            this.data = data;
            return this;
        }

        /** Starts the session. */
        public void d() {
            start("session started");
        }

        /** Starts the session again from new intent data. */
        public void b() {
            start("session restarted");
        }

        /**
         * Reports on the main thread: the link and its query parameters as referring params, or,
         * without an instance, no params and an error.
         */
        private void start(String what) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (S0() == null) {
                    BranchError error = new BranchError("Branch instance not initialised: call y0 first");
                    Log.i(TAG, what + " with error: " + error.b());
                    if (listener != null) {
                        listener.onInitFinished(null, error);
                    }
                    return;
                }
                JSONObject params = new JSONObject();
                try {
                    if (data != null) {
                        params.put("referring_link", data.toString());
                        for (String name : data.getQueryParameterNames()) {
                            params.put(name, data.getQueryParameter(name));
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                Log.i(TAG, what + ", referring params: " + params);
                if (listener != null) {
                    listener.onInitFinished(params, null);
                }
            });
        }
    }
}
