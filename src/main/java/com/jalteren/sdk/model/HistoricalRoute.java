/*
 * Splices the already-travelled start of an anchor route onto the front of an updated route, so
 * one object covers the trip so far plus the new route ahead. The constructor does the whole
 * splice once, for the point list, the speed buckets and the bounding box. The point list is cut
 * where the anchor passes nearest to the updated route's first point. The bucket list is cut where
 * an anchor bucket reaches the updated route's second point, and the cut bucket becomes a
 * LastHistoricalBucket. If the anchor is itself a HistoricalRoute, its stored split indexes let
 * both searches skip the part it already spliced. The getters for points, buckets and bounding box
 * fall back to the updated route when no splice was stored, and the other Route methods delegate
 * to it.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.ModelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A route that puts the already travelled part of an anchor route in front of an updated route.
 */
public class HistoricalRoute extends Route
{

    static final Logger LOGGER = LoggerFactory.getLogger( HistoricalRoute.class );
    /**
     * The route being extended. The constructor casts it to UpdatedRoute, and equals, hashCode and
     * every delegating method dereference it, so it must be non-null.
     */
    public UpdatedRoute updatedRoute;
    /**
     * Anchor points before splitIndex, followed by every updated point. It stays null when no
     * splice was made, and getPoints then returns the updated route's points.
     */
    public List< GeoPoint > points;
    /**
     * Number of anchor points kept at the front of points. A HistoricalRoute built later on top of
     * this one starts its nearest-point scan here.
     */
    public int splitIndex;
    public List< Bucket > speedBuckets;
    /**
     * Index just past the last anchor-derived bucket in speedBuckets. A later splice on top of
     * this route copies the buckets below it and resumes its bucket walk there.
     */
    public int splitBucketIndex;
    /**
     * Box spanning both routes' boxes; it is null unless both routes had a box.
     */
    public BoundingBox boundingBox;

    /** The static creator responsible for making a Parcelable from this class. */
    public static final Parcelable.Creator< HistoricalRoute > CREATOR = new Parcelable.Creator< HistoricalRoute >()
    {
        public HistoricalRoute createFromParcel( Parcel in )
        {
            return new HistoricalRoute( in );
        }

        public HistoricalRoute[] newArray( int size )
        {
            return new HistoricalRoute[ size ];
        }
    };

    public HistoricalRoute()
    {
    }

