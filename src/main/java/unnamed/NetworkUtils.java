/*
 * Helpers for the app's HTTP traffic: a user agent built from app and device details, Apache HTTP
 * clients, GET requests that accept gzip, a single-quoted array literal built from strings, and
 * the server clock with the device clock as fallback. newHttpClient calls buildUserAgent for each
 * client it makes. newGetRequest adds the Accept-Encoding header through addGzipHeader.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.HttpMessage;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import dravivik.ShufooAspApp;

public class NetworkUtils {

    public static final Pattern URL_PATTERN = Pattern.compile("(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+", Pattern.CASE_INSENSITIVE);
    /**
     * The server time reply is read as fourteen digits: four for the year, then two each for
     * month, day, hour, minute and second.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);
 
    public static String buildUserAgent() {
        StringBuilder sb = new StringBuilder();
        // Produces five slash-separated parts: package, app version, OS release, SDK level and
        // device model. Any exception while gathering them turns the whole agent into an empty
        // string.
        try {
          ShufooAspApp.getInstance();
          sb.append("com.example.flyerapp");
          sb.append("/").append(PermissionUtils.getAppVersionName());
          sb.append("/").append(Build.VERSION.RELEASE);
          sb.append("/").append(Build.VERSION.SDK_INT);
          sb.append("/").append(Build.MODEL);
          DebugLog2.logMessage(sb.toString());
        }catch(Exception e) {
            return "";
        }
      return sb.toString();
    }

    public static DefaultHttpClient newHttpClient(Integer connTimeoutMs, Integer soTimeoutMs) {
        DefaultHttpClient newHttpClient = HttpFactory.createClient();

        HttpParams params = newHttpClient.getParams();

        params.setParameter("http.useragent", buildUserAgent());
        // A null timeout leaves the client's own default in place.
        if(connTimeoutMs != null) {
            HttpConnectionParams.setConnectionTimeout(params, connTimeoutMs.intValue());
        }

        if(soTimeoutMs != null) {
            HttpConnectionParams.setSoTimeout(params, soTimeoutMs.intValue());
        }
        return newHttpClient;
    }

    public static HttpGet newGetRequest(String uri) {
        HttpGet httpGet = new HttpGet(uri);

        addGzipHeader(httpGet);

        return httpGet;
    }

    public static String toFilteredJsonArray(boolean filterEmpty, String... values) {
        StringBuilder b = new StringBuilder();

        b.append("[");
        // Worked example with values a, empty, b. With filtering the result is ['a','b'], because
        // a skipped value also skips its comma. Without filtering the empty value gets no quotes,
        // giving ['a',,'b'].
        for(int i =  0; i < values.length; ++i) {
            if(StringUtils.isEmpty(values[i])) {
                if(filterEmpty) {
                    continue;
                }
            }else {
                b.append("'");
                b.append(values[i]);
                b.append("'");
            }
            if(i < values.length - 1) {
                b.append(",");
            }
        }
        b.append("]");

        DebugLog2.logMessage("retParams:" + b.toString());

        return b.toString();

    }

    public static Date currentDate() {
        return (new GregorianCalendar()).getTime();
    }

    // Falls back to the device time when the server time cannot be read.
    public static Date fetchServerTime(Context context) throws IOException {
      BufferedReader reader = null;

      Date date;
      try {
        URL url = new URL("https://api.flyer.example/t/deliverychirashi/servertime.php");
        HttpURLConnection connection = HttpFactory.openConnection(url);
        connection.setReadTimeout(30000);
        connection.setConnectTimeout(30000);
        connection.setRequestMethod("GET");
        connection.connect();
        InputStream inputStream = connection.getInputStream();
        BufferedReader lineReader = new BufferedReader(new InputStreamReader(inputStream));
        reader = lineReader;
        // A missing first line makes the parse fail, and the catch blocks below turn that into the
        // device time as well.
        date = DATE_FORMAT.parse(lineReader.readLine());
      } catch (IOException e) {
        if (reader != null) {
          reader.close();
        }

        date = currentDate();
        return date;
      } catch (ParseException e) {
        if (reader != null) {
          reader.close();
        }

        date = currentDate();
        return date;
      } catch (Exception e) {
        if (reader != null) {
          reader.close();
        }

        date = currentDate();
        return date;
      } catch (Throwable e) {
        if (reader != null) {
          reader.close();
        }

        date = currentDate();
        return date;
      }

      reader.close();

      if (date == null) {
        date = currentDate();
      }

      return date;
    }

    public static String toJsonArray(String... values) {
      // Same as toFilteredJsonArray with filtering on, so values that StringUtils.isEmpty accepts
      // are dropped.
      return toFilteredJsonArray(true, values);
    }

    public static void addGzipHeader(HttpMessage message) {
      message.setHeader("Accept-Encoding", "gzip, deflate");
    }
}
