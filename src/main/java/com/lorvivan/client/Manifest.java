package com.lorvivan.client;

/**
 * Permission name strings, each prefixed with the package name com.lorvivan.client.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lorvivan.client.permission.JPUSH_MESSAGE";
        public static final String LAUNCH_RECEIVER="com.lorvivan.client.permission.LAUNCH_RECEIVER";
    }
}
