/*
 * Sends HTTP requests to a web service and records each outcome in instance fields that callers
 * read afterwards through isErrorCommunication, isErrorWS, getError and getDataServer. The methods
 * use GET, POST, PUT and DELETE, plus a POST over HTTPS that trusts a certificate loaded from the
 * app assets. GET and the HTTPS POST pass their open connection to analyzeResponse, which stores
 * the body on a 200 and sorts other statuses against an admitted list. PUT, plain POST and DELETE
 * read the response inline; they clear the flags only on a 200, and otherwise they set only
 * errorCode, so a reused instance can keep flags from an earlier call. A nested class builds one
 * SSL socket factory and caches it for every instance, and a separate method scans a Google page
 * for a country domain suffix.
 */
package com.dravirio.family.comunication;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Both flags start true, so a caller that reads them before any request sees a failure.
 */
class CommunicationWS {
	private static final String TAG_LOG="CommunicationWs";

	private static final String NO_ERROR_CODE_0 = "200_OK";
	private static final String ERROR_CODE_1 = "ERROR_1_ERROR_COMUNICACION";
	private static final String ERROR_CODE_2 = "ERROR_2_ERROR_NO_DEFINIDO";
	private static final String ERROR_CODE_400 = "ERROR_400_BAD_REQUEST";
	private static final String ERROR_CODE_404 = "ERROR_404_NOT_FOUND";
	private static final String ERROR_CODE_409 = "ERROR_409_CONFLICT_HTTP";
	private static final String ERROR_CODE_500 = "ERROR_500_INTERNAL_SERVER_ERROR";

	/** List of error codes admits the server (admitted errors) */
	private List<Integer> admittedErrorCodes = new ArrayList<>(Arrays.asList(400, 404,409, 500));

	/** Error in the communication */
	private boolean errorCommunication=true;

	/** Error by WS */
	private boolean errorWS=true;
	
    /** Error code */
	private int errorCode=0;
	
	/** Data returned from the server */
	private String dataServer = null;

	/** Determine if there is a comunication error**/
	boolean isErrorCommunication() { return errorCommunication;}
	
	/** Determine if there is an error by WS**/
	boolean isErrorWS() { return errorWS;}

	/** data return by WS**/
	String getDataServer() { return dataServer;}
    
    /** Returns the error code
    * @return error code
    */
    public int  getError(){ return (errorCode);}

	/**
	 * Passes a null token, so no Authorization header is sent.
	 */
	void sendDataByGet(ArrayList<Pair<String, String>> parameters, String dir) {
		sendDataByGet(parameters, dir, null);
		
	}

	void sendDataByGet(List<Pair<String, String>> parameters, String dir, String tokenJwt) {
		HttpURLConnection urlConnection = null;
		try {	
			Uri.Builder builder = Uri.parse(dir).buildUpon();


			// A null parameter list throws a NullPointerException here, which the IOException
			// catch does not handle, so it leaves the method.
			for (Pair<String, String> pair : parameters) {
                log("i",TAG_LOG,"PARAM: "+pair.first+" --> "+pair.second);
				builder.appendQueryParameter(pair.first, pair.second);
			}
			Uri uri = builder.build();
			String uriDir=uri.toString();

			 log("i",TAG_LOG,"***********************************");
			 log("i",TAG_LOG,"URL GET ="+dir);
			 log("i",TAG_LOG,"URL GET ="+uri);
			 // Only the logged text has %2B turned back into "+"; the URL opened below still uses
			 // uriDir as built.
			 log("i",TAG_LOG,"uri GET ="+uriDir.replace("%2B", "+"));
			 log("i",TAG_LOG,"***********************************");
			URL url = new URL(uriDir);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			// The 10000 ms limit covers connecting only; no read timeout is set, so reading uses
			// the platform default.
			urlConnection.setConnectTimeout(10000);
			if(tokenJwt != null) {
				urlConnection.setRequestProperty
						("Authorization", "Bearer " + tokenJwt);
                log("i",TAG_LOG,"uri GET tokenJwt ="+tokenJwt);
                log("i",TAG_LOG,"***********************************");
			}
			urlConnection.setUseCaches(false);
			urlConnection.connect();
			// analyzeResponse sets the flags, errorCode and dataServer; if connect throws, the
			// catch below only prints the trace, and the flags keep their earlier values.
			analyzeResponse(urlConnection);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Disconnects only after analyzeResponse has read the body, so the stream is still
			// open while it is read.
			if(urlConnection!=null)
				urlConnection.disconnect();
		}
	}


