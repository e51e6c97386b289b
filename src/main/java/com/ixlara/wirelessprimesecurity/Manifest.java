package com.ixlara.wirelessprimesecurity;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the permission declared in the app manifest.
         */
        public static final String C2D_MESSAGE="com.ixlara.wirelessprimesecurity.permission.C2D_MESSAGE";
    }
}
