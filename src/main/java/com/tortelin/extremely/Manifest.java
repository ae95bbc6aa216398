/*
 * Holds one nested permission class naming a custom app permission string.
 */
package com.tortelin.extremely;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.tortelin.extremely.permission.JPUSH_MESSAGE";
    }
}
