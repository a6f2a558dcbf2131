package app.facility;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParseException;
import com.melnerio.consumer.beans.MeteredArea;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.facility.FacilityParser;
import com.melnerio.consumer.service.RetrofitService;
import com.melnerio.consumer.service.ServerAgent;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.support.AppConfig;
import app.location.SslSocketFactoryProvider;

import common.util.QueryStringHelper;

import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FacilityApi {
    public OkHttpClient createHttpClient() {
        OkHttpClient okHttpClient = null;
        SslSocketFactoryProvider provider = new SslSocketFactoryProvider();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            if (SslSocketFactoryProvider.trustManagers == null) {
                SslSocketFactoryProvider.trustManagers = new TrustManager[]{SslSocketFactoryProvider.trustManager};
            }
            TrustManager[] trustManagers = SslSocketFactoryProvider.trustManagers;
            sslContext.init(null, trustManagers, null);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslContext.getSocketFactory(), provider.getX509TrustManager(trustManagers));
            X509TrustManager x509TrustManager = provider.getX509TrustManager(trustManagers);
            if (SslSocketFactoryProvider.hostnameVerifier == null) {
                SslSocketFactoryProvider.hostnameVerifier = provider.new ProviderHostnameVerifier(x509TrustManager);
            }
            SslSocketFactoryProvider.ProviderHostnameVerifier hostnameVerifier = SslSocketFactoryProvider.hostnameVerifier;
            if (hostnameVerifier == null) {
                throw new NullPointerException("hostnameVerifier == null");
            }
            builder.hostnameVerifier(hostnameVerifier);
            okHttpClient = builder.build();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return okHttpClient;
    }

    public class MeteredAreaConverter extends Converter.Factory implements JsonDeserializer<Object> {
        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            ArrayList<MeteredArea> meteredAreas = new ArrayList<>();
            JsonArray jsonArray = json.getAsJsonObject().getAsJsonArray("Destinations");
            for(int i = 0; i < jsonArray.size(); ++i) {
                MeteredArea meteredArea = null;
                try {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    meteredArea = jsonDeserializationContext.deserialize(jsonObject, MeteredArea.class);

                    JsonArray pointJsonArray = jsonObject.getAsJsonArray("point");
                    meteredArea.point = new LatLng(pointJsonArray.get(1).getAsDouble(), pointJsonArray.get(0).getAsDouble());
                    meteredAreas.add(meteredArea);
                } catch (NullPointerException e) {
                    String name = meteredArea.name;
                    e.printStackTrace();
                }
            }

            return meteredAreas;
        }
    }

    public Call<Facility> fetchFacility(String facilityId) {
        String Sig = ServerAgent.md5(QueryStringHelper.buildQuery(facilityId).append(AppConfig.secretKey).toString());
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(AppConfig.getServerHost())
                .client(this.createHttpClient());
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Facility.class, new FacilityConverter());
        Retrofit outerRetrofit = retrofitBuilder
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();
        RetrofitService service = outerRetrofit.create(RetrofitService.class);
        return service.getFacility(facilityId, Sig, AppConfig.publisherId, Locale.getDefault().getLanguage());
    }

    public class FacilityConverter extends Converter.Factory implements JsonDeserializer<Object> {
        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            ArrayList<Facility> facilities = new ArrayList<>();
            JsonObject jsonObject = json.getAsJsonObject();
            new FacilityParser().parseFacilities(jsonObject, facilities);
            return facilities.get(0);
        }
    }
}