	public void sendDataByPostSSL(JSONObject paramSend, String dir, Context context) {
		sendDataByPostSSL(paramSend, dir, context, null);
	}

	/**
	 * dir must be an https URL; otherwise the cast below throws, the generic catch sets
	 * errorCommunication, and urlConnection stays null.
	 */
	public void sendDataByPostSSL(JSONObject paramSend, String dir, Context context,String tokenJwt) {
		log("i",TAG_LOG,"***********************************");
		log("i",TAG_LOG,"URL POST ="+dir);
		log("i",TAG_LOG,"paramSend="+paramSend);
		log("i",TAG_LOG,"***********************************");
		HttpsURLConnection urlConnection = null;
		try {
            URL url = new URL(dir);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            // Redirects are not followed, so a 3xx status reaches analyzeResponse as a status
            // outside the admitted list and becomes errorCode 1.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setConnectTimeout(10000);
            if (tokenJwt != null) {
                urlConnection.setRequestProperty("Authorization", "Bearer " + tokenJwt);
            }

			// config SSL connection
			urlConnection.setSSLSocketFactory(
					CustomSSLSocketFactory.getSSLSocketFactory(context));

            // The custom socket factory must be set before getOutputStream, because opening the
            // output stream opens the connection; the later connect() then does nothing.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            // The body is the JSON text encoded as UTF-8 bytes, which matches the charset declared
            // in Content-Type.
            wr.write(paramSend.toString().getBytes("utf-8"));
            urlConnection.connect();
            errorCommunication=false;
        } catch (Exception e) {
            log("e",TAG_LOG,"Error ind send data by Post: "+e.toString());
            errorCommunication=true;
        }

		// Runs outside the try, so the success and failure paths both end here; with a null
		// connection it logs and sets errorCommunication to true.
		analyzeResponse(urlConnection);
	}

	/**
	 * Passes a null token, so the PUT goes out without an Authorization header.
	 */
	public void sendDataByPut(JSONObject paramSend, String dir) {
		sendDataByPut(paramSend, dir, null);
	}

