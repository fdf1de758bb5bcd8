package fi.welvalin.sanastot.model;

import android.content.Context;

import fi.welvalin.sanastot.local.VocabulariesLocal;
import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.model.pojo.Unit;
import fi.welvalin.sanastot.network.VocabulariesApi;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class VocabulariesModel {

  private static VocabulariesModel instance = null;

  private PublishSubject<Material> mMaterialDownloadStream;

  private VocabulariesModel() {
    mMaterialDownloadStream = PublishSubject.create();
  }

  public static VocabulariesModel getInstance() {
    if(instance == null) {
      instance = new VocabulariesModel();
    }
    return instance;
  }


  /*
   * Gets the downloaded material stream
   */

  public Observable<Material> getDownloadedMaterial() {
    return mMaterialDownloadStream;
  }

  /*
   * Gets the remote material, stores it locally and adds the material to mMaterialDownloadStream
   * (null on error)
   */

  public void downloadMaterial(Context context, String materialId, boolean updateExisting) {
    // The result is only observable through getDownloadedMaterial.
    getMaterial(context, materialId, updateExisting)
      .subscribeOn(Schedulers.io())
      .subscribe(material -> {
        mMaterialDownloadStream.onNext(material);
      }, throwable -> {
        // Errors are pushed as a null material, so stream subscribers must handle null.
        // PublishSubject does not replay, so subscribers that join later miss earlier results.
        mMaterialDownloadStream.onNext(null);
      });
  }

  /*
   * Gets the remote material and updates or inserts it locally
   */

  public Observable<Material> getMaterial(Context context, String materialId, boolean updateExisting) {
    return getRemoteMaterial(materialId)
      .map(material -> {
        if(updateExisting) {
          updateLocalMaterial(context, material, true);
        } else {
          insertLocalMaterial(context, material);
        }
        return material;
    });
  }

  /*
   * Gets the full (remote) material list and the partial (local) material list and Uses local material list as
   * a base and adds new material data from remote material list
   */

  public Observable<List<Material>> getMaterials(Context context) {
    // The remote map starts with an empty map and a failed remote call just completes, so the
    // local list is emitted at once and unchanged. It is emitted again, merged, once the remote
    // list arrives.
    return Observable.combineLatest(getRemoteMaterialsAsMap().onErrorResumeNext(Observable.empty()),
      getLocalMaterials(context), (remoteMaterials, localMaterials) -> {
        // remove and add at the same index keep the size and order, so i stays valid. Only
        // materials present both locally and remotely with a differing updatedAt are swapped.
        // Remote-only materials are not added.
        for(int i = 0; i < localMaterials.size(); ++i) {
          Material localMaterial = localMaterials.get(i);
          if(remoteMaterials.containsKey(localMaterial.getMaterialId())) {
            Material remoteMaterial = remoteMaterials.get(localMaterial.getMaterialId());
            if(!remoteMaterial.getUpdatedAt().equals(localMaterial.getUpdatedAt())) {
              // The swapped-in remote copy is flagged as not up to date and stored with downloaded
              // false, so the list shows that a newer version exists.
              remoteMaterial.setUpToDate(false);
              localMaterials.remove(i);
              localMaterials.add(i, remoteMaterial);
              updateLocalMaterial(context, remoteMaterial, false);
            }
          }
        }
        return localMaterials;
    });
  }

  /*
   * Gets the full material list from endpoint and sorts it by language and by material title
   */

  public Observable<List<Material>> getRemoteMaterials() {
    return VocabulariesApi.getInstance().getMaterials().map(materials -> {
      // Sorts by language, then by title, both ignoring case. For example ("en", "b") comes before
      // ("fi", "a"), and ("en", "A") before ("en", "b").
      Collections.sort(materials, new Comparator<Material>() {
        @Override
        public int compare(Material m1, Material m2) {
          int result = m1.getLanguage().compareToIgnoreCase(m2.getLanguage());
          if(result == 0) {
            return m1.getMaterialTitle().compareToIgnoreCase(m2.getMaterialTitle());
          }
          return result;
        }
      });
      return materials;
    });
  }

  /*
   * Map the materials and the material id's
   */

  private Observable<Map<String, Material>> getRemoteMaterialsAsMap() {
    return getRemoteMaterials().map(materials -> {
        Map<String, Material> materialsAsMap = new HashMap<>();
        for(Material material: materials) {
          // A duplicate material id keeps the last material in the remote list.
          materialsAsMap.put(material.getMaterialId(), material);
        }
        return materialsAsMap;
      })
      .startWith(new HashMap<>());
  }

  /*
   * Gets the remote material data
   */

  private Observable<Material> getRemoteMaterial(String materialId) {
    return VocabulariesApi.getInstance().getMaterial(materialId);
  }

  /*
   * Creates a new VocabulariesLocal as instance and gets the material data
   */

  private Observable<Material> getLocalMaterial(Context context, String materialId) {
    // The lookup runs again on every subscription, on the subscriber's thread unless a scheduler
    // is applied.
    return Observable.create((Observable.OnSubscribe<Material>) subscriber -> {
      // All local storage access in this class locks the singleton, so only one VocabulariesLocal
      // is open at a time. instance is set here because the private constructor is only reached
      // through getInstance.
      synchronized (instance) {

        VocabulariesLocal vocabulariesLocal = null;

        try {
          vocabulariesLocal = new VocabulariesLocal(context);
          vocabulariesLocal.open();
          subscriber.onNext(vocabulariesLocal.getMaterial(materialId));
          subscriber.onCompleted();
        } catch(Exception e) {
          subscriber.onError(e);
        } finally {
          // close runs on success and on error. The null check covers a failing constructor, where
          // nothing was opened.
          if(vocabulariesLocal != null) vocabulariesLocal.close();
        }
      }
    });
  }

  /*
   * Creates a new VocabulariesLocal as instance and gets the materials list
   */

  private Observable<List<Material>> getLocalMaterials(Context context) {
    return Observable.create((Observable.OnSubscribe<List<Material>>) subscriber -> {
      synchronized (instance) {

        VocabulariesLocal vocabulariesLocal = null;

        try {
          vocabulariesLocal = new VocabulariesLocal(context);
          vocabulariesLocal.open();
          subscriber.onNext(vocabulariesLocal.getMaterials());
          subscriber.onCompleted();
        } catch(Exception e) {
          subscriber.onError(e);
        } finally {
          if(vocabulariesLocal != null) vocabulariesLocal.close();
        }
      }
    });
  }

  /*
   * Creates a new VocabulariesLocal as instance and inserts the material to local materials
   */

  private void insertLocalMaterial(Context context, Material material) {
    synchronized (instance) {
      VocabulariesLocal vocabulariesLocal = null;
      try {
        vocabulariesLocal = new VocabulariesLocal(context);
        vocabulariesLocal.open();
        vocabulariesLocal.insertMaterial(material);
      } catch(Exception e) {
        // Thrown on, so the caller's stream reports the failure
        throw new RuntimeException(e);
      } finally {
        if(vocabulariesLocal != null) vocabulariesLocal.close();
      }
    }
  }

  /*
   * Creates a new VocabulariesLocal as instance and updates the material in local materials
   */

  private void updateLocalMaterial(Context context, Material material, boolean downloaded) {
    synchronized (instance) {
      VocabulariesLocal vocabulariesLocal = null;
      try {
        vocabulariesLocal = new VocabulariesLocal(context);
        vocabulariesLocal.open();
        vocabulariesLocal.updateMaterial(material, downloaded);
      } catch(Exception e) {
        // Thrown on, so the caller's stream reports the failure
        throw new RuntimeException(e);
      } finally {
        if(vocabulariesLocal != null) vocabulariesLocal.close();
      }
    }
  }

  /*
   * Creates a new VocabulariesLocal as instance and deletes the given materials
   */

  public Observable<Void> deleteMaterials(Context context, List<String> materialIds) {
    return Observable.create((Observable.OnSubscribe<Void>) subscriber -> {
      synchronized (instance) {

        VocabulariesLocal vocabulariesLocal = null;

        try {
          vocabulariesLocal = new VocabulariesLocal(context);
          vocabulariesLocal.open();
          vocabulariesLocal.deleteMaterials(materialIds);
          // Emits a single null as the done signal before completing.
          subscriber.onNext(null);
          subscriber.onCompleted();
        } catch(Exception e) {
          subscriber.onError(e);
        } finally {
          if(vocabulariesLocal != null) vocabulariesLocal.close();
        }
      }
    });
  }

  /*
   * Creates a new VocabulariesLocal as instance and gets the local units
   */

  public Observable<List<Unit>> getLocalUnits(Context context, String materialId) {
    return Observable.create((Observable.OnSubscribe<List<Unit>>) subscriber -> {
      synchronized (instance) {

        VocabulariesLocal vocabulariesLocal = null;

        try {
          vocabulariesLocal = new VocabulariesLocal(context);
          vocabulariesLocal.open();
          subscriber.onNext(vocabulariesLocal.getUnits(materialId));
          subscriber.onCompleted();
        } catch(Exception e) {
          subscriber.onError(e);
        } finally {
          if(vocabulariesLocal != null) vocabulariesLocal.close();
        }
      }
    });
  }

  /*
   * Creates a new VocabulariesLocal as instance and checks whether the material exists locally
   */

  public Observable<Boolean> hasMaterial(Context context, String materialId) {
    return Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
      synchronized (instance) {

        VocabulariesLocal vocabulariesLocal = null;

        try {
          vocabulariesLocal = new VocabulariesLocal(context);
          vocabulariesLocal.open();
          subscriber.onNext(vocabulariesLocal.hasMaterial(materialId));
          subscriber.onCompleted();
        } catch(Exception e) {
          subscriber.onError(e);
        } finally {
          if(vocabulariesLocal != null) vocabulariesLocal.close();
        }
      }
    });
  }

  /*
   * Creates a new VocabulariesLocal as instance and gets the material entries
   */

  public Observable<List<Entry>> getLocalAlphaEntries(Context context, String materialId, String language, String searchText) {
    return Observable.create((Observable.OnSubscribe<List<Entry>>) subscriber -> {
      synchronized (instance) {

        VocabulariesLocal vocabulariesLocal = null;

        try {
          vocabulariesLocal = new VocabulariesLocal(context);
          vocabulariesLocal.open();
          subscriber.onNext(vocabulariesLocal.getAlphaEntries(materialId, language, searchText));
          subscriber.onCompleted();
        } catch(Exception e) {
          subscriber.onError(e);
        } finally {
          if(vocabulariesLocal != null) vocabulariesLocal.close();
        }
      }
    });
  }

  /*
   * Creates a new VocabulariesLocal as instance and gets the local game entries,
   * using the fallback language if there are no entries in the preferred language
   */

  public Observable<List<Entry>> getLocalGameEntries(Context context, String materialId, int unitId, int sectionId,
                                                     String lang, String fallbackLang) {
    return Observable.create((Observable.OnSubscribe<List<Entry>>) subscriber -> {
      synchronized (instance) {

        VocabulariesLocal vocabulariesLocal = null;

        try {
          vocabulariesLocal = new VocabulariesLocal(context);
          vocabulariesLocal.open();
          List<Entry> entries = vocabulariesLocal.getGameEntries(materialId, unitId, sectionId, lang);
          // Falls back when the preferred language gives null or an empty list. The fallback
          // result may itself be null or empty.
          if(entries == null || entries.isEmpty()) {
            entries = vocabulariesLocal.getGameEntries(materialId, unitId, sectionId, fallbackLang);
          }
          subscriber.onNext(entries);
          subscriber.onCompleted();
        } catch(Exception e) {
          subscriber.onError(e);
        } finally {
          if(vocabulariesLocal != null) vocabulariesLocal.close();
        }
      }
    });
  }

  /*
   * Creates a new VocabulariesLocal as instance and hashtable, indicates the existence of game entries
   * at the local environment for both the preferred and the fallback language. The "WithImages" keys
   * also indicate whether images are available or not.
   */

  public Observable<Hashtable<String, Boolean>> hasGameEntries(Context context, String materialId,
                                                               int unitId, int sectionId, String lang, String fallbackLang) {
    return Observable.create((Observable.OnSubscribe<Hashtable<String, Boolean>>) subscriber -> {
      synchronized (instance) {

        VocabulariesLocal vocabulariesLocal = null;

        try {
          vocabulariesLocal = new VocabulariesLocal(context);
          vocabulariesLocal.open();
          Hashtable<String, Boolean> hasEntries = new Hashtable<>();
          // If lang equals fallbackLang, the fallback values overwrite the preferred ones under
          // the same keys. For lang "en" the keys are "en" and "enWithImages".
          hasEntries.put(lang, vocabulariesLocal.hasGameEntries(materialId, unitId, sectionId, lang));
          hasEntries.put(fallbackLang, vocabulariesLocal.hasGameEntries(materialId, unitId, sectionId, fallbackLang));
          hasEntries.put(lang + "WithImages", vocabulariesLocal.hasGameEntriesWithImages(materialId, unitId, sectionId, lang));
          hasEntries.put(fallbackLang + "WithImages", vocabulariesLocal.hasGameEntriesWithImages(materialId, unitId, sectionId, fallbackLang));
          subscriber.onNext(hasEntries);
          subscriber.onCompleted();
        } catch(Exception e) {
          subscriber.onError(e);
        } finally {
          if(vocabulariesLocal != null) vocabulariesLocal.close();
        }
      }
    });
  }
}