    /**
     * Instantiates a new historical route from an updated route and the route it continues.
     */
    public HistoricalRoute( Route updatedRoute, Route anchorRoute )
    {
        // The cast throws ClassCastException when the first argument is not an UpdatedRoute.
        this.updatedRoute = ( UpdatedRoute ) updatedRoute;
        splitIndex = 0;
        splitBucketIndex = 0;
        // With no anchor, points, speedBuckets and boundingBox all stay null, so every getter
        // falls back to the updated route.
        if ( anchorRoute == null )
        {
            return;
        }
        List< GeoPoint > points1 = anchorRoute.getPoints();
        // Both routes need at least two points to splice the point lists; otherwise points stays
        // null.
        if ( points1 != null && points1.size() >= 2 )
        {
            List< GeoPoint > points2 = this.updatedRoute.getPoints();
            if ( points2 != null && points2.size() >= 2 )
            {
                // scan through historical route until it comes closest to first point of updated route
                GeoPoint split = points2.get( 0 );
                int size1 = points1.size();
                int size2 = points2.size();
                int startIndex = 0;
                // Resuming at the anchor's own split index keeps the scan off the stretch that the
                // anchor already replaced.
                if ( anchorRoute instanceof HistoricalRoute )
                {
                    HistoricalRoute anch = ( HistoricalRoute ) anchorRoute;
                    startIndex = anch.splitIndex;
                }
                int splitIndex = startIndex;
                double nearestApproach = Double.MAX_VALUE;
                boolean foundExact = false;
                // Only a strictly smaller distance moves splitIndex, so ties keep the earlier
                // point. A zero distance stops the scan and records the index just before the
                // matching point.
                for ( int i = startIndex; i < size1; i++ )
                {
                    GeoPoint point1 = points1.get( i );
                    double d = ModelUtils.distanceKM( split, point1 );
                    if ( d < nearestApproach )
                    {
                        if ( d == 0.0 )
                        {
                            splitIndex = i - 1;
                            foundExact = true;
                            break;
                        }
                        nearestApproach = d;
                        splitIndex = i;
                    }
                }
                if ( foundExact || splitIndex >= startIndex )
                {
                    // Example with startIndex 0: if updated point 0 equals anchor point 3 exactly,
                    // splitIndex is 2 and anchor points 0 to 2 are kept, because the match itself
                    // comes from the updated route. If point 3 is only the nearest, splitIndex is
                    // 3 and anchor points 0 to 3 are kept.
                    if ( splitIndex == startIndex )
                    {
                        // The nearest point is the first one scanned, so that point is kept.
                        this.splitIndex = splitIndex + 1;
                    }
                    else if ( foundExact )
                    {
                        // An exact match keeps every anchor point before the match; the matching
                        // point is supplied by the updated route.
                        this.splitIndex = splitIndex + 1;
                    }
                    else if ( ( ModelUtils.distanceKM( points1.get( splitIndex - 1 ), split ) > ModelUtils.distanceKM(
                            points1.get( splitIndex ),
                            split ) ) )
                    {
                        // The point before the nearest one is farther away, so the nearest anchor
                        // point stays in front of the updated points.
                        this.splitIndex = splitIndex + 1;
                    }
                    else
                    {
                        this.splitIndex = splitIndex;
                    }
                    // splice
                    points = new ArrayList<>( this.splitIndex + size2 );
                    // Copies anchor points 0 to this.splitIndex - 1 into the new list.
                    points.addAll( points1.subList( 0, this.splitIndex ) );
                    points.addAll( points2 );
                }
            }
        }
        // update buckets to be sequential
        List< Bucket > sourceAnchorBuckets = anchorRoute.getSpeedBuckets();
        // The argument and this.updatedRoute are the same object here.
        List< Bucket > sourceUpdatedBuckets = updatedRoute.getSpeedBuckets();
        // Buckets are spliced only when both routes have buckets; otherwise speedBuckets stays
        // null.
        if ( sourceAnchorBuckets != null && !sourceAnchorBuckets.isEmpty() && sourceUpdatedBuckets != null && !
                sourceUpdatedBuckets.isEmpty() )
        {
            int searchStartIndex = 0;
            double currentHist = 0.0;
            // pick the points to bracket the updated route
            List< GeoPoint > updatedPoints = sourceUpdatedBuckets.get( 0 ).getSpeedBucketPoints();
            if ( updatedPoints != null && updatedPoints.size() >= 2 )
            {
                GeoPoint updatedSplitPoint = updatedPoints.get( 0 );
                GeoPoint firstUpdatedPoint = updatedPoints.get( 1 );
                speedBuckets = new ArrayList<>( sourceUpdatedBuckets.size() );
                // walk until we can splice it

                int sourceBucketCount = sourceAnchorBuckets.size();
                HistoricalRoute anch = null;
                if ( anchorRoute instanceof HistoricalRoute )
                {
                    anch = ( HistoricalRoute ) anchorRoute;
                }
                if ( anch != null )
                {
                    // Copies the buckets the anchor already took from its own anchor. currentHist
                    // then starts at the last copied bucket's end offset, so the new offsets
                    // continue from there.
                    searchStartIndex = anch.splitBucketIndex;
                    if ( searchStartIndex > 0 )
                    {
                        splitBucketIndex = searchStartIndex;
                        Bucket lastHistoricalBucket = anch.getSpeedBuckets().get( splitBucketIndex - 1 );
                        currentHist = ( double ) lastHistoricalBucket.getEndOffset();
                        speedBuckets.addAll( anch.getSpeedBuckets().subList( 0, splitBucketIndex ) );
                    }
                }
                Bucket searchBucket = null;
                List< GeoPoint > searchBucketPoints = null;
                buckets:
                for ( int i = searchStartIndex; i < sourceBucketCount; i++ )
                {
                    // get(0) below requires every scanned anchor bucket to have at least one
                    // point.
                    searchBucket = sourceAnchorBuckets.get( i );
                    searchBucketPoints = searchBucket.getSpeedBucketPoints();
                    GeoPoint searchLastPoint = searchBucketPoints.get( 0 );
                    // An anchor bucket that starts exactly at the split point contributes nothing,
                    // so the walk stops before adding it. This check applies only to the first
                    // bucket walked.
                    if ( i == searchStartIndex )
                    {
                        if ( searchLastPoint.equals( updatedSplitPoint ) )
                        {
                            // was exact split
                            break buckets;
                        }
                    }
                    // Kilometres from the bucket's first point to searchLastPoint.
                    double currentDist = 0.0;
                    // walk through bucket points
                    for ( int p = 1; p < searchBucketPoints.size(); p++ )
                    {
                        GeoPoint point = searchBucketPoints.get( p );
                        // Meeting the updated route's second point means the split lies on the
                        // segment that ends here, between point p - 1 and point p.
                        if ( point.equals( firstUpdatedPoint ) )
                        {
                            // We've found a value to splice: cut this bucket at the split point
                            splitBucketIndex = i + 1;
                            // Example: start offset 500 m, 0.2 km walked to point p - 1, and 0.05
                            // km from there to the split gives (0.05 + 0.2) * 1000 + 500 = 750 m.
                            currentHist = ( ModelUtils.distanceKM( searchLastPoint, updatedSplitPoint ) + currentDist ) * 1000
                                    + searchBucket.getStartOffset(); // in meters
                            // Keeps the first p points and appends the split point. Its end
                            // offset becomes currentHist.
                            speedBuckets.add( new LastHistoricalBucket( searchBucket, p, updatedSplitPoint,
                                    currentHist ) );
                            break buckets;
                        }

                        currentDist += ModelUtils.distanceKM(
                                searchLastPoint, point );
                        searchLastPoint = point;
                    }

                    // Add in the whole bucket
                    speedBuckets.add( searchBucket );
                }

                // After we have walked the buckets, we will add the distances to all the buckets in
                // question
                if ( currentHist == 0.0 )
                {
                    // not historical -- just give updated
                    speedBuckets = null;
                }
                else
                {
                    // This branch runs only when currentHist is non-zero; at zero (no match, and
                    // nothing inherited) speedBuckets is dropped and getSpeedBuckets returns the
                    // updated route's own buckets. The loop shifts each updated bucket by the
                    // travelled metres, changing those bucket objects in place.
                    for ( Bucket b : sourceUpdatedBuckets )
                    {
                        b.setStartOffset( b.getStartOffset() + currentHist );
                        b.setEndOffset( b.getEndOffset() + currentHist );
                    }
                    // The updated buckets follow the anchor-derived ones, so indices below
                    // splitBucketIndex refer to anchor buckets.
                    speedBuckets.addAll( sourceUpdatedBuckets );
                }
            }
        }

        // construct bounds covering both routes
        BoundingBox anchorBoundingBox = anchorRoute.getBoundingBox();
        BoundingBox points1BB = this.updatedRoute.boundingBox;

        // A combined box is built only when both boxes exist; otherwise getBoundingBox returns the
        // updated route's box.
        if ( anchorBoundingBox != null && points1BB != null )
        {
            List< GeoPoint > corners = Arrays.asList( anchorBoundingBox.getCorner1(), anchorBoundingBox.getCorner2(),
                    points1BB.getCorner1(), points1BB.getCorner2() );
            // Starting from inverted extremes lets the first valid corner replace them. If no
            // corner is valid, the box is left at minimum 90/180 and maximum -90/-180.
            double minLatitude = 90.0;
            double minLongitude = 180.0;
            double maxLatitude = -90.0;
            double maxLongitude = -180.0;
            for ( int i = 0; i < corners.size(); i++ )
            {
                GeoPoint corner = corners.get( i );
                if ( GeoPoint.isValid( corner ) )
                {
                    minLatitude = Math.min( minLatitude, corner.latitude );
                    minLongitude = Math.min( minLongitude, corner.longitude );
                    maxLatitude = Math.max( maxLatitude, corner.latitude );
                    maxLongitude = Math.max( maxLongitude, corner.longitude );
                }
            }
            boundingBox = new BoundingBox( new GeoPoint( minLatitude, minLongitude ),
                    new GeoPoint( maxLatitude, maxLongitude ) );
            boundingBox.toString();
        }
    }

