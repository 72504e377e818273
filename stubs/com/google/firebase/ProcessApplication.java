/*
 * Part of the Firebase stand-ins: the application of this process, to which each stand-in ties
 * its state (a new application, as in each new test, starts from a fresh state).
 */
package com.google.firebase;

import android.app.Application;

public final class ProcessApplication {
    private ProcessApplication() {
    }

    public static Application get() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
