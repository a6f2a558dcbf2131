/*
 * Keeps one process-wide relay that hands each location to up to two listeners: a terminal
 * listener and a general listener, each set on its own. getInstance creates the shared instance
 * lazily under the class lock. The setters and dispatchers lock the instance, so a listener swap
 * cannot interleave with a dispatch. Dispatching while a listener is unset does nothing.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.content.Context;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeolocationRelay
{

	private static final Logger LOG = LoggerFactory.getLogger(GeolocationRelay.class);

	public static GeolocationRelay instance;

	public LocalBroadcastManager broadcastManager;

	public IOnGeolocationChangeListener terminalListener;

	public IOnGeolocationChangeListener listener;

	public GeolocationRelay(final Context context)
	{
		broadcastManager = LocalBroadcastManager.getInstance(context);
	}

	/**
	 * Only the context of the first call reaches the constructor; later contexts are ignored once
	 * the instance exists.
	 */
	public static synchronized GeolocationRelay getInstance(final Context context)
	{
		if (instance == null)
		{
			instance = new GeolocationRelay(context);
		}

		return instance;
	}

	public synchronized void setTerminalListener(final IOnGeolocationChangeListener terminalListener)
	{
		this.terminalListener = terminalListener;
	}

	public synchronized void dispatchToTerminalListener(final Location location)
	{
		if (terminalListener != null)
		{
			terminalListener.onGeolocationChange(location);
		}
	}

	public synchronized void notifyListener(final Location location)
	{
		if (listener != null)
		{
			listener.onGeolocationChange(location);
		}
	}

	public synchronized void setListener(final IOnGeolocationChangeListener listener)
	{
		this.listener = listener;
	}
}
