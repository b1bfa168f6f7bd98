/*
 * Holds the app's custom receive permission name as a constant.
 */
package com.norvevex.haloha;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.norvevex.haloha.permission.MIPUSH_RECEIVE";
    }
}
