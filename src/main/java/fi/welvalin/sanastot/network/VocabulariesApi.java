package fi.welvalin.sanastot.network;

import com.squareup.okhttp.OkHttpClient;

import fi.welvalin.sanastot.model.pojo.Material;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.Client;
import retrofit.client.OkClient;

import rx.Observable;

/**
 * API for all network operations
 */
public class VocabulariesApi {

    /** Setting (a system property) that points the app at another API server, such as a stand-in. */
    public static final String ENDPOINT_SETTING = "sanastot.api.endpoint";

    private static VocabulariesApi INSTANCE;

    /** Interface defining endpoints */
    private VocabulariesEndpoint mVocabulariesService;

    /** Returns this API instance and initializes if not initialized already */
    public static VocabulariesApi getInstance() {
        // Created on the first call. Every later call returns the same instance, so all requests
        // share one HTTP client and its timeouts.
        if (INSTANCE == null) {
            INSTANCE = new VocabulariesApi();
        }
        return INSTANCE;
    }

    private VocabulariesApi() {
        // Retrofit builds the endpoint implementation from the annotated interface once, when the
        // instance is created.
        mVocabulariesService = buildRestAdapter().create(VocabulariesEndpoint.class);
    }


    /** Builds rest adapter with custom HTTP client */
    private RestAdapter buildRestAdapter() {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty(ENDPOINT_SETTING, "https://api.example/be"))
                .setLog(new AndroidLog("Network Debug"))
                .setClient(getHttpClient())
                .build();
    }

    /** Creates custom HTTP client that sets timeouts */
    private Client getHttpClient() {
        OkHttpClient client = new OkHttpClient();
        // A connection attempt gives up after 6 s, and each read waits at most 10 s for data.
        client.setConnectTimeout(Constants.HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        client.setReadTimeout(Constants.HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
        return new OkClient(client);
    }

    /** Returns all Materials */
    public Observable<List<Material>> getMaterials() {
        // The Observable is cold: no request is sent until it is subscribed.
        return mVocabulariesService.getAllMaterials();
    }

    /** Returns Material by id */
    public Observable<Material> getMaterial(String id) {
        return mVocabulariesService.getMaterial(id);
    }
}
