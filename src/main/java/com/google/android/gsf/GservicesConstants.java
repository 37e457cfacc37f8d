package com.google.android.gsf;

import android.net.Uri;

import java.util.regex.Pattern;

/** The Gservices provider's address and the spellings it accepts for booleans. */
public final class GservicesConstants {
    public static final Uri CONTENT_URI = Uri.parse("content://com.google.android.gsf.gservices");
    public static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|on|yes|y)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern FALSE_PATTERN = Pattern.compile("^(0|false|f|off|no|n)$", Pattern.CASE_INSENSITIVE);

    private GservicesConstants() {
    }
}
