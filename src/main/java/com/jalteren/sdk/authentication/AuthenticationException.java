package com.jalteren.sdk.authentication;

import com.jalteren.sdk.JalterenException;

/**
 * Adds codes 2000 to 2009, with no 2005, to the inherited MESSAGES table when this class is
 * first initialized.
 */
public class AuthenticationException extends JalterenException {
  static {
    // Codes here must not clash with entries other JalterenException subclasses put in the same
    // table.
    MESSAGES.put(2000, "Format of the sign in name is invalid.");
    MESSAGES.put(2001, "Sign in name can't be null.");
    MESSAGES.put(2002, "Invalid password parameter.");
    MESSAGES.put(2003, "Invalid new password parameter.");
    MESSAGES.put(2004, "Not authenticated.");
    MESSAGES.put(2006, "OAuth user ID can not be null or empty.");
    MESSAGES.put(2007, "OAuth token can not be null or empty.");
    MESSAGES.put(2008, "OAuth provider can not be null or empty.");
    MESSAGES.put(2009, "Profile name can not be null or empty.");
  }

  public AuthenticationException(int errorCode) {
    super(errorCode);
  }

  public AuthenticationException(String message, int errorCode) {
    super(message, errorCode);
  }
}
