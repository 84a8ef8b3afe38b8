package com.renvoza.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvoza.core.util.CoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreStateTest {

    /**
     * The search order drops Deezer (2), keeps the user's order and appends the sources that must be
     * searched (11, 0, 3), and is saved back; a source outside it is searched last.
     */
    @Test
    public void searchOrderDropsDeezerAndAppendsTheRequiredSources() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences(
                "com.renvoza.core.utils.SharedPreferenceHelper.core", Context.MODE_PRIVATE);
        preferences.edit().putString("SharedPreferenceHelper.SP_SAVE_SEARCH_ORDER", "[3,2,1]").commit();

        assertEquals("[3, 1, 11, 0]", CoreState.loadFeatureIds(context).toString());
        assertEquals("[3,1,11,0]", preferences.getString("SharedPreferenceHelper.SP_SAVE_SEARCH_ORDER", null));
        assertEquals(2, CoreUtils.findSearchOrderIndex(context, 11));
        assertEquals(22, CoreUtils.findSearchOrderIndex(context, 12));
    }
}
