package app.config;

/**
 * Where the API lives and the app key sent with every request. The host is a setting: the JVM
 * system property app.apiHost where it is set, else the production host. It always ends with "/",
 * as ApiUrls appends paths with no leading slash.
 */
public class AppConstants {
    public static final String apiHost = withSlash(System.getProperty("app.apiHost", "https://time.app-host.example/"));
    public static final String appKeyParam = "app_key";
    public static final String appKeyValue = "float_assistant_android";

    private static String withSlash(String host) {
        return host.endsWith("/") ? host : host + "/";
    }
}
