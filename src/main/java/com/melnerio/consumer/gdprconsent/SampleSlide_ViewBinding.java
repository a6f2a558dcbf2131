/*
 * Connects a SampleSlide's views and reacts to its switch. The constructor looks up the
 * preferences block and the spot-collecting switch in the inflated view and stores them in the
 * fragment's fields. It also attaches a listener that saves each toggle at once through
 * ConfigPrefs. unbind reverses this by clearing those fields and the listener, and may run only
 * once per binding.
 */
package com.melnerio.consumer.gdprconsent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.Unbinder;

import com.melnerio.abm.R;

import butterknife.internal.Utils;

import app.parkings.ConfigPrefs;

public class SampleSlide_ViewBinding implements Unbinder {
    public SampleSlide target;

    public View switchView;

    public SampleSlide_ViewBinding(final SampleSlide sampleSlide, View source) {
        this.target = sampleSlide;

        // findRequiredView fails with an error naming the field when the id is missing from the
        // inflated view.
        sampleSlide.preferencesBlock = Utils.findRequiredView(source, R.id.preferences, "field 'preferencesBlock'");

        switchView = Utils.findRequiredView(source, R.id.spot_collecting_switch,
                "field 'preferencesSpotCollectSwitch' and method 'onSwitch'");
        // The same view is kept in switchView so that unbind can detach the listener later.
        sampleSlide.preferencesSpotCollectSwitch = Utils.castView(switchView,
                R.id.spot_collecting_switch, "field 'preferencesSpotCollectSwitch'", Switch.class);
        ((CompoundButton) switchView).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Store the spot collecting choice right away
                        ConfigPrefs.jalterenSpotsCollectEnabled = isChecked;
                        // The in-memory flag has already been updated at this point, so the value
                        // written below matches what later reads of ConfigPrefs see.
                        Context context = sampleSlide.getContext();
                        ConfigPrefs.LOG.trace("Saving preferences");
                        // Falls back to the default shared preferences when ConfigPrefs has not
                        // opened them yet.
                        if (ConfigPrefs.prefs == null) {
                            ConfigPrefs.prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        }
                        SharedPreferences.Editor editor = ConfigPrefs.prefs.edit();
                        editor.putBoolean("jalteren_spots_collect_enabled", ConfigPrefs.jalterenSpotsCollectEnabled);
                        // The permission-required flag is written again with its current value,
                        // alongside the toggled one.
                        editor.putBoolean("melnerio_spot_collecting_required_permission",
                                ConfigPrefs.collectPermissionRequired);
                        // commit writes synchronously on the UI thread before the listener
                        // returns.
                        editor.commit();
                    }

                });
    }

    @Override
    public void unbind() {
        SampleSlide target = this.target;
        // A second unbind finds target already null and throws, so each binding is released once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.preferencesBlock = null;
        target.preferencesSpotCollectSwitch = null;

        ((CompoundButton) switchView)
                .setOnCheckedChangeListener(null);
        switchView = null;
    }
}
