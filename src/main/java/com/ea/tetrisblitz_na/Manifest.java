package com.ea.tetrisblitz_na;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Equals APPLICATION_ID plus ".permission.C2D_MESSAGE", so it changes with the id.
         */
        public static final String C2D_MESSAGE = "com.ea.tetrisblitz_na.permission.C2D_MESSAGE";
    }
}
