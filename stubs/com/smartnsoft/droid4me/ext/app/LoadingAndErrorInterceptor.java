/* Stand-in for droid4me's LoadingAndErrorInterceptor, written from the app's calls: the marker the
   fragments carry and the aggregate that shows an error with a retry action. */
package com.smartnsoft.droid4me.ext.app;

import android.app.Activity;
import android.app.AlertDialog;

import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.Smartable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class LoadingAndErrorInterceptor {

    private LoadingAndErrorInterceptor() {
    }

    /** Gives the annotated components (and their subclasses) the loading/error support. */
    @Inherited
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface LoadingAndErrorAnnotation {
    }

    public static class LoadingErrorAndRetryAggregate {

        /**
         * Shows the error in a dialog; Retry closes it and runs {@code onRetry} on the UI thread.
         * Nothing is shown once the activity is finishing.
         */
        public void showException(final Activity activity, Smartable<?> smartable, Throwable throwable, final Runnable onRetry) {
            if (Smartable.log.isWarnEnabled()) {
                Smartable.log.warn("Showing an error to the user", throwable);
            }
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(ActivityController.IssueAnalyzer.isAConnectivityProblem(throwable) ? "No Internet connection." : "The content could not be loaded.")
                .setPositiveButton("Retry", (dialog, which) -> {
                    if (onRetry != null) {
                        onRetry.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show());
        }
    }
}
