/*
 * Exposes one permission name string as a constant inside a nested permission class.
 */
package com.velverel.VivaMoambique;

public final class Manifest {
    public static final class permission {
        /**
         * As a compile-time constant, this value is inlined into callers, so changing it requires
         * recompiling them.
         */
        public static final String C2D_MESSAGE="com.velverel.VivaMoambique.permission.C2D_MESSAGE";
    }
}
