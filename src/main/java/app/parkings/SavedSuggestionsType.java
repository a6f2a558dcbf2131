package app.parkings;

import com.melnerio.consumer.MapSearchProvider;

import com.google.gson.reflect.TypeToken;

import java.util.HashSet;

/**
 * Named subclass carrying the HashSet of suggestions as its type argument. SearchSuggestionStore
 * reads its type.
 */
public final class SavedSuggestionsType extends TypeToken<HashSet<MapSearchProvider.Suggestion>> {
}
