/* Stand-in for droid4me's AnalyticsLogger, written from the app's calls: the page tag annotation
   the PushSender interceptor reads at run time. */
package com.smartnsoft.droid4me.analytics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class AnalyticsLogger {

    private AnalyticsLogger() {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface AnalyticsTagLoggerAnnotation {

        String tag();
    }
}
