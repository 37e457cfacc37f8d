/*
 * Mutable builder for HttpPostRequest. Callers assign postUrl directly, set the body through
 * setRequest, add header pairs one at a time, and then call build. build fills absent maps
 * with empty ones and throws if postUrl or request is still null.
 */
package com.google.android.carriercommon;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap$Builder;
import com.google.common.collect.RegularImmutableMap;

public final class HttpPostRequest$Builder {
    private ImmutableMap$Builder requestPropertiesBuilder;
    public String postUrl;
    private String request;
    private ImmutableMap requestValues;
    private ImmutableMap requestProperties;

    /**
     * The map builder is created lazily on the first header, with initial capacity 4, so a builder
     * with no headers never allocates one.
     */
    public final void addRequestProperty(String key, String value) {
        if (this.requestPropertiesBuilder == null) {
            this.requestPropertiesBuilder = new ImmutableMap$Builder(4);
        }
        this.requestPropertiesBuilder.put(key, value);
    }

    public final HttpPostRequest build() {
        if (this.requestValues == null) {
            this.requestValues = RegularImmutableMap.EMPTY;
        }
        ImmutableMap$Builder builder = this.requestPropertiesBuilder;
        if (builder != null) {
            // Rebuilt from the accumulated entries on every build call. buildOrThrow throws
            // IllegalArgumentException if the same key was added twice.
            this.requestProperties = builder.buildOrThrow();
        } else if (this.requestProperties == null) {
            this.requestProperties = RegularImmutableMap.EMPTY;
        }
        if (this.postUrl != null && this.request != null) {
            return new HttpPostRequest(this.postUrl, this.request, this.requestValues, this.requestProperties);
        }

        // Lists each missing field, so with both null the message is "Missing required properties:
        // postUrl request".
        StringBuilder stringBuilder = new StringBuilder();
        if (this.postUrl == null) {
            stringBuilder.append(" postUrl");
        }
        if (this.request == null) {
            stringBuilder.append(" request");
        }

        throw new IllegalStateException("Missing required properties:".concat(stringBuilder.toString()));
    }

    public final void setRequest(String request) {
        // Rejects null at set time, so a later build failure naming request means this setter was
        // never called.
        if (request == null) {
            throw new NullPointerException("Null request");
        }
        this.request = request;
    }
}
