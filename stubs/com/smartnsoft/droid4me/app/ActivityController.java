/* Stand-in for droid4me's ActivityController, written from the app's calls: the interceptor and
   the aggregate factory the application registers, error reporting, the calling intent and the
   connectivity-problem test. */
package com.smartnsoft.droid4me.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.smartnsoft.droid4me.log.Logger;
import com.smartnsoft.droid4me.log.LoggerFactory;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class ActivityController {

    /** The extra holding the intent to restart once the user has signed in. */
    public static final String CALLING_INTENT = "com.smartnsoft.droid4me.callingIntent";

    private static final Logger log = LoggerFactory.getInstance(ActivityController.class);

    private static final ActivityController INSTANCE = new ActivityController();

    /** Told when a droid4me activity (component null) or fragment (component = the fragment) resumes. */
    public interface Interceptor {

        enum InterceptorEvent {
            onResume
        }

        void onLifeCycleEvent(Activity activity, Object component, InterceptorEvent event);
    }

    /**
     * Gives every droid4me activity (component null) and fragment (component = the fragment) its
     * aggregate, by calling {@link Smartable#setAggregate(Object)}, before their onCreate work.
     */
    public interface Aggregator {

        void onCreate(Activity activity, Object component);
    }

    public static class IssueAnalyzer {

        /** Whether the throwable, or one of its causes, says the network could not be reached. */
        public static boolean isAConnectivityProblem(Throwable throwable) {
            for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
                if (cause instanceof UnknownHostException || cause instanceof SocketException || cause instanceof SocketTimeoutException) {
                    return true;
                }
            }
            return false;
        }
    }

    private volatile Interceptor interceptor;

    private volatile Aggregator aggregator;

    private ActivityController() {
    }

    public static ActivityController getInstance() {
        return INSTANCE;
    }

    /** One interceptor: a later call replaces the previous one. */
    public void registerInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    /** One aggregator: a later call replaces the previous one. */
    public void registerAggregator(Aggregator aggregator) {
        this.aggregator = aggregator;
    }

    /** Called by the bases at the start of onCreate: creates the aggregate. */
    public void onCreate(Activity activity, Object component) {
        final Aggregator aggregator = this.aggregator;
        if (aggregator != null) {
            aggregator.onCreate(activity, component);
        }
    }

    public void onLifeCycleEvent(Activity activity, Object component, Interceptor.InterceptorEvent event) {
        final Interceptor interceptor = this.interceptor;
        if (interceptor != null) {
            interceptor.onLifeCycleEvent(activity, component, event);
        }
    }

    /**
     * Logs the problem and tells the user with a short message, on the UI thread.
     *
     * @return whether the user was told
     */
    public boolean handleException(boolean isRecoverable, final Context context, Object component, final Throwable throwable) {
        if (log.isErrorEnabled()) {
            log.error("A problem occurred in " + (component != null ? component : context) + (isRecoverable ? "" : " (not recoverable)"), throwable);
        }
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return false;
        }
        final String message = IssueAnalyzer.isAConnectivityProblem(throwable) ? "No Internet connection." : "A problem occurred.";
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
        return true;
    }

    /** The intent put under {@link #CALLING_INTENT} in the activity's intent, or null. */
    public static Intent extractCallingIntent(Activity activity) {
        return activity == null || activity.getIntent() == null ? null : (Intent) activity.getIntent().getParcelableExtra(CALLING_INTENT);
    }
}
