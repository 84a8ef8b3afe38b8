package com.ralvalor.sdk.android.multisource.tidal.session

import android.annotation.SuppressLint

class TidalSdk {

    companion object {

        /** The current instance of TidalSdk  */
        @SuppressLint("StaticFieldLeak")
        private var instance: TidalSdk? = null

        /**
         * Get the current [TidalSdk] instance
         * @return the current instance, or null if none has been set
         */
        fun getInstance(): TidalSdk? {
            return instance
        }

        /**
         * Throws IllegalStateException when no instance is set; use getInstance for a nullable
         * result.
         */
        fun requireInstance(): TidalSdk {
            if (getInstance() == null) {
                throw IllegalStateException("You must call initialize(Context) before to call this method")
            }
            return getInstance()!!
        }

    }
}
