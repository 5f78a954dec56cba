// Stand-in for the push SDK's missing part: the server base URL and URL building.
package co.ralbevio.mobile.push.sdk;

/**
 * The base URL is the one given to MceSdkConfiguration.setBaseUrl. A base that already ends with
 * the version segment (".../3.0") does not get it twice.
 */
public class MceServerUrl {

    private static String baseUrl;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String buildURL(String baseUrl, String version, String... parts) {
        String url = baseUrl;
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        if (url.endsWith("/" + version)) {
            url = url.substring(0, url.length() - version.length() - 1);
        }
        StringBuilder builder = new StringBuilder(url).append('/').append(version);
        for (String part : parts) {
            builder.append('/').append(part);
        }
        return builder.toString();
    }
}
