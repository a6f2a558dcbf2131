package com.jalteren.sdk.datastream;

import com.android.volley.VolleyError;

import com.android.volley.Response;

import java.util.concurrent.CountDownLatch;

/**
 * An error listener that simply counts down the specified latch.
 */
@SuppressWarnings("WeakerAccess")
public class LatchErrorListener implements Response.ErrorListener
{
	public final CountDownLatch latch;

	/**
	 * Creates a new {@link LatchErrorListener} instance.
	 *
	 * @param latch the latch to count down on error.
	 */
	public LatchErrorListener(final CountDownLatch latch)
	{
		this.latch = latch;
	}

	/**
	 * Releasing the latch on error lets Uploader.upload return false right away instead of waiting
	 * out its timeout.
	 */
	@Override
	public void onErrorResponse(final VolleyError volleyError)
	{
		latch.countDown();
	}
}
