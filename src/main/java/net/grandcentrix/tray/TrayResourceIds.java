package net.grandcentrix.tray;

/**
 * Resource ids used by the library.
 */
public final class TrayResourceIds {

    /**
     * Compile-time constants get inlined into callers, so recompile them after any change.
     */
    public static final class StringIds {

        /**
         * String resource id of the content provider authority.
         */
        public static final int tray__authority = 2131166243;
    }

}