    /**
     * Recreate Parcelable Object.
     *
     * @param in the parcel
     */
    public HistoricalRoute( final Parcel in )
    {
        // Reads the inherited state first, then this class's six fields in the order writeToParcel
        // writes them.
        super( in );
        updatedRoute = ModelUtils.readParcelable( in, Route.class.getClassLoader() );
        points = ModelUtils.readTypedListIntoArrayList( in, GeoPoint.CREATOR );
        splitIndex = in.readInt();
        speedBuckets = ModelUtils.readListIntoArrayList( in, HistoricalRoute.class.getClassLoader() );
        splitBucketIndex = in.readInt();
        boundingBox = ModelUtils.readParcelable( in, BoundingBox.class.getClassLoader() );
    }

    /**
     * Segment ids, waypoints, incidents and refresh all go to the updated route, not to the
     * spliced data.
     */
    @Override
    public List< Long > getSegmentIds()
    {
        return updatedRoute.getSegmentIds();
    }

    @Override
    public void setWaypoints( List< GeoPoint > list )
    {
        updatedRoute.setWaypoints( list );
    }

    @Override
    public void setIncidents( List< ? extends Incident > list )
    {
        // Replaces the contents of the updated route's incident list in place. A null argument
        // makes addAll throw.
        updatedRoute.incidentList.clear();
        updatedRoute.incidentList.addAll( list );
    }

