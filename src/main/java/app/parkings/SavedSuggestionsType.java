package app.parkings;

import com.melnerio.consumer.MapSearchProvider;

import g.i.d.d0.a;

import java.util.HashSet;

/**
 * Named subclass carrying the HashSet of suggestions as its type argument. SearchSuggestionStore
 * reads its b field.
 */
public final class SavedSuggestionsType extends a<HashSet<MapSearchProvider.Suggestion>> {
}
