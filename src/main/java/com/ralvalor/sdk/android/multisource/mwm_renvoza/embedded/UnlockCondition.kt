/*
 * Pairs each unlock condition with its string form, value, and parses that form back.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded

enum class UnlockCondition constructor(val value: String) {

    FREE("free"),
    REWARDED_OR_STORE("rewarded_or_store");

    companion object {

        /**
         * Exact, case-sensitive match; any other string throws IllegalStateException.
         */
        fun fromValue(value: String): UnlockCondition {
            return when (value) {
                FREE.value -> FREE
                REWARDED_OR_STORE.value -> REWARDED_OR_STORE
                else -> throw IllegalStateException("Unknown unlock condition value")
            }
        }
    }

}
