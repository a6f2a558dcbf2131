/*
 * Presents one map entry as an HTTP client Header, with the entry's key as the name and its value
 * as the value. The fragment argument is not stored.
 */
package app.ui.fragments;

import com.melnerio.consumer.fragment.UpdateSpaceFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HeaderElement;
import cz.msebera.android.httpclient.ParseException;

import java.util.Map;

public class HeaderEntryAdapter implements Header {
    public final Map.Entry entry;

    public HeaderEntryAdapter(UpdateSpaceFragment fragment, Map.Entry entry) {
        this.entry = entry;
    }

    @Override
    public String getName() {
        // The casts throw ClassCastException if the entry's key or value is not a String.
        return (String) entry.getKey();
    }

    @Override
    public String getValue() {
        return (String) entry.getValue();
    }

    @Override
    public HeaderElement[] getElements() throws ParseException {
        // Always an empty array: the value is never split into header elements.
        return new HeaderElement[0];
    }
}
