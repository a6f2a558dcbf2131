package com.melnerio.consumer.tools;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;

/**
 * The host's part of the search service: on a phone the system reads a searchable activity's
 * "android.app.searchable" configuration; Robolectric's host answers none.
 */
@Implements(SearchManager.class)
public class SearchHost {

    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName activity) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo info = app.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA);
        if (info.metaData == null || info.metaData.getInt("android.app.searchable") == 0) return null;
        XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt("android.app.searchable"));
        while (xml.next() != XmlPullParser.START_TAG) {
            // to the <searchable> element
        }
        Constructor<SearchableInfo> read = SearchableInfo.class.getDeclaredConstructor(Context.class, AttributeSet.class, ComponentName.class);
        read.setAccessible(true);
        return read.newInstance(app, Xml.asAttributeSet(xml), activity);
    }
}
