package app.facility;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParseException;
import com.melnerio.consumer.beans.MeteredArea;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.facility.FacilityParser;
import com.melnerio.consumer.service.RetrofitService;
import com.melnerio.consumer.service.ServerAgent;

import g.i.d.c0.a0.m_2;
import g.i.d.l_2;
import g.i.d.n;
import g.i.d.o;
import g.i.d.p;
import g.i.d.q;
import g.i.d.s;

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

import k.x;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FacilityApi {
    public x createHttpClient() {
        x okHttpClient = null;
        SslSocketFactoryProvider provider = new SslSocketFactoryProvider();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            if (SslSocketFactoryProvider.trustManagers == null) {
                SslSocketFactoryProvider.trustManagers = new TrustManager[]{SslSocketFactoryProvider.trustManager};
            }
            TrustManager[] trustManagers = SslSocketFactoryProvider.trustManagers;
            sslContext.init(null, trustManagers, null);

            x.b_2 builder = new x.b_2();
            builder.a(sslContext.getSocketFactory(), provider.getX509TrustManager(trustManagers));
            X509TrustManager x509TrustManager = provider.getX509TrustManager(trustManagers);
            if (SslSocketFactoryProvider.hostnameVerifier == null) {
                SslSocketFactoryProvider.hostnameVerifier = provider.new ProviderHostnameVerifier(x509TrustManager);
            }
            SslSocketFactoryProvider.ProviderHostnameVerifier hostnameVerifier = SslSocketFactoryProvider.hostnameVerifier;
            if (hostnameVerifier == null) {
                throw new NullPointerException("hostnameVerifier == null");
            }
            builder.o_2 = hostnameVerifier;
            okHttpClient = new x(builder);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return okHttpClient;
    }

    public class MeteredAreaConverter extends Converter.Factory implements p {
        @Override
        public Object deserialize(q json, Type type, o jsonDeserializationContext) throws JsonParseException {
            ArrayList<MeteredArea> meteredAreas = new ArrayList<>();
            n jsonArray = json.j().b("Destinations");
            for(int i = 0; i < jsonArray.size(); ++i) {
                MeteredArea meteredArea = null;
                try {
                    s jsonObject = jsonArray.get(i).j();
                    meteredArea = (MeteredArea) ((m_2.b_2) jsonDeserializationContext).a(jsonObject, MeteredArea.class);

                    n pointJsonArray = jsonObject.b("point");
                    meteredArea.point = new LatLng(pointJsonArray.get(1).f(), pointJsonArray.get(0).f());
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
        l_2 gsonBuilder = new l_2();
        gsonBuilder.a(Facility.class, new FacilityConverter());
        Retrofit outerRetrofit = retrofitBuilder
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.a()))
                .build();
        RetrofitService service = outerRetrofit.create(RetrofitService.class);
        return service.getFacility(facilityId, Sig, AppConfig.publisherId, Locale.getDefault().getLanguage());
    }

    public class FacilityConverter extends Converter.Factory implements p {
        @Override
        public Object deserialize(q json, Type type, o jsonDeserializationContext) throws JsonParseException {
            ArrayList<Facility> facilities = new ArrayList<>();
            s jsonObject = json.j();
            new FacilityParser().parseFacilities(jsonObject, facilities);
            return facilities.get(0);
        }
    }
}
