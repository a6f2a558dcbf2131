package com.melnerio.consumer.service;

import com.melnerio.consumer.beans.MeteredArea;
import com.melnerio.consumer.beans.facility.Facility;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server's requests that go through Retrofit: one lot's details, and the metered street areas
 * of a box (from the destination service of the www host).
 */
public interface RetrofitService {

    @GET("lots/{id}")
    Call<Facility> getFacility(@Path("id") String facilityId, @Query("Sig") String sig,
                               @Query("pub_id") String pubId, @Query("locale") String locale);

    @GET("destination")
    Call<List<MeteredArea>> getStreetGeometry(@Query("bbox") String bbox, @Query("categories") String categories,
                                              @Query("pub_id") String pubId, @Query("max") int max);
}
