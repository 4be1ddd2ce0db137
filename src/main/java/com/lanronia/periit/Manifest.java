package com.lanronia.periit;

/**
 * Holds the app's permission name, prefixed with this package name.
 */
public final class Manifest {

    /**
     * Permissions required by the App.
     */
    public static final class permission {

        public static final String C2D_MESSAGE = "com.lanronia.periit.permission.C2D_MESSAGE";

    }
}
