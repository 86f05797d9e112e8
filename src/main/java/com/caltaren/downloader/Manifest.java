/*
 * Holds a custom permission name as a string constant for code that declares or checks it.
 */
package com.caltaren.downloader;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_STATE = "filedownloader.permission.RECEIVE_STATE";
    }
}
