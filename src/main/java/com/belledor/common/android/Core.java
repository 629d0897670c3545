/*
 * Holds a process-wide Context created through a builder. The first build() call stores the
 * instance; later builds return that same instance and ignore their own context. getCore() returns
 * null until build() has run once.
 */
package com.belledor.common.android;

import android.content.Context;

public class Core {

    private final Context context;

    private Core(Builder builder) {
        this.context = builder.context;
    }

    public Context getContext() {
        return this.context;
    }

    public static class Builder {

        private static Core mInstanceCore = null;

        private final Context context;

        /**
         * Instantiates a new Builder.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Build aranda core.
         *
         * @return the aranda core
         */
        public Core build() {
            if (mInstanceCore == null)
                mInstanceCore = new Core(this);
            return mInstanceCore;
        }

        /**
         * Gets core.
         *
         * @return the core
         */
        public static Core getCore() {
            return mInstanceCore;
        }

    }
}
