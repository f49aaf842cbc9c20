package com.pelvonor.chat;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's stand-in for Fresco's native loader under Robolectric (registered for every test in
 * robolectric.properties). SoLoader.init reads ApplicationInfo.nativeLibraryDir, which Robolectric
 * leaves null, so Fresco.initialize in MyApplication.onCreate would throw. Here init puts SoLoader
 * in its own test mode instead: no native library is looked for on this JVM.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
        SoLoader.setInTestMode();
    }
}
