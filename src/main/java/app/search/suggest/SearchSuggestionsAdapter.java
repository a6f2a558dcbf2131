/*
 * Drives a search view's suggestion dropdown from cursors returned by a content provider. The
 * filter calls runQueryOnBackgroundThread, which picks one of three provider queries by the typed
 * text; the resulting cursor reaches changeCursor, which caches column indexes, and bindView then
 * reads those indexes to fill each recycled row. Rows choose their icon and header styling from
 * the _ID value, and secondary icons are cached across rows as constant states. The
 * queryInProgress flag, together with a short wait, lets a pending query be abandoned when another
 * run clears the flag.
 */
package app.search.suggest;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.melnerio.abm.R;
import com.melnerio.consumer.ui.MelnerioSearchView;

import common.util.QueryStringHelper;

import app.location.ConnectivityUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchSuggestionsAdapter extends ResourceCursorAdapter implements View.OnClickListener {

  public final Logger logger = LoggerFactory.getLogger(SearchSuggestionsAdapter.class);
  public SearchableInfo searchableInfo;
  /**
   * Controls the edit-query button in bindView: 2 shows it on every row, 1 shows it only when bit
   * 1 of the row's flags is set, and any other value hides it.
   */
  public int actionMode = 1;
  /**
   * Supplied by the caller, so it can be shared with other adapters; being weak-keyed, an entry
   * can be dropped once its key string is no longer referenced elsewhere.
   */
  public WeakHashMap<String, Drawable.ConstantState> drawableCache;
  public Context context;
  public MelnerioSearchView searchView;
  /**
   * Column indexes are -1 until changeCursor finds the column, and bindView treats -1 as "column
   * absent".
   */
  public int idColumn = -1;
  public int text1Column = -1;
  public int text2Column = -1;
  public int text2UrlColumn = -1;
  public int icon2Column = -1;
  public int flagsColumn = -1;
  /**
   * Loaded lazily on the first row that has a URL subtitle, then reused for later rows.
   */
  public ColorStateList linkColorList;
  public boolean adapterClosed = false;

  /**
   * Set at the start of each background query run and cleared when it ends; waitForQueryCancel
   * reads it after its wait.
   */
  public AtomicBoolean queryInProgress = new AtomicBoolean();

  /**
   * ViewHolder class used as the 'tag Object' of the new row view.
   * Stores all the child Views in a row to avoid multiple findViewById() calls
   */
  public static final class ViewHolder {

    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView icon1View;
    public final ImageView icon2View;
    public final ImageView editQueryView;
    public final ColorStateList subtitleTextColors;

    public ViewHolder(View rowView) {
      this.titleView = (TextView) rowView.findViewById(android.R.id.text1);
      this.subtitleView = (TextView) rowView.findViewById(android.R.id.text2);
      this.icon1View = (ImageView) rowView.findViewById(android.R.id.icon1);
      this.icon2View = (ImageView) rowView.findViewById(android.R.id.icon2);
      this.editQueryView = (ImageView) rowView.findViewById(R.id.edit_query);
      // The subtitle's original colors are captured here so that bindView can restore them when a
      // recycled row that was styled as a category header is reused for a normal row.
      this.subtitleTextColors = (subtitleView != null) ? subtitleView.getTextColors() : null;

    }
  }

  public SearchSuggestionsAdapter(final Context context, final MelnerioSearchView searchView, final SearchableInfo searchableInfo, final WeakHashMap<String, Drawable.ConstantState> drawableCache) {

    // Starts without a cursor and with auto-requery enabled; data arrives later through
    // changeCursor.
    super(context, R.layout.search_dropdown_item_icons_2line, null, true);
    this.searchableInfo = searchableInfo;
    this.context = context;
    this.searchView = searchView;
    this.drawableCache = drawableCache;

  }

  @Override
  public View newView(final Context context, Cursor c, final ViewGroup parent) {
    final View view = LayoutInflater.from(context).inflate(R.layout.search_dropdown_item_icons_2line, parent, false);
    // bindView casts the tag back to ViewHolder, so every row view must carry one.
    view.setTag(new ViewHolder(view));
    return view;
  }

  @Override
  public CharSequence convertToString(Cursor cursor) {

    if (cursor == null) {
      return null;
    }
    // Returns the row's SUGGEST_COLUMN_QUERY text, or null when the cursor is null or that value
    // is null.
    String query = ConnectivityUtils.getStringColumn(cursor, cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));
    if (query != null) {
      return query;
    }
    return null;
  }

  public void refreshInProgress(final Cursor c) {

    final Bundle extras = c != null ? c.getExtras() : null;
    if (extras != null && extras.getBoolean("in_progress")) {
    }

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {
      // A cursor that fails while a row is bound would otherwise propagate out of the list;
      // instead, a fresh row is built whose title shows the exception text.
      return super.getView(position, convertView, parent);
    } catch (final RuntimeException e) {
      logger.trace("Search suggestions cursor threw exception.", e);
      // define the new view
      final View v = LayoutInflater.from(context).inflate(R.layout.search_dropdown_item_icons_2line, parent, false);
      v.setTag(new ViewHolder(v));
      // Provide the details of the exception in the text field
      final ViewHolder holder = (ViewHolder) v.getTag();
      holder.titleView.setText(e.toString());
      return v;
    }
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    // The current cursor is passed to refreshInProgress after both change and invalidation
    // notifications.
    refreshInProgress(mCursor);
  }

  @Override
  public void notifyDataSetInvalidated() {
    super.notifyDataSetInvalidated();
    refreshInProgress(mCursor);
  }

  @Override
  public void onClick(View v) {
    final Object tag = v.getTag();
    // Only the edit-query button's tag, set in bindView to the row title, is a CharSequence; the
    // button copies that title into the search field.
    if (tag instanceof CharSequence) {
      searchView.setQueryFromSuggestion((CharSequence) tag);
    }
  }

  @Override
  public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
    logger.trace("runQueryOnBackgroundThread(" + String.valueOf(constraint) + ")");


    final String query = (constraint == null) ? "" : constraint.toString();

    // Returns no cursor unless the search view and its window are visible and the text field has
    // focus.
    if ((searchView.getVisibility() != View.VISIBLE) || (searchView.getWindowVisibility() != View.VISIBLE)
       || !searchView.getMQueryTextView().isFocused()) {
      return null;
    }

    try {
      // Set before the wait so that another run can clear it; if that happens during this run's
      // wait, this query is dropped.
      queryInProgress.set(true);

      // Non-empty queries first wait up to 500 ms and then give up if the flag was cleared
      // meanwhile; an empty query runs at once.
      if (!query.isEmpty() && !waitForQueryCancel()) {
        return null;
      }
      logger.trace("Processing the query...");

      final Cursor cursor;

      // Two reserved query strings select special provider paths: "search:saved" lists saved
      // places with no limit, and "search:savedAndPopular" asks for at most 5 popular nearby
      // places. Any other text becomes a suggestion query capped at 50 rows.
      if (query.equals("search:saved")) {
        cursor = querySavedPlaces();
      } else if (query.equals("search:savedAndPopular")) {
        cursor = queryPopularPlaces(5);
      } else {
        cursor = querySuggestions(query, 50);
      }

      queryInProgress.set(false);

      if (cursor != null) {
        return cursor;
      }
    } catch (RuntimeException e) {
      logger.trace("Search suggestions query threw an exception.", e);
    } finally {
      // Clears the flag on every exit path, including exceptions and the early return after the
      // wait.
      queryInProgress.set(false);
    }
    // If cursor is null or an exception was thrown, there are no suggestions
    return null;
  }

  public Cursor querySavedPlaces() {
    // if no suggestion authority was given, or SearchableInfo is
    // null, just return null.
    if (searchableInfo == null) {
      // Without a SearchableInfo or a suggest authority there is no provider to ask, so no cursor
      // is produced.
      return null;
    }
    String authority = searchableInfo.getSuggestAuthority();
    if (authority == null) {
      return null;
    }
    // Default to "content://authority/"
    Uri.Builder uriBuilder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).query("").fragment("");
    // if content path provided, insert it now
    final String contentPath = searchableInfo.getSuggestPath();
    if (contentPath != null) {
      uriBuilder.appendEncodedPath(contentPath);
    }
    // append the saved places query path
    uriBuilder.appendPath("SAVED_PLACES_SEARCH");
    // get the selection for the query
    final String selArg = searchableInfo.getSuggestSelection();
    // Get the URI for the suggestions, build the final URI
    final Uri mUri = uriBuilder.build();
    // finally, make the query
    return mContext.getContentResolver().query(mUri, null, selArg, null, null);
  }

  /**
   * Waits briefly before running a query.
   *
   * @return false if the in-progress flag was cleared while waiting
   */
  public final boolean waitForQueryCancel() {
    try {
      synchronized (this) {
        // Waits on this adapter's monitor, so a notify on the adapter ends the wait early;
        // otherwise it lasts 500 ms.
        this.wait(500);
      }
      // A cleared flag means another run has reset it while this one waited, so the caller
      // abandons this query.
      if (!queryInProgress.get()) {
        queryInProgress.set(false);
        logger.trace("Last query cancelled");
        return false;
      }
    } catch (InterruptedException ex) {
      // An interrupt ends the wait early and is treated like a normal timeout, so the query still
      // runs.
      ex.printStackTrace();
    }
    return true;
  }

  public Cursor queryPopularPlaces(int limit) {
    // if no suggestion authority was given, or SearchableInfo is
    // null, just return null.
    if (searchableInfo == null) {
      return null;
    }
    String authority = searchableInfo.getSuggestAuthority();
    if (authority == null) {
      return null;
    }
    // Default to "content://authority/"
    Uri.Builder uriBuilder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).query("").fragment("");
    // if content path provided, insert it now
    final String contentPath = searchableInfo.getSuggestPath();
    if (contentPath != null) {
      uriBuilder.appendEncodedPath(contentPath);
    }
    // append the popular nearby places query path
    uriBuilder.appendPath("POPULAR_PLACES_NEARBY_SEARCH");
    // get the selection for the query
    final String selArg = searchableInfo.getSuggestSelection();
    // A limit of 0 or less adds no limit parameter, so the provider decides how many rows to
    // return.
    if (limit > 0) {
      uriBuilder.appendQueryParameter("limit", String.valueOf(limit));
    }

    // Get the URI for the suggestions, build the final URI
    final Uri mUri = uriBuilder.build();
    // finally, make the query
    return mContext.getContentResolver().query(mUri, null, selArg, null, null);
  }

  public Cursor querySuggestions(String query, int limit) {
    // if no suggestion authority was given, SearchableInfo is
    // null or the query is too short, just return null.
    if (searchableInfo == null || query.length() < 3) {
      return null;
    }

    String authority = searchableInfo.getSuggestAuthority();
    if (authority == null) {
      return null;
    }
    // Default to "content://authority/"
    Uri.Builder uriBuilder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).query("").fragment("");
    // if content path provided, insert it now
    final String contentPath = searchableInfo.getSuggestPath();
    if (contentPath != null) {
      uriBuilder.appendEncodedPath(contentPath);
    }
    // append standard suggestion query path
    uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
    // get the selection for the query
    final String selArg = searchableInfo.getSuggestSelection();
    // get the query arguments as an array, depending on whether or not we've
    // been given an explicit selection statement.
    final String[] selArgs = (selArg == null) ? null : new String[]{query};
    if (selArg == null) {
      uriBuilder.appendPath(query);
    }
    if (limit > 0) {
      uriBuilder.appendQueryParameter("limit", String.valueOf(limit));
    }
    // Get the URI for the suggestions, build the final URI
    final Uri mUri = uriBuilder.build();
    // finally, make the query
    return mContext.getContentResolver().query(mUri, null, selArg, selArgs, null);
  }

  /* Swaps in the new cursor and caches its column indexes.
   */
  @Override
  public void changeCursor(Cursor c) {
    // Once the adapter is marked closed, an incoming cursor is closed and discarded rather than
    // shown.
    if (adapterClosed) {
      logger.trace("Tried to change cursor after adapter was closed.");
      if (c != null) {
        c.close();
      }
      return;
    }
    try {
      Cursor old = swapCursor(c);
      // The adapter owns its cursors, so the replaced one is closed here.
      if (old != null) {
        old.close();
      }
      if (c != null) {
        // Indexes are looked up once per cursor so that bindView can read columns by position for
        // every row; a missing column yields -1.
        idColumn = c.getColumnIndex(BaseColumns._ID);
        text1Column = c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        text2Column = c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2);
        text2UrlColumn = c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2_URL);
        c.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1);
        icon2Column = c.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_2);
        flagsColumn = c.getColumnIndex(SearchManager.SUGGEST_COLUMN_FLAGS);
      }
    } catch (final Exception e) {
      // A failure while swapping or caching is only logged; the indexes from before the failure
      // stay in place.
      logger.trace("error changing cursor and caching columns", e);
    }
  }

  @Override
  public void bindView(final View view, final Context context, final Cursor cursor) {

    final ViewHolder holder = (ViewHolder) view.getTag();

    // Rows without a flags column count as having flags 0, which hides the edit-query button in
    // mode 1.
    final int flags = (flagsColumn != -1) ? cursor.getInt(flagsColumn) : 0;
    if (holder.titleView != null) {
      final String text1 = ConnectivityUtils.getStringColumn(cursor, text1Column);
      holder.titleView.setText(text1);
      if (TextUtils.isEmpty(text1)) {
        holder.titleView.setVisibility(View.GONE);
      } else {
        holder.titleView.setVisibility(View.VISIBLE);
      }

    }
    if (holder.subtitleView != null) {
      CharSequence text2 = null;
      final String text2Url = ConnectivityUtils.getStringColumn(cursor, text2UrlColumn);
      // A URL subtitle takes precedence over plain subtitle text and is drawn in the link color
      // across its full length.
      if (text2Url != null) {
        if (linkColorList == null) {
          linkColorList = mContext.getResources().getColorStateList(R.color.link_blue);
        }
        final SpannableString str = new SpannableString(text2Url);
        str.setSpan(new TextAppearanceSpan(null, 0, 0, linkColorList, null), 0, text2Url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text2 = str;
      } else {
        text2 = ConnectivityUtils.getStringColumn(cursor, text2Column);
      }

      // When there is no subtitle, the title may use two lines; when a subtitle is present, the
      // title is limited to one.
      if (TextUtils.isEmpty(text2)) {
        if (holder.titleView != null) {
          holder.titleView.setSingleLine(false);
          holder.titleView.setMaxLines(2);
        }
      } else {
        if (holder.titleView != null) {
          holder.titleView.setSingleLine(true);
          holder.titleView.setMaxLines(1);
        }
      }
      holder.subtitleView.setText(text2);
      if (TextUtils.isEmpty(text2)) {
        holder.subtitleView.setVisibility(View.GONE);
      } else {
        holder.subtitleView.setVisibility(View.VISIBLE);
      }
    }
    // The _ID value selects the row's icon: -3 gets the near-me icon, 0 to 999 the tilt-shift
    // icon, and 1000 or more the update icon. -1, -2 and any other negative value get no icon and
    // are styled as category headers.
    final int rowType = cursor.getInt(idColumn);
    int mDefaultIcon = 0;
    if (rowType == -3) {
      mDefaultIcon = R.drawable.ic_near_me_white_24dp;
    } else if (rowType == -1 || rowType == -2) {
      mDefaultIcon = 0;
    } else if ((rowType >= 0) && (rowType < 1000)) {
      mDefaultIcon = R.drawable.ic_filter_tilt_shift_white_24dp;
    } else if (rowType >= 1000) {
      mDefaultIcon = R.drawable.ic_update_white_24dp;
    }

    if (mDefaultIcon != 0) {
      final Drawable icon = context.getResources().getDrawable(mDefaultIcon);
      // The icon is tinted with the app's primary color, painted over the icon's own pixels.
      icon.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.app_primary), PorterDuff.Mode.SRC_ATOP));
      holder.icon1View.setImageDrawable(icon);
      holder.icon1View.setVisibility(View.VISIBLE); // might have been turned off by convertview
      // Undoes the header styling that a recycled view may still carry from an earlier row.
      if (holder.subtitleView != null && holder.subtitleTextColors != null) {
        holder.subtitleView.setAllCaps(false);
        holder.subtitleView.setTextColor(holder.subtitleTextColors);
      }
      icon.setVisible(false, false);
      icon.setVisible(true, false);
    } else {
      holder.icon1View.setVisibility(View.GONE);

      // Header rows show their subtitle in capitals and in the category title color.
      holder.subtitleView.setAllCaps(true);
      holder.subtitleView.setTextColor(context.getResources().getColor(R.color.search_category_title));
    }

    if (holder.icon2View != null) {
      Drawable drawable = null;
      if (icon2Column != -1) {
        final String icon2 = cursor.getString(icon2Column);
        // An empty value or "0" means no secondary icon, so the view is hidden.
        if ((icon2 != null) && (icon2.length() != 0) && !"0".equals(icon2)) {
          try {
            final int icon2Int = Integer.parseInt(icon2);
            final String resourcePackage = this.context.getPackageName();
            final String resourceId = String.valueOf(icon2Int);
            final String path = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resourcePackage + "/" + resourceId;
            final Drawable.ConstantState cachedIcon = this.drawableCache.get(path);
            if (cachedIcon != null) {
              // The cache holds constant states, so each row gets its own drawable instance from
              // newDrawable rather than a shared one.
              drawable = cachedIcon.newDrawable();
            }
            if (drawable == null) {
              drawable = this.context.getResources().getDrawable(icon2Int);
              if (drawable != null) {
                this.drawableCache.put(path, drawable.getConstantState());
              }
            }
          } catch (final NumberFormatException nfe) {
            Drawable.ConstantState cachedIcon;
            // A non-numeric value is treated as a URI string and used unchanged as the cache key;
            // it is loaded through getDrawable only on a cache miss.
            cachedIcon = this.drawableCache.get(icon2);
            if (cachedIcon != null) {
              drawable = cachedIcon.newDrawable();
            }

            if (drawable == null) {
              final Uri icon2Uri = Uri.parse(icon2);
              drawable = getDrawable(icon2Uri);

              if (drawable != null) {
                this.drawableCache.put(icon2, drawable.getConstantState());
              }
            }
          } catch (final Resources.NotFoundException nfe) {
            // For some reason we couldn't find the resource.
            logger.trace("Icon resource not found: " + icon2);
          }
        }
      }
      holder.icon2View.setImageDrawable(drawable);
      if (drawable == null) {
        holder.icon2View.setVisibility(View.GONE);
      } else {
        holder.icon2View.setVisibility(View.VISIBLE);
        drawable.setVisible(false, false);
        drawable.setVisible(true, false);
      }
    }

    // the edit-query button is shown always in mode 2, or in mode 1 when the row's flags ask for it
    if (actionMode != 2 && (actionMode != 1 || (flags & 1) == 0)) {
      holder.editQueryView.setVisibility(View.GONE);
    } else {
      holder.editQueryView.setVisibility(View.VISIBLE);
      // The current title text is stored on the button so that onClick can copy it into the query.
      holder.editQueryView.setTag(holder.titleView.getText());
      holder.editQueryView.setOnClickListener(this);
    }

  }

  /**
   * Gets a drawable given a value provided in a cursor that is interpreted
   * as a URI.
   *
   * @param uri the icon URI
   * @return a drawable, or null if it cannot be loaded.
   */
  private Drawable getDrawable(Uri uri) {
    try {
      String scheme = uri.getScheme();
      // android.resource URIs are resolved through the named package's resources; any other URI is
      // opened as a stream through the content resolver and decoded.
      if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
        try {
          return openDrawableFromUri(uri);
        } catch (Resources.NotFoundException ex) {
          throw new FileNotFoundException("Resource does not exist: " + uri);
        }
      } else {
        // Standard resource lookup
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
          throw new FileNotFoundException("Failed to open " + uri);
        }
        try {
          // The stream is closed in the finally block whether or not decoding succeeds; a failure
          // to close is only logged.
          return Drawable.createFromStream(stream, null);
        } finally {
          try {
            stream.close();
          } catch (IOException ex) {
            logger.trace("Error closing icon stream for " + uri, ex);
          }
        }
      }
    } catch (FileNotFoundException fnfe) {
      // Every failure reported as FileNotFoundException ends here and leaves the row without an
      // icon.
      logger.trace("Icon not found: " + uri + ", " + fnfe.getMessage());
      return null;
    }
  }

  /**
   * Opens a Drawable from an "android.resource"-scheme URI, using the
   * resources of the package named by the URI's authority.
   *
   * @param uri an android.resource-scheme URI.
   * @return Drawable the drawable resource
   * @throws FileNotFoundException if the URI can't be used to open a drawable
   */
  public Drawable openDrawableFromUri(Uri uri) throws FileNotFoundException {
    // The authority names the package whose resources hold the drawable.
    String authority = uri.getAuthority();
    if (TextUtils.isEmpty(authority)) {
      throw new FileNotFoundException(QueryStringHelper.concat("No authority: ", uri));
    }
    Resources r;
    try {
      r = mContext.getPackageManager().getResourcesForApplication(authority);
    } catch (PackageManager.NameNotFoundException ex) {
      throw new FileNotFoundException(QueryStringHelper.concat("No package found for authority: ", uri));
    }
    List<String> path = uri.getPathSegments();
    if (path == null) {
      throw new FileNotFoundException(QueryStringHelper.concat("No path: ", uri));
    }
    int len = path.size();
    int id;
    if (len == 1) {
      try {
        id = Integer.parseInt(path.get(0));
      } catch (NumberFormatException ex) {
        throw new FileNotFoundException(QueryStringHelper.concat("Single path segment is not a resource " +
                                                                     "ID: ", uri));
      }
    } else if (len == 2) {
      id = r.getIdentifier(path.get(1), path.get(0), authority);
    } else {
      throw new FileNotFoundException(QueryStringHelper.concat("More than two path segments: ", uri));
    }
    // getIdentifier returns 0 when no resource matches, and that case is reported as not found.
    if (id == 0) {
      throw new FileNotFoundException(QueryStringHelper.concat("No resource found for: ", uri));
    }
    return r.getDrawable(id);
  }

  @Override
  public boolean hasStableIds() {
    // Row IDs carry row-type codes rather than unique identities, so they are not reported as
    // stable.
    return false;
  }
}
