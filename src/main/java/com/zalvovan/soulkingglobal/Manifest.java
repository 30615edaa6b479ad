package com.zalvovan.soulkingglobal;

public final class Manifest {
    public static final class permission {
        /**
         * GCM permission name; its prefix must match this app's package name.
         */
        public static final java.lang.String C2D_MESSAGE="com.zalvovan.soulkingglobal.permission.C2D_MESSAGE";
    }
}
