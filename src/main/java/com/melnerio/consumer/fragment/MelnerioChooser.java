package com.melnerio.consumer.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnerio.abm.R;

import java.util.List;

/**
 * The screens' own app chooser: a panel with a grid of the apps that can take an intent. A tap
 * starts the chosen app and closes the panel.
 */
public class MelnerioChooser extends Fragment {

    public View intentChooserView;
    public GridView items;
    public boolean visible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        intentChooserView = inflater.inflate(R.layout.intent_chooser, container, false);
        items = intentChooserView.findViewById(R.id.intent_chooser_items);
        intentChooserView.setVisibility(View.GONE);
        return intentChooserView;
    }

    /**
     * Starts the only app that takes the intent at once; with several it shows the chooser.
     */
    public void launch(Intent intent) {
        List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        if (apps.size() == 1) {
            startApp(intent, apps.get(0));
        } else {
            showChooser(intent);
        }
    }

    public void showChooser(final Intent intent) {
        final PackageManager packageManager = getActivity().getPackageManager();
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        items.setAdapter(new ArrayAdapter<ResolveInfo>(getActivity(), R.layout.intent_chooser_item, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
                ResolveInfo app = getItem(position);
                item.setText(app.loadLabel(packageManager));
                item.setCompoundDrawablesWithIntrinsicBounds(null, app.loadIcon(packageManager), null, null);
                return item;
            }
        });
        items.setOnItemClickListener((parent, view, position, id) -> startApp(intent, apps.get(position)));
        intentChooserView.setVisibility(View.VISIBLE);
        visible = true;
    }

    public void hideChooser() {
        intentChooserView.setVisibility(View.GONE);
        visible = false;
    }

    private void startApp(Intent intent, ResolveInfo app) {
        Intent chosen = new Intent(intent);
        chosen.setClassName(app.activityInfo.packageName, app.activityInfo.name);
        startActivity(chosen);
        hideChooser();
    }
}