    @Override
    public void refresh()
    {
        updatedRoute.refresh();
    }

    @Override
    public boolean equals( final Object o )
    {
        if ( this == o )
        {
            return true;
        }
        // Equality requires exactly this class and compares the updated route and every spliced
        // field.
        if ( o == null || HistoricalRoute.class != o.getClass() )
        {
            return false;
        }

        HistoricalRoute that = ( HistoricalRoute ) o;

        if ( !updatedRoute.equals( that.updatedRoute ) )
        {
            return false;
        }
        if ( points != null ? !points.equals( that.points ) : that.points != null )
        {
            return false;
        }
        if ( splitIndex != that.splitIndex )
        {
            return false;
        }
        if ( speedBuckets != null ? !speedBuckets.equals( that.speedBuckets ) : that.speedBuckets != null )
        {
            return false;
        }
        if ( splitBucketIndex != that.splitBucketIndex )
        {
            return false;
        }
        return !( boundingBox != null ? !boundingBox.equals( that.boundingBox ) : that.boundingBox != null );
    }

    @Override
    public BoundingBox getBoundingBox()
    {
        // Returns the combined box when one was built, otherwise the updated route's box field.
        if ( boundingBox != null )
        {
            return boundingBox;
        }
        else
        {
            return updatedRoute.boundingBox;
        }
    }

    @Override
    public List< GeoPoint > getPoints()
    {
        // Returns the spliced points when the constructor built them, otherwise the updated
        // route's points.
        if ( points != null )
        {
            return points;
        }
        else
        {
            return updatedRoute.getPoints();
        }
    }

    @Override
    public List< Bucket > getSpeedBuckets()
    {
        // Returns the spliced buckets when present, otherwise the updated route's buckets.
        if ( speedBuckets != null )
        {
            return speedBuckets;
        }
        else
        {
            return updatedRoute.getSpeedBuckets();

        }
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal routes hash alike.
        int result = updatedRoute.hashCode();
        result = 31 * result + ( points != null ? points.hashCode() : 0 );
        result = 31 * result + splitIndex;
        result = 31 * result + ( speedBuckets != null ? speedBuckets.hashCode() : 0 );
        result = 31 * result + splitBucketIndex;
        result = 31 * result + ( boundingBox != null ? boundingBox.hashCode() : 0 );
        return result;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags )
    {
        // Writes the fields in the order the parcel constructor reads them.
        ModelUtils.writeParcelable( dest, flags, updatedRoute );
        ModelUtils.writeTypedList( dest, points );
        dest.writeInt( splitIndex );
        ModelUtils.writeList( dest, speedBuckets );
        dest.writeInt( splitBucketIndex );
        ModelUtils.writeParcelable( dest, flags, boundingBox );
    }

