/*
 * Immutable value describing one HTTP POST: target URL, body text, a map of request values and a
 * map of header properties, with value-based equality, hashing and a readable toString. Instances
 * come from HttpPostRequest$Builder, which supplies empty maps and rejects a null URL or body. The
 * constructor itself checks nothing.
 */
package com.google.android.carriercommon;

import com.google.common.collect.ImmutableMap;

public final class HttpPostRequest {
    public final ImmutableMap requestProperties;
    /**
     * Read only by equals, hashCode and toString.
     */
    private final ImmutableMap requestValues;
    public final String postUrl;
    public final String request;

    public final boolean equals(Object object) {
        boolean result;
        if (object == this) {
            result = true;
        } else if (object instanceof HttpPostRequest) {
            final HttpPostRequest that = (HttpPostRequest) object;
            result = false;
            if (postUrl.equals(that.postUrl) && request.equals(that.request)) {
                if (CarrierCommonHelpers.equalsImpl(requestValues, that.requestValues) && CarrierCommonHelpers.equalsImpl(requestProperties, that.requestProperties)) {
                    result = true;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    public final int hashCode() {
        // -721379959 is 1000003 * 1000003 wrapped to 32 bits, so the first step is two
        // multiplications with nothing XORed between them, in the slot toString shows as
        // postProxy=null. Later fields are XORed in with a multiply by 1000003 between them.
        return (((((postUrl.hashCode() ^ 1000003) * -721379959) ^ request.hashCode()) * 1000003 ^ requestValues.hashCode()) * 1000003) ^ requestProperties.hashCode();
    }

    public final String toString() {
        // postProxy is always printed as null; the class holds no such field.
        return "HttpPostRequest{postUrl=" + postUrl + ", postProxy=null, request=" + request + ", requestValues=" + requestValues + ", requestProperties=" + requestProperties + "}";
    }

    public HttpPostRequest(String postUrl, String request, ImmutableMap requestValues, ImmutableMap requestProperties) {
        this.postUrl = postUrl;
        this.request = request;
        this.requestValues = requestValues;
        this.requestProperties = requestProperties;
    }

    public HttpPostRequest() {
        throw null;
    }
}
