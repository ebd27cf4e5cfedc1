/*
 * Holds the custom permission name as a string constant inside the nested permission class.
 */
package com.peldelin.u52840p101001;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.peldelin.u52840p101001.permission.C2D_MESSAGE";
    }
}