    /**
     * Copy of an anchor bucket cut at the split point. It keeps the original id, start offset and
     * bucket start, holds the first pointLimit points plus the split point, and ends at the given
     * offset in metres.
     */
    public static class LastHistoricalBucket extends Bucket
    {
        /** The static creator responsible for making a Parcelable from this class. */
        public static final Parcelable.Creator< LastHistoricalBucket > CREATOR =
                new Parcelable.Creator< LastHistoricalBucket >()
                {
                    public LastHistoricalBucket createFromParcel( Parcel in )
                    {
                        return new LastHistoricalBucket( in );
                    }

                    public LastHistoricalBucket[] newArray( int size )
                    {
                        return new LastHistoricalBucket[ size ];
                    }
                };
        /**
         * These fields back the overridden getters and setters, so the cut values are what callers
         * see.
         */
        public int speedBucketId;
        public double startOffset;
        public double endOffset;
        public List< GeoPoint > speedBucketPoints;
        public float bucketStart;


        /**
         * pointLimit must lie within the old bucket's point count for subList to succeed. The
         * sublist is copied, so appending the split point leaves the old bucket's list untouched.
         */
        public LastHistoricalBucket( Bucket oldBucket, int pointLimit, GeoPoint splitPoint, double currentHist )
        {
            speedBucketId = oldBucket.getSpeedBucketID();
            startOffset = oldBucket.getStartOffset();
            bucketStart = oldBucket.getBucketStart();
            endOffset = currentHist;

            speedBucketPoints = new ArrayList<>( oldBucket.getSpeedBucketPoints().subList( 0, pointLimit ) );
            speedBucketPoints.add( splitPoint );
        }

        /**
         * Recreate Parcelable Object.
         *
         * @param in the parcel
         */
        public LastHistoricalBucket( final Parcel in )
        {
            // Reads the inherited state first, then the five fields in the order writeToParcel
            // writes them.
            super( in );
            speedBucketId = in.readInt();
            startOffset = in.readDouble();
            endOffset = in.readDouble();
            speedBucketPoints = ModelUtils.readTypedListIntoArrayList( in, GeoPoint.CREATOR );
            bucketStart = in.readFloat();
        }

        @Override
        public float getBucketStart()
        {
            return bucketStart;
        }

        @Override
        public double getEndOffset()
        {
            return endOffset;
        }

        @Override
        public int getSpeedBucketID()
        {
            return speedBucketId;
        }

        @Override
        public List< GeoPoint > getSpeedBucketPoints()
        {
            return speedBucketPoints;
        }

        @Override
        public double getStartOffset()
        {
            return startOffset;
        }

        @Override
        public void setEndOffset( double end )
        {
            endOffset = end;
        }

        @Override
        public void setStartOffset( double start )
        {
            startOffset = start;
        }

        @Override
        public boolean equals( final Object o )
        {
            if ( this == o )
            {
                return true;
            }
            // Equality requires exactly this class and compares all five cut-bucket fields.
            if ( o == null || LastHistoricalBucket.class != o.getClass() )
            {
                return false;
            }

            LastHistoricalBucket that = ( LastHistoricalBucket ) o;

            if ( speedBucketId != that.speedBucketId )
            {
                return false;
            }
            if ( Double.compare( that.startOffset, startOffset ) != 0 )
            {
                return false;
            }
            if ( Double.compare( that.endOffset, endOffset ) != 0 )
            {
                return false;
            }
            if ( Float.compare( that.bucketStart, bucketStart ) != 0 )
            {
                return false;
            }
            return !(speedBucketPoints != null ? !speedBucketPoints.equals( that.speedBucketPoints ) :
                    that.speedBucketPoints != null);

        }

        @Override
        public int hashCode()
        {
            int result;
            long temp;
            // Combines the same five fields that equals compares.
            result = speedBucketId;
            temp = Double.doubleToLongBits( startOffset );
            result = 31 * result + ( int ) ( temp ^ ( temp >>> 32 ) );
            temp = Double.doubleToLongBits( endOffset );
            result = 31 * result + ( int ) ( temp ^ ( temp >>> 32 ) );
            result = 31 * result + ( speedBucketPoints != null ? speedBucketPoints.hashCode() : 0 );
            result = 31 * result + ( bucketStart != +0.0f ? Float.floatToIntBits( bucketStart ) : 0 );
            return result;
        }

        @Override
        public void writeToParcel( final Parcel dest, final int flags )
        {
            // The write order must match the parcel constructor's read order.
            dest.writeInt( speedBucketId );
            dest.writeDouble( startOffset );
            dest.writeDouble( endOffset );
            ModelUtils.writeTypedList( dest, speedBucketPoints );
            dest.writeFloat( bucketStart );
        }
    }
}
