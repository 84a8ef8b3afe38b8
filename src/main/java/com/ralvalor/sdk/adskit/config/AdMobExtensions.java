/*
 * Looks up an optional AdMob extension class by reflection and, when it is present, calls its
 * static init method with the given Context. A missing class is ignored without any log, while a
 * missing init method or a failing call is logged as an error and never rethrown.
 */
package com.ralvalor.sdk.adskit.config;

import android.content.Context;
import android.util.Log;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class responsible for every extensions for Ads Kit' Admob wrappers.
 */
@SuppressWarnings("unused")
public class AdMobExtensions {

    public static void initAdMobExtension(Context context) {
        Precondition.checkNotNull(context);
        try {
            Class<?> extensionClass = Class.forName("com.ralvalor.sdk.adskit.admob.AdsKitExtension");
            Method initMethod = extensionClass.getMethod("init", Context.class);
            // The null receiver only works because init is static; an exception thrown inside init
            // arrives here wrapped in InvocationTargetException.
            initMethod.invoke(null, new Object[]{context});
        } catch (ClassNotFoundException ignored) {
            //no Ads in Kit module Google Admob found
        } catch (NoSuchMethodException e) {
            Log.e("AdsKitExtensions", "Ads Kit AdMob found, but missing init method.", e);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e("AdsKitExtensions", "Ads Kit AdMob found, but error occurred during init call.", e);
        }
    }
}
