package com.melbenex.mobi;

/**
 * Frees memory before and after inflating the keyboard.
 */
public class MemoryHelper {

    public static class Cleaner {

        private static final Cleaner INSTANCE = new Cleaner();

        public static Cleaner getInstance() {
            return INSTANCE;
        }

        public void trimMemory() {
            System.gc();
        }

        /**
         * Runs the collector; inflating may then be tried again.
         */
        public boolean retryAfterOutOfMemory() {
            System.gc();
            return true;
        }
    }
}
