package com.google.android.tetheringentitlement.vzwmhs.lib;

/** Parsed reply of the LoginEngine MobileHotspotAuthorized operation. */
public final class MobileHotspotAuthorizedResponse {
    public int resultCode;
    public String message;
    public boolean mobileHotspotAuthorized;
}
