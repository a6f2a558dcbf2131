package com.jalteren.sdk.phs;

import com.jalteren.sdk.Shutdownable;

/**
 * PHS collection controller that can be shut down.
 */
public interface PhsController extends Shutdownable {
}