	/**
	 * Unlike GET, this reads the response inline, so a non-200 status is stored raw (503 stays 503
	 * rather than becoming 1), and neither flag is changed.
	 */
	public void sendDataByPut(JSONObject paramSend, String dir, String tokenJwt) {
		log("i",TAG_LOG,"***********************************");
		log("i",TAG_LOG,"URL PUT ="+dir);
		log("i",TAG_LOG,"paramSend="+paramSend);
		log("i",TAG_LOG,"***********************************");
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(dir);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("PUT");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			urlConnection.setConnectTimeout(10000);

			if(tokenJwt != null) {
				urlConnection.setRequestProperty
						("Authorization", "Bearer " + tokenJwt);
			}

			urlConnection.connect();

			log("i",TAG_LOG,"***********************************");
			// The URL-encoded copy of the JSON is for logging only; the request body below is
			// written unencoded.
			log("i",TAG_LOG,"********** " + URLEncoder.encode(paramSend.toString(), "UTF-8"));
			log("i",TAG_LOG,"***********************************");
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
			writer.write(paramSend.toString());
			writer.flush();
			writer.close();


			StringBuilder sb = new StringBuilder();
			// getResponseCode finishes sending the request and blocks until the status line
			// arrives.
			int HttpResult = urlConnection.getResponseCode();
			
			log("i",TAG_LOG," HttpResult ="+HttpResult);
	        if(HttpResult == HttpURLConnection.HTTP_OK){
	            BufferedReader br = new BufferedReader(
	                    new InputStreamReader(urlConnection.getInputStream(),"utf-8"));
	            String line = null;
	            while ((line = br.readLine()) != null) {
	                // Every line gets a trailing "\n", so a body "{}" is stored as "{}\n";
	                // analyzeResponse removes the final newline, and this method keeps it.
	                sb.append(line + "\n");
	            }
	            br.close();
	            log("i",TAG_LOG," response ="+sb.toString());
	            dataServer = sb.toString();
	            errorWS=false;
	            errorCommunication=false;
	        }else{
	        	log("i",TAG_LOG," getResponseMessage ="+urlConnection.getResponseMessage());
	            errorCode= HttpResult;
	        }  
        } catch(IOException e) {        	
			e.printStackTrace();
		} finally {
			if(urlConnection!=null)
				urlConnection.disconnect();
		}
		
	}
	
	/**
	 * Method to send data to the server (POST)
	 * @param parameters  data to send
	 * @param dir  address to send
	 */
	public void sendDataByPost(JSONObject parameters, String dir) {
		sendDataByPost(parameters, dir, null);
	}

	/**
	 * The body is parameters.toString(), so a JSONObject, a JSONArray or a String all work; null
	 * sends no body at all.
	 */
	public void sendDataByPost(Object parameters, String dir, String tokenJwt) {
		log("i",TAG_LOG,"***********************************");
		log("i",TAG_LOG,"URL POST ="+dir);
		log("i",TAG_LOG,"paramSend="+parameters);
		log("i",TAG_LOG,"***********************************");

		HttpURLConnection urlConnection = null;
        try {
			URL url = new URL(dir);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			urlConnection.setConnectTimeout(10000);

			if(tokenJwt != null) {
				urlConnection.setRequestProperty
						("Authorization", "Bearer " + tokenJwt);
			}

			urlConnection.connect();

			if (parameters!=null) {
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
				writer.write(parameters.toString());
				writer.flush();
				writer.close();
			}

			StringBuilder sb = new StringBuilder();
			int HttpResult = urlConnection.getResponseCode();
			// The header loop only logs; no header value affects the result.
			Map<String, List<String>> headers =   urlConnection.getHeaderFields();
			Set<String> hearderFieldsSet = headers.keySet();
			Iterator<String> hearderFieldsIter = hearderFieldsSet.iterator();

			while (hearderFieldsIter.hasNext()) {
				String headerFieldKey = hearderFieldsIter.next();
				List<String> headerFieldValue = headers.get(headerFieldKey);
				log("i",TAG_LOG," Header: "+headerFieldKey+" =:= ("+headerFieldValue.size()+") "+headers.get(headerFieldKey));
			}

			log("i",TAG_LOG," HttpResult ="+HttpResult+" <-----------------------------");
			if(HttpResult == HttpURLConnection.HTTP_OK){
				BufferedReader br = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream(),"utf-8"));
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
				log("i",TAG_LOG," response ="+sb.toString());
				dataServer = sb.toString();
				errorWS=false;
				errorCommunication=false;
			}else{
				log("i",TAG_LOG," getResponseMessage ="+urlConnection.getResponseMessage());
				errorCode = HttpResult;
			}
        } catch(IOException e) {        	
			e.printStackTrace();
		} finally {
			if(urlConnection!=null)
				urlConnection.disconnect();
		}

	}

	/**
	 * Passes a null token, so the DELETE goes out without an Authorization header.
	 */
	public void sendDataByDel(JSONObject parameters, String dir) {
		sendDataByDel(parameters, dir, null);
	}

	/**
	 * Same flow as the plain POST, but with the DELETE method; a non-null parameters object is
	 * still sent as a JSON body.
	 */
	public void sendDataByDel(Object parameters, String dir, String tokenJwt) {
		log("i",TAG_LOG,"***********************************");
		log("i",TAG_LOG,"URL DELETE ="+dir);
		log("i",TAG_LOG,"paramSend="+parameters);
		log("i",TAG_LOG,"***********************************");

		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(dir);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("DELETE");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			urlConnection.setConnectTimeout(10000);

			if(tokenJwt != null) {
				urlConnection.setRequestProperty
						("Authorization", "Bearer " + tokenJwt);
			}

			urlConnection.connect();

			if (parameters!=null) {
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
				writer.write(parameters.toString());
				writer.flush();
				writer.close();
			}

			StringBuilder sb = new StringBuilder();
			int HttpResult = urlConnection.getResponseCode();
			Map<String, List<String>> headers =   urlConnection.getHeaderFields();
			Set<String> hearderFieldsSet = headers.keySet();
			Iterator<String> hearderFieldsIter = hearderFieldsSet.iterator();

			while (hearderFieldsIter.hasNext()) {
				String headerFieldKey = hearderFieldsIter.next();
				List<String> headerFieldValue = headers.get(headerFieldKey);
				log("i",TAG_LOG," Header: "+headerFieldKey+" =:= ("+headerFieldValue.size()+") "+headers.get(headerFieldKey));
			}

			log("i",TAG_LOG," HttpResult ="+HttpResult+" <-----------------------------");
			if(HttpResult == HttpURLConnection.HTTP_OK){
				BufferedReader br = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream(),"utf-8"));
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
				log("i",TAG_LOG," response ="+sb.toString());
				dataServer = sb.toString();
				errorWS=false;
				errorCommunication=false;
			}else{
				log("i",TAG_LOG," getResponseMessage ="+urlConnection.getResponseMessage());
				errorCode = HttpResult;
			}
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			if(urlConnection!=null)
				urlConnection.disconnect();
		}

	}

	/**
	 * Method to get the country by Google
	 * 
	 * @return String - country obtained
	 */
	public String getCountryByGoogle() {			
		// Returns "none" when the page is not a 200, when no candidate other than one containing
		// "com" is found, or when an exception occurs.
		String dir ="http://www.google.com";
		String response ="none";
	      
	    try {				
	        URL url = new URL(dir);
	        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	        conn.setRequestMethod("GET");
	        conn.connect(); 
	        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
		        InputStream stream = conn.getInputStream();
		        boolean isCountry=false;
		        boolean lineDone=false;
		        InputStreamReader isr = new InputStreamReader(stream);
			    BufferedReader br = new BufferedReader(isr);
			    String line = null;
		        while (!isCountry && (line = br.readLine()) != null) {
		        	int initialIndex=0;
		        	lineDone=false;
		        	while(!lineDone){
		        		// The search starts at initialIndex; metaTag runs from "<meta" up to the
		        		// next ">", not including it, or is empty when either part is missing.
		        		int indexAntes = line.indexOf("<meta", initialIndex);
		        		int indexFin = indexAntes==-1 ? -1 : line.indexOf(">",indexAntes+1);
		        		String metaTag = indexFin==-1 ? "" : line.substring(indexAntes, indexFin);
		        		// First pattern: the suffix runs from just after "oogle." to the next
		        		// space; for metaTag "<meta a=google.es b", index is 9 and
		        		// substring(15,17) gives "es".
		        		if (metaTag.contains("oogle.") && metaTag.indexOf(" ",metaTag.indexOf("oogle.",0)+1)!=-1){        			
		        			int index=metaTag.indexOf("oogle.",0);
		        			response = metaTag.substring(index+6,metaTag.indexOf(" ",index+1));
		        			if (!response.contains("com")){
		        				isCountry=true;
		        				lineDone=true;
		        			}
		        		}
		        		int index = line.indexOf("oogle.",initialIndex);
		        		int slashIndex=line.indexOf("/",index);
		        		if (index!=-1 && slashIndex!=-1 && slashIndex<index+10){
		        			response = line.substring(index+6,slashIndex);
		        			// A candidate that contains "com" is kept in response but does not
		        			// stop the scan, so a later suffix on this line or a later line can
		        			// still replace it.
		        			if (!response.contains("com")){
		        				isCountry=true;
		        				lineDone=true;
		        			}
		        		}	 
		        		// Moving initialIndex past this match makes both searches on the next pass
		        		// start further along the line, so the inner loop ends once indexOf
		        		// returns -1.
		        		if (index!=-1){
		        			initialIndex=index+1;
		        		}
		        		// no more occurrences on the line: go on with the next line
		        		if (index==-1)
		        			lineDone=true;
		        	}
		        }		        
		        // A skipped candidate such as "com" is not a country
		        if (!isCountry)
		        	response = "none";
		        br.close();
	        }	        	        
	        // Set to false for any status that did not throw, including non-200 statuses, in which
	        // case response stays "none".
	        errorCommunication=false; 
	        conn.disconnect();
	    } catch(Exception e) {
	    	log("e",TAG_LOG,"Error in get country send data by GET: "+e.toString());
	    	errorCommunication=true;
	    }
	    return response;
	    
	}
	
	/**
	 * Method to analyze the response returned by the server
	 * 
	 * @param urlConnection  connection to analyze
	 */
	private void analyzeResponse(HttpURLConnection urlConnection) {
        // A 200 stores the body and clears both flags. An admitted error status keeps its code and
        // sets errorWS. Any other status becomes errorCode 1 with errorCommunication set.
        if (urlConnection!=null){
	    	//COMPROBACION COMUNICACION ERRONEA 001
	    	try {
	    		// If reading the status throws, the catch below sets only errorCommunication;
	    		// errorWS and errorCode keep their earlier values.
	    		int statusCode = urlConnection.getResponseCode();
	            log("i",TAG_LOG,"+++++++++++++++++++++++++++++++++++");
	            log("i",TAG_LOG,"statusCode = "+statusCode);

	            if (statusCode==HttpURLConnection.HTTP_OK){
	            	StringBuilder sb = new StringBuilder();
	            	BufferedReader br = new BufferedReader(
	            			new InputStreamReader(urlConnection.getInputStream(),"utf-8"));
	            	String line = null;
	            	while ((line = br.readLine()) != null) {
	            		sb.append(line).append("\n");
					}
	            	if (sb.length()>0){
	            		// Removes only the last newline, so "a\nb\n" becomes "a\nb"; the length
	            		// check skips an empty body, which has no newline to find.
	            		sb.delete(sb.lastIndexOf("\n"), sb.length());
					}
	            	br.close();
	            	// An empty body is still stored in dataServer and treated as a success.
	            	String response  = sb.toString();
	            	log("i",TAG_LOG,"response OK ="+response);
	                if (response!=null){
	                	dataServer=response;
	                	if (response!=null){
	                        log("e",TAG_LOG,"NO error 00 ");
		                	errorCommunication=false;
		                	errorWS=false;
	                	}
	                	else{
		                	log("e",TAG_LOG,"error Comunication 11 ");		                	
		                	errorCommunication=true;
	                    	errorWS=false;
	                	}
	                }
	                else{
	                	log("e",TAG_LOG,"error Comunication 22 ");
                    	errorCommunication=true;
                    	errorWS=false;
	                }
	            }
	            else{
	            	// errorCode is stored before it is checked, and it is replaced only when the
	            	// status is not admitted.
	            	errorCode = statusCode;
	            	StringBuilder sb = new StringBuilder();
	            	// the body of an error response is only available through the error stream
	            	InputStream errorStream = urlConnection.getErrorStream();
	            	if (errorStream != null) {
		            	BufferedReader br = new BufferedReader(
		            			new InputStreamReader(errorStream,"utf-8"));
		            	// The error body is read only if bytes are already buffered, and it is
		            	// only logged; dataServer keeps its earlier value.
		            	if (br.ready()){
			            	String line = null;
			            	while ((line = br.readLine()) != null) {
			            		sb.append(line).append("\n");
							}
			            	if (sb.length()>0){
			            		sb.delete(sb.lastIndexOf("\n"), sb.length());
			            	}
			            	br.close();
			            	String response = sb.toString();
			            	log("i",TAG_LOG,"response ERROR ="+response);
		            	}
	            	}
	            	// Only the status codes in admittedErrorCodes count as answers from the web
	            	// service: errorWS becomes true and errorCommunication false. Any other
	            	// non-200 status, for example 503, is replaced by errorCode 1 and treated as a
	            	// communication error.
	            	if (admittedErrorCodes.contains(errorCode)){
	            		errorCommunication=false;
	                	errorWS = true;
	            	}
	            	else{
                    	errorCode=1;
                    	errorCommunication=true;
                    	errorWS = false;
	            	}
	            }	            
	            
	        } catch(Exception e) { 
	        	// Leaves errorWS and errorCode unchanged, so the flags can hold values from an
	        	// earlier response.
	        	errorCommunication=true;
	        } 
	    	log("i",TAG_LOG,"+++++++++++++++++++++++++++++++++++");
        }
        else {
            log("i",TAG_LOG,"+++++++++++++++++++++++++++++++++++"); 
            log("i",TAG_LOG,"there is not connection: connection= null");
            log("i",TAG_LOG,"+++++++++++++++++++++++++++++++++++"); 
            errorCommunication=true;
        }
	}
	
	/**
	 * Method to get string in JSONObject format 
	 * @param data  string with data to convert
	 * @return JSONObject  resulting object
	 */
	private JSONObject getJSON(String data) {
            // An empty string gives an empty object; a null string throws inside the try and falls
            // into the retry path.
            JSONObject jo=null;
            try{
                if (!data.isEmpty())
                   jo = (JSONObject) new JSONTokener(data).nextValue();
                else
                   jo = new JSONObject();
            }catch(Exception ex){
                try{
                    log("e",TAG_LOG,"Error getJSON probar JSONArray: "+ex.toString());
                    // Text that does not parse to a JSONObject, such as "[1,2]", is wrapped as
                    // {"jsonArray":[1,2]} and parsed again; if that also fails, null is returned.
                    String datosJA = "{\"jsonArray\":"+data+"}";
                    jo = (JSONObject) new JSONTokener(datosJA).nextValue();
                }catch(Exception e){
                    e.printStackTrace();
                    log("e",TAG_LOG,"Error getJSON: "+e.toString());
                    jo=null;
                }
            }    
            return jo;
	}
	

	private void log(String typeMsg, String tag, String message){
	}

	/**
	 * Builds a TLS socket factory whose only trusted certificate is the one read from the asset
	 * file, so the POST over HTTPS only accepts server chains that lead to it.
	 */
	private static class CustomSSLSocketFactory {

		/**
		 * Static, so every CommunicationWS instance shares one factory once it has been built.
		 */
		private static SSLSocketFactory sslSocketFactory;
		// fichero de certificado.
		private static final String FICHERO_CERT = "certificado.crt";

		static SSLSocketFactory getSSLSocketFactory(Context ctx) throws CertificateException,
				IOException, GeneralSecurityException {

			// Only the first call reads the asset; later calls return the cached factory and
			// ignore ctx.
			if(sslSocketFactory == null) {
				// Cargar CAs de un Input Stream
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				Certificate ca;
				// Leer fichero de certificado
				InputStream caInput = new BufferedInputStream
						(ctx.getAssets().open(FICHERO_CERT));
				try {
					// Certificados de generar
					ca = cf.generateCertificate(caInput);
				} finally {
					caInput.close();
				}
				// Crear almacén de claves usando el certificado.
				String keyStoreType = KeyStore.getDefaultType();
				KeyStore keyStore = KeyStore.getInstance(keyStoreType);
				// load(null, null) sets up an empty key store, which is required before
				// setCertificateEntry can add the certificate.
				keyStore.load(null, null);
				keyStore.setCertificateEntry("ca", ca);
				// Crear a TrustManager que confía en el CA
				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
				tmf.init(keyStore);
				// Crearemos un socket seguro el cual usuará nuestro administrador de confianza
				SSLContext context = SSLContext.getInstance("TLS");
				// Null key managers mean no client certificate is offered; a null SecureRandom
				// makes the context use the default source.
				context.init(null, tmf.getTrustManagers(), null);
				sslSocketFactory = context.getSocketFactory();
			}
			return sslSocketFactory;
		}
	}
    
}
