/*
 * Stores an app start count, a version code and a restore flag in one private SharedPreferences
 * file; every getter and setter is native with no Java body, so the static block must have run
 * before any accessor is called.
 */
package com.syvitia;

import GameKillerApp0.BmGame;
import GameKillerApp0.hidden.Hidden0;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {

    private final SharedPreferences preferences;

    // Binds the native method implementations for this class
    static {
        BmGame.registerNativesForClass(6, SharedUtil.class);
        Hidden0.special_clinit_6_70(SharedUtil.class);
    }

    public SharedUtil(Context context) {
        // MODE_PRIVATE limits this file to the app's own user ID; the file is opened once per
        // instance and kept in the final field.
        preferences = context.getSharedPreferences(
                "Hof1OarQ", Context.MODE_PRIVATE);
    }

    public native void setStartCount(int count) throws Exception;

    /**
     * Returns a boxed Integer, unlike getRestoreFlag, which returns a primitive boolean.
     */
    public native Integer getStartCount() throws Exception;


    public native void setVersionCode(int versionCode) throws Exception;

    public native Integer getVersionCode() throws Exception;

    public native void setRestoreFlag(boolean yesRestore) throws Exception;

    public native boolean getRestoreFlag() throws Exception;
}
