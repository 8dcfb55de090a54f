/*
 * Sends a POST with no body to a fixed host and path on port 80 and returns the response body as a
 * stream. On any error, or when the response has no body, it returns null.
 */
package kr.co.norvatec.ads;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AdsHttp 
{
	public InputStream getInputStreamFromURI() 
	{
		String URI_HOST = "ads-server.example";
		String URI_PATH = "ads3.xml";
		InputStream result = null; 
		try { 

            // 1.uri생성 
            URI uri = URIUtils.createURI("http", // scheme 
                    URI_HOST, // host
                    80, // port 
                    URI_PATH, // path
                    null, // query 
                    null);  // fragment 
 
            // 2.Timeout 객체 
            HttpParams hp = new BasicHttpParams(); 
            // Both timeouts are in milliseconds: 10 seconds to connect and 10 seconds of silence
            // while reading.
            HttpConnectionParams.setConnectionTimeout(hp, 10000);  
            HttpConnectionParams.setSoTimeout(hp, 10000); 
 
            // 3.요청객체 생성 
            HttpClient hc = new DefaultHttpClient(hp); 
            HttpPost hm = new HttpPost(uri); 
 
            // 4.요청 
            HttpEntity he = hc.execute(hm).getEntity(); 
            // A response without an entity leaves result null, the same as an error.
            if (he != null) 
                  result = he.getContent(); 
      } catch (URISyntaxException e1) { 
            // Exceptions are printed and swallowed, so callers must check for null. A non-null
            // stream belongs to the caller, who must close it.
            e1.printStackTrace(); 
      } catch (ClientProtocolException e) { 
            e.printStackTrace(); 
      } catch (IOException e) { 
            e.printStackTrace(); 
      } 
      return result; 
}
}
