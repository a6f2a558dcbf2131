package com.melnerio.consumer.ui;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.melnerio.abm.R;

import app.location.ConnectivityUtils;
import app.search.suggest.SearchSuggestionsAdapter;

import java.util.WeakHashMap;

/**
 * The map's search bar: a title that opens a query field when tapped. Typed text is matched by
 * the app's search suggestions provider and the suggestions are listed in a list view of the
 * screen; a picked suggestion or a submitted query is sent to the searchable activity as an
 * intent.
 */
public class MelnerioSearchView extends LinearLayout {

    public interface OnCloseListener {
        boolean onClose();
    }

    public View mSearchLayout;
    public TextView mFrontTitle;
    public View mSubmitButton;
    public View mSearchPlate;
    public View mSubmitArea;
    public ImageView mCloseButton;
    public View mSearchEditFrame;
    public View mVoiceButton;
    public SearchAutoComplete mQueryTextView;

    public SearchableInfo searchable;
    public SearchSuggestionsAdapter suggestionsAdapter;
    public ListView listView;
    public OnCloseListener onCloseListener;
    public OnFocusChangeListener onQueryTextFocusChangeListener;
    public final WeakHashMap<String, Drawable.ConstantState> outsideDrawablesCache = new WeakHashMap<>();

    public MelnerioSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
        new MelnerioSearchView_ViewBinding(this, this);
        mFrontTitle.setOnClickListener(v -> setIconified(false));
        mCloseButton.setOnClickListener(v -> {
            if (onCloseListener == null || !onCloseListener.onClose()) {
                setIconified(true);
            }
        });
        mSubmitButton.setOnClickListener(v -> submitQuery());
        mQueryTextView.setOnEditorActionListener((v, actionId, event) -> {
            submitQuery();
            return true;
        });
        mQueryTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (onQueryTextFocusChangeListener != null) {
                onQueryTextFocusChangeListener.onFocusChange(this, hasFocus);
            }
        });
        mQueryTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // an empty field lists the saved searches and the popular places nearby
                if (suggestionsAdapter != null) {
                    suggestionsAdapter.getFilter().filter(s.length() == 0 ? "search:savedAndPopular" : s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setIconified(true);
    }

    public void setIconified(boolean iconified) {
        mFrontTitle.setVisibility(iconified ? VISIBLE : GONE);
        mSearchEditFrame.setVisibility(iconified ? GONE : VISIBLE);
        if (listView != null) {
            listView.setVisibility(iconified ? GONE : VISIBLE);
        }
        if (!iconified) {
            mQueryTextView.requestFocus();
        }
    }

    public void setTitleText(String title) {
        mFrontTitle.setText(title);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        listView.setOnItemClickListener((parent, view, position, id) -> launchSuggestion(position));
        listView.setAdapter(suggestionsAdapter);
    }

    public void setSearchableInfo(SearchableInfo searchable) {
        this.searchable = searchable;
        if (searchable != null) {
            suggestionsAdapter = new SearchSuggestionsAdapter(getContext(), this, searchable, outsideDrawablesCache);
            if (listView != null) {
                listView.setAdapter(suggestionsAdapter);
            }
        }
    }

    public SearchableInfo getSearchableInfo() {
        return searchable;
    }

    public SearchSuggestionsAdapter getSuggestionsAdapter() {
        return suggestionsAdapter;
    }

    public SearchAutoComplete getMQueryTextView() {
        return mQueryTextView;
    }

    public void setQuery(CharSequence query, boolean submit) {
        mQueryTextView.setText(query);
        mQueryTextView.setSelection(query.length());
        if (submit) {
            submitQuery();
        }
    }

    public void setQueryFromSuggestion(CharSequence query) {
        setQuery(query, false);
    }

    /**
     * Empties the query and folds the field back into the title.
     */
    public void reset() {
        mQueryTextView.setText("");
        mQueryTextView.clearFocus();
        setIconified(true);
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setOnQueryTextFocusChangeListener(OnFocusChangeListener listener) {
        this.onQueryTextFocusChangeListener = listener;
    }

    public void submitQuery() {
        if (searchable == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setComponent(searchable.getSearchActivity());
        intent.putExtra(SearchManager.QUERY, mQueryTextView.getText().toString());
        getContext().startActivity(intent);
    }

    /**
     * Sends the picked row as the intent its columns describe, as the platform's search view does.
     */
    public void launchSuggestion(int position) {
        Cursor cursor = (Cursor) suggestionsAdapter.getItem(position);
        String action = ConnectivityUtils.getStringColumn(cursor, cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION));
        if (action == null) {
            action = searchable.getSuggestIntentAction() != null ? searchable.getSuggestIntentAction() : Intent.ACTION_SEARCH;
        }
        Intent intent = new Intent(action);
        intent.setComponent(searchable.getSearchActivity());
        String data = ConnectivityUtils.getStringColumn(cursor, cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
        if (data == null) {
            data = searchable.getSuggestIntentData();
        }
        if (data != null) {
            String id = ConnectivityUtils.getStringColumn(cursor, cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
            intent.setData(Uri.parse(id == null ? data : data + "/" + Uri.encode(id)));
        }
        intent.putExtra(SearchManager.QUERY,
                ConnectivityUtils.getStringColumn(cursor, cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        // the row's id, which the provider's search intent handling reads back
        intent.putExtra(SearchManager.EXTRA_DATA_KEY,
                ConnectivityUtils.getStringColumn(cursor, cursor.getColumnIndex(BaseColumns._ID)));
        getContext().startActivity(intent);
        setIconified(true);
    }

    /**
     * The query field.
     */
    public static class SearchAutoComplete extends AppCompatAutoCompleteTextView {
        public SearchAutoComplete(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
