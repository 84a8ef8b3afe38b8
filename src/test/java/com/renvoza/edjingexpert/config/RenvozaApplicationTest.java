/*
 * Checks what the core sees of the running application: the PRO_LE application type, no product
 * manager available, and a sound-system loaded state of 100.
 */
package com.renvoza.edjingexpert.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renvoza.core.CoreState;
import com.renvoza.core.config.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenvozaApplicationTest {

    @Test
    public void theLiteEditionIsWhatTheCoreSees() {
        assertEquals(CoreState.ApplicationType.PRO_LE, CoreState.getApplicationType());
        assertFalse(BaseApplication.getCoreComponent().getProductManager().isAvailable());
        assertEquals(100, RenvozaApplication.get(RuntimeEnvironment.getApplication()).getSoundSystemLoadedState());
    }
}
