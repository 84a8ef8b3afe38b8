// Stand-in for the store account service (sign-in and store, not part of this build): there is no
// account to connect, so it is always ready and the catalog lock rule of TrackActions applies.
package com.renvoza.core.product;

/**
 * The user's store account.
 */
public class AccountService {

    /**
     * True once the account can tell which catalog tracks the user owns.
     */
    public boolean isReady() {
        return true;
    }
}
