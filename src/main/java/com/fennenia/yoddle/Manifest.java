/*
 * Permission name constants for this package, grouped in a nested class for lookup by name.
 */
package com.fennenia.yoddle;

public final class Manifest {
    
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fennenia.yoddle.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.fennenia.yoddle.permission.MAPS_RECEIVE";
    }
}
