package com.jalteren.sdk.authentication;

/**
 * An answer that carries a session.
 */
public interface TokenHolder {
    SessionToken getToken();
}
