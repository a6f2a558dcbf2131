/*
 * Wraps a set of updated route results together with an anchor route, and presents every result
 * route as a HistoricalRoute spliced onto that anchor. getRoutes builds those spliced routes
 * lazily on first use and caches them in routes. Status id and text are taken from the wrapped
 * results.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.ModelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Historical routes.
 */
public class HistoricalRouteResults extends UpdatedRouteResults
{

    /**
     * Source results; getRoutes and both status getters dereference it, so it must be non-null.
     */
    public final UpdatedRouteResults routeResults;
    /**
     * When null, getRoutes passes the wrapped routes through without splicing or caching.
     */
    public final Route anchorRoute;

    /**
     * The static creator responsible for making a Parcelable from this class.
     */
    public static final Parcelable.Creator< HistoricalRouteResults > CREATOR = new Parcelable.Creator< HistoricalRouteResults >()
    {
        public HistoricalRouteResults createFromParcel( Parcel in )
        {
            return new HistoricalRouteResults( in );
        }

        public HistoricalRouteResults[] newArray( int size )
        {
            return new HistoricalRouteResults[ size ];
        }
    };
    /**
     * Cache filled by getRoutes. It is parcelled, so a restored object returns it without splicing
     * again.
     */
    public List< Route > routes;

    /**
     * Instantiates a new Historical routes.
     *
     * @param parcel the parcel
     */
    public HistoricalRouteResults( final Parcel parcel )
    {
        // Reads the inherited state, then the three fields in the order writeToParcel writes them.
        super( parcel );
        routeResults = ModelUtils.readParcelable( parcel, UpdatedRouteResults.class.getClassLoader() );
        anchorRoute = ModelUtils.readParcelable( parcel, Route.class.getClassLoader() );
        routes = ModelUtils.readListIntoArrayList( parcel, Route.class.getClassLoader() );
    }

    @Override
    public boolean equals( final Object o )
    {
        if ( this == o )
        {
            return true;
        }
        // instanceof lets a subclass instance compare equal when all the compared fields match.
        if ( !( o instanceof HistoricalRouteResults ) )
        {
            return false;
        }
        if ( !super.equals( o ) )
        {
            return false;
        }

        HistoricalRouteResults that = ( HistoricalRouteResults ) o;

        if ( routeResults != null ? !routeResults.equals( that.routeResults ) : that.routeResults != null )
        {
            return false;
        }
        if ( anchorRoute != null ? !anchorRoute.equals( that.anchorRoute ) : that.anchorRoute != null )
        {
            return false;
        }
        return !( routes != null ? !routes.equals( that.routes ) : that.routes != null );

    }

    @Override
    public List< Route > getRoutes()
    {
        if ( anchorRoute == null )
        {
            return routeResults.getRoutes();
        }
        else
        {
            // After the first build the cache is returned, so each HistoricalRoute constructor's
            // in-place shift of bucket offsets is not repeated.
            if ( routes != null )
            {
                return routes;
            }
            List< Route > baseRoutes = routeResults.getRoutes();
            List< Route > updatedRoutes = baseRoutes;
            // A null or empty base list is cached as it stands; a null list is rebuilt on the next
            // call.
            if ( updatedRoutes != null
                    && !updatedRoutes.isEmpty() )
            {
                List< Route > historicalRoutes = new ArrayList<>();
                for ( Route route : updatedRoutes )
                {
                    historicalRoutes.add( new HistoricalRoute( route, anchorRoute ) );
                }
                updatedRoutes = historicalRoutes;
            }
            routes = updatedRoutes;

            return routes;
        }
    }

    @Override
    public int getStatusId()
    {
        // Status values always come from the wrapped results, never from this object's own
        // statusId field.
        return routeResults.getStatusId();
    }

    @Override
    public String getStatusText()
    {
        return routeResults.getStatusText();
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + ( routeResults != null ? routeResults.hashCode() : 0 );
        result = 31 * result + ( anchorRoute != null ? anchorRoute.hashCode() : 0 );
        result = 31 * result + ( routes != null ? routes.hashCode() : 0 );
        return result;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags )
    {
        // statusId, statusText and response come first, then the three fields in the order the
        // parcel constructor reads them.
        dest.writeInt( statusId );
        dest.writeString( statusText );
        dest.writeParcelable( response, flags );
        ModelUtils.writeParcelable( dest, flags, routeResults );
        ModelUtils.writeParcelable( dest, flags, anchorRoute );
        ModelUtils.writeList( dest, routes );
    }
}
