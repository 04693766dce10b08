package com.beldelio.utiltools.http;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/** Simple http connection, including get, post, download, and Chinese detection, etc.
 * More like an anonymous object, so no need for construction, but need notice the exception when call these methods.
 * 
 *
 */
public class HttpRequest {
	
	/** redirect; where the system property holomap.server names a server (scheme://host:port),
	 * the address's scheme and host are replaced by it, path and query kept.
	 */
	public static String redirect(String url) {
		String server = System.getProperty("holomap.server");
		if (server == null)
			return url;
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}
	
	/** sendHttpGet; use HttpClient to get, can be return the response URL
	 */
	public static String sendHttpGet(Uri uri, HttpClient httpclient) {			
		String strResult = "";
	        try {
	                HttpGet request = new HttpGet(uri.toString());
	                HttpResponse response = httpclient.execute(request);
	                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                        //request success
	                        strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
	                        Log.d("HTTP",strResult);
	                }
	        } catch (Exception e) {
	                e.printStackTrace();
	                strResult = null;
	        }
	        return strResult;
	}
	
	/** sentHttpPost; use HttpClinet to post, can return the response
	 */
	public static String sentHttpPost(String url, ArrayList nameValuePairs, HttpClient httpclient) throws Exception{
	        String strResult = null;
	        //nameValuePairs: ArrayList: name, John, surname, Smith

	        try {
	                HttpPost httppost = new HttpPost(url);
	                httppost.setEntity(new UrlEncodedFormEntity(
	                                nameValuePairs, HTTP.UTF_8));

	                HttpResponse response = httpclient.execute(httppost);
	                Log.d("HTTP",""+response.getStatusLine().getStatusCode());
	                
	                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                        //request success
	                        strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
	                        strResult = URLDecoder.decode(strResult);
	                        Log.d("HTTP",strResult);
	                }
	        } catch (MalformedURLException e) {
	                e.printStackTrace();
	        } catch (Exception e) {	//include timeout exception
	                Log.d("mine", e.toString());
	                e.printStackTrace();
	                throw e;
	        }
	        return strResult;
	}
	
	/** downloadFile; use HttpURLConnection. mostly use to download file
	 */
	public static void downloadFile(String url, File saveDir, String fileName) throws Exception {
        // File from Internet
        URL u = new URL(url);
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        c.setRequestMethod("GET");
        c.setDoInput(true);
        c.connect();

        if(!saveDir.exists())	{
        	saveDir.mkdirs();
        }
        FileOutputStream f = new FileOutputStream(new File(saveDir.toString()+"/"+fileName));
        InputStream in = null;
        try {
        in = c.getInputStream();

        // read in chunks
        byte[] buffer = new byte[1024];
        int len1 = 0;
        while ( (len1 = in.read(buffer)) != -1 ) {
            f.write(buffer, 0, len1); // write to file
        }
        } finally {
        f.close();
        if (in != null) in.close();
        }
	}
	
	/** fix chinese encoding problem; if some Intl string can't show, that might go to UTF-8..., different lan
	 * 
	 */
	public static String fixEncoding(String response) {
         String u;
         try {
             byte[] bytes = response.getBytes("ISO-8859-1");
             if (!validUTF8(bytes))
                 return response;
             u = new String(bytes, "UTF-8");
         } catch (UnsupportedEncodingException e) {
             // Impossible, throw unchecked
             throw new IllegalStateException("No Latin1 or UTF-8: " + e.getMessage());
         }

         return u;
    }

    public static boolean validUTF8(byte[] input) {
         int i = 0;
         // Check for BOM
         if (input.length >= 3 && (input[0] & 0xFF) == 0xEF
                 && (input[1] & 0xFF) == 0xBB & (input[2] & 0xFF) == 0xBF) {
             i = 3;
         }

         int end;
         for (int j = input.length; i < j; ++i) {
             int octet = input[i];
             if ((octet & 0x80) == 0) {
                 continue; // ASCII
             }

             // Check for UTF-8 leading byte
             if ((octet & 0xE0) == 0xC0) {
                 end = i + 1;
             } else if ((octet & 0xF0) == 0xE0) {
                 end = i + 2;
             } else if ((octet & 0xF8) == 0xF0) {
                 end = i + 3;
             } else {
                 // Not a valid leading byte
                 return false;
             }

             while (i < end) {
                 i++;
                 if (i >= j) {
                     // Sequence truncated at end of input
                     return false;
                 }
                 octet = input[i];
                 if ((octet & 0xC0) != 0x80) {
                     // Not a valid trailing byte
                     return false;
                 }
             }
         }
         return true;
    }

}
