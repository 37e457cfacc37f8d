package com.google.android.gsf;

import android.content.ContentResolver;

/**
 * Pairs one fixed key with a caller-chosen default. The resolver field is static and shared.
 */
public final class GservicesValue {
    public static ContentResolver sContentResolver;
    public final String mKey;
    public final Object mDefaultValue;

    // The key is fixed; only the default value is supplied.
    public GservicesValue(Object defaultValue) {
        mKey = "ce.tn.use_verizon_legacy_solution";
        mDefaultValue = defaultValue;
    }
}
