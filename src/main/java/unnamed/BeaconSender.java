/*
 * Builds a tracking URL from a ViewerRequest and session data, then sends it once as a GET request
 * on a background thread, all from the constructor. The request's footer is used as a format
 * string that receives, in order, the caption with the current time in milliseconds appended, the
 * label, the client ID, the session ID and a package-and-version string. The header, if present,
 * is URL-encoded and appended as a coid parameter. Nothing is sent when the caption, footer or
 * label is empty, or when the final URL is malformed.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class BeaconSender {
	
	public URL url;
	
	public final String coidParam = "&coid=%s"; 
	
	
	public BeaconSender(final Context context, final SessionInfo2 sessionInfo2, final ViewerRequest viewerRequest) {
		
		final String caption = viewerRequest.getCaption();
		final String footer = viewerRequest.getFooter();
		final String label = viewerRequest.getLabel();
		if (TextUtils.isEmpty(caption) || TextUtils.isEmpty(footer) || TextUtils.isEmpty(label)) {
			return;
		}

		// For example, caption "p" at time 12345 ms becomes "p12345".
		final String captionProcessed  = String.format("%s%d", caption, Calendar.getInstance().getTimeInMillis());
    
		String appVersion = context.getPackageName() + "_";
		PackageManager mgr = context.getPackageManager();
		try {
			// If the package cannot be found, appVersion stays as the package name followed by
			// "_".
			appVersion += mgr.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		
		String urlStr = String.format(footer, captionProcessed,     label,   sessionInfo2.clientId,     sessionInfo2.sessionId, appVersion);
		
		StringBuilder urlBuilder = new StringBuilder(urlStr);
		
		final String coidRaw = viewerRequest.getHeader();
		// If encoding throws, the coid parameter is left out and the URL is still sent without it.
		if (!TextUtils.isEmpty(coidRaw)) {
			try {
				String coidEnc = URLEncoder.encode(coidRaw, "UTF-8");
				
				urlBuilder.append(String.format(coidParam, coidEnc));
				
			} catch (final Exception e) {
			
				e.printStackTrace();
			}
		}
		
		try {
			url = new URL(urlBuilder.toString());
		} catch (MalformedURLException e) {
			return;
		}


		// 別スレッドでURLへGETリクエストを送信する
		new Thread() {
			@Override
			public void run() {
	                                   
                                    // The constructor returns without waiting for this thread; the
                                    // response is not read, and an IOException is caught and
                                    // dropped.
                                    HttpGet httpGet = new HttpGet(url.toString());                                 
                                    DefaultHttpClient client = HttpFactory.createClient();                                   
                                    HttpParams params = client.getParams();                                
                                    final String ua = UserAgentProvider.getUserAgent(context);
                                    if (!TextUtils.isEmpty(ua)) {
                                            params.setParameter(CoreProtocolPNames.USER_AGENT, ua);
                                    }                                
                                    try {
                                            client.execute(httpGet);
                                    } catch (IOException e) {
                                            
                                    }
			}
		}.start();
		
	}
	
	

}
