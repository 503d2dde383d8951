/* Stand-in for droid4me's ActivityAnnotations, written from the app's calls: the annotations that
   set an activity (ActivityAggregate) and a fragment (FragmentAggregate) up. */
package com.smartnsoft.droid4me.ext.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class ActivityAnnotations {

    private ActivityAnnotations() {
    }

    public enum ActionBarBehavior {
        /** The action bar shows no Up arrow. */
        None,
        /** The action bar shows Up, handled by the activity. */
        ShowAsUp
    }

    public enum ActionBarTitleBehavior {
        None, UseTitle
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface ActivityAnnotation {

        int contentViewIdentifier();

        /** -1: no toolbar. */
        int toolbarIdentifier() default -1;

        ActionBarBehavior actionBarUpBehavior() default ActionBarBehavior.None;

        ActionBarTitleBehavior actionBarTitleBehavior() default ActionBarTitleBehavior.UseTitle;

        /** A support Fragment class; Void: no fragment. */
        Class<?> fragmentClass() default Void.class;

        /** -1: no fragment container. */
        int fragmentContainerIdentifier() default -1;

        /** Read by the application's activity base, which locks the orientation when false. */
        boolean canRotate() default false;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface FragmentAnnotation {

        int layoutIdentifier();

        /** A string resource shown as the title when the fragment is created; -1: none. */
        int fragmentTitleIdentifier() default -1;

        /** Up is handled as the back key, so it reaches the fragment's OnBackPressedListener. */
        boolean homeAsBack() default false;

        /** Not acted on by this stand-in. */
        boolean surviveOnConfigurationChanged() default false;
    }
}
