package fi.welvalin.sanastot.network;

import fi.welvalin.sanastot.model.pojo.Material;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;

import rx.Observable;

/**
 * Interface for API endpoints, implemented with Retrofit
 */
public interface VocabulariesEndpoint {

    /** Returns all Materials */
    @GET("/api/v1/materials")
    Observable<List<Material>> getAllMaterials();

    /**
     * Returns Material by id
     *
     * @param id Id of the Material
     */
    @GET("/api/v1/material/{id}")
    Observable<Material> getMaterial(@Path("id") String id);
}
