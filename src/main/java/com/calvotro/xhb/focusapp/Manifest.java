package com.calvotro.xhb.focusapp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.calvotro.xhb.focusapp.permission.JPUSH_MESSAGE";
    }
}
