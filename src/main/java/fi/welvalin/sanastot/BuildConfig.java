package fi.welvalin.sanastot;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "be.vanin.woordtrainer.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vaninProduction";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "2.5.0";

  public static final boolean ENABLE_TRACKING = true;
  public static final String PIWIK_URL = "https://analytics.publisher.example";
  public static final String PIWIK_SITE_ID = "YOUR_PIWIK_SITE_ID";
  public static final String API_HOST = "https://api.vocabulary.example";

  public static final String NAMESPACE = "be";
  public static final String CONTACT_URL = "https://www.publisher.example/contact";
  public static final String DEFAULT_LANGUAGE = "nl";
  public static final String FEEDBACK_EMAIL = "feedback@publisher.example";
  public static final String FLAVOR_distribution = "production";
  public static final String FLAVOR_namespace = "vanin";
  public static final String PRIVACY_POLICY_URL = "https://www.publisher.example/privacy";
  public static final String TERMS_URL = "https://www.publisher.example/terms/";
}
