package com.lanritec.cws.util;

import com.lanritec.cws.exception.CwsCommunicationException;
import com.lanritec.cws.exception.CwsServiceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Util to perform HTTP connections.
 *
 */
public class HttpConnections {

	private static final Logger LOG = LogManager.getLogger(HttpConnections.class);

	private static final int HTTP_OK_CODE = 200;
	private static final String HTTP_REQUEST_ERROR = "An error has occurred during HTTP request.";
	private static final String HTTP_CLIENT_CLOSE_ERROR = "An error has occurred closing HTTP client.";
	private static final String SSL_INSTANCE_NAME = "TLSv1.2";

	/**
	 * If true, execute the REST requests using proxy.
	 */
	private boolean proxy;
	/**
	 * Change proxy host (if needed).
	 */
	private String proxyHost;
	/**
	 * Change proxy port (if needed).
	 */
	private int proxyPort;
	/**
	 * If true, trust all SSL certificates.
	 */
	private boolean trustAll;

	/**
	 * Perform a POST request and return the response as a string.
	 * @param targetURL to send the request.
	 * @param token to perform basic authentication.
	 * @param body of the request.
	 * @param isJson true if the content type must be json.
	 * @throws CwsCommunicationException throws when is a not 2XX or 3XX status code
	 */
	public String sendPostRequest(String targetURL, String token, String body, boolean isJson) throws CwsCommunicationException, CwsServiceException {
		// The token is sent as the Basic user name with an empty password.
		return this.sendRequest(new HttpPost(targetURL), this.getEncodedToken(token), body, isJson);
	}

	/**
	 * Perform a PUT request and return the response as a string.
	 * @param targetURL to send the request.
	 * @param token to perform basic authentication.
	 * @param body of the request.
	 * @param isJson true if the content type must be json.
	 * @throws CwsCommunicationException throws when is a not 2XX or 3XX status code
	 */
	public String sendPutRequest(String targetURL, String token, String body, boolean isJson) throws CwsCommunicationException, CwsServiceException {
		return this.sendRequest(new HttpPut(targetURL), this.getEncodedToken(token), body, isJson);
	}

	/**
	 * Perform a PUT request using basic auth and return the response as a string.
	 * @param targetURL to send the request.
	 * @param user to perform basic authentication.
	 * @param password to perform basic authentication.
	 * @param body of the request.
	 * @param isJson true if the content type must be json.
	 * @throws CwsCommunicationException throws when is a not 2XX or 3XX status code.
	 */
	public String sendPutRequest(String targetURL, String user, String password, String body, boolean isJson) throws CwsCommunicationException, CwsServiceException {
		return this.sendRequest(new HttpPut(targetURL), this.getEncodedToken(user, password), body, isJson);
	}

	/**
	 * Perform a GET request and return the response as a string.
	 * @param targetURL to send the request.
	 * @param token to perform basic authentication.
	 * @param isJson true if the content type must be json.
	 * @throws CwsCommunicationException throws when is a not 2XX or 3XX status code.
	 */
	public String sendGetRequest(String targetURL, String token, boolean isJson) throws CwsCommunicationException, CwsServiceException {
		return this.sendRequest(new HttpGet(targetURL), this.getEncodedToken(token), null, isJson);
	}

	/**
	 * Perform a GET request using basic auth and return the response as a string.
	 * @param targetURL to send the request.
	 * @param user to perform basic authentication.
	 * @param password to perform basic authentication.
	 * @param isJson true if the content type must be json.
	 * @throws CwsCommunicationException throws when is a not 2XX or 3XX status code.
	 */
	public String sendGetRequest(String targetURL, String user, String password, boolean isJson) throws CwsCommunicationException, CwsServiceException {
		return this.sendRequest(new HttpGet(targetURL), this.getEncodedToken(user, password), null, isJson);
	}

	/**
	 * Perform a DELETE request and return the response as a string.
	 * @param targetURL to send the request.
	 * @param token to perform basic authentication.
	 * @param isJson true if the content type must be json.
	 * @throws CwsCommunicationException throws when is a not 2XX or 3XX status code.
	 */
	public String sendDeleteRequest(String targetURL, String token, boolean isJson) throws CwsCommunicationException, CwsServiceException {
		return this.sendRequest(new HttpDelete(targetURL), this.getEncodedToken(token), null, isJson);
	}

	/***
	 * Build an httpClient
	 * @return Closeable httpClient
	 */
	private CloseableHttpClient buildHttpClient() {		
		// Stays null when the TLS context cannot be created or initialised; that error is only
		// logged.
		CloseableHttpClient client = null;
		try {
			final HttpClientBuilder clientBuilder = HttpClients.custom();

			// Both the context and the socket factory are limited to TLSv1.2 through this one
			// constant.
			final SSLContext sslCtx = SSLContext.getInstance( SSL_INSTANCE_NAME );

			if (this.trustAll) {
				sslCtx.init(null, new TrustManager[] { new TrustAllTrustManager() }, null);
			} else {
				// Null managers make the context fall back to the JVM default key and trust
				// stores.
				sslCtx.init(null, null, null);
			}

			// Host names are only left unchecked when all certificates are trusted
			SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslCtx, new String[] { SSL_INSTANCE_NAME }, null,
					this.trustAll ? new NoopHostnameVerifier() : SSLConnectionSocketFactory.getDefaultHostnameVerifier());
			clientBuilder.setSSLSocketFactory(sslSocketFactory);

			if (this.proxy) {
				// Proxy host and port are read only here, and only when proxy is true.
				HttpHost proxy = new HttpHost(proxyHost, proxyPort);
				clientBuilder.setProxy(proxy);
			}

			client = clientBuilder.build();
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			LOG.error("An error has occurred during SSL Context initialization.", e);
		}
		
		return client;
	}

	/***
	 * Set HTTP request headers
	 */
	private void setHttpRequestHeaders(boolean isJson, String encodedToken, HttpRequestBase request) {
		// This Content-Type is sent on GET and DELETE as well, even though they carry no body.
		if (isJson) {
			request.setHeader("Content-Type", "application/json");
		} else {
			request.setHeader("Content-Type", "application/xml");
		}
		request.setHeader("User-Agent", "EVO Snap API/1.0");
		request.setHeader("Authorization", "Basic " + encodedToken);
		// Built from the URI host alone, so a non-default port is not part of this header.
		request.setHeader("Host", request.getURI().getHost());
		request.setHeader("Connection", "Keep-Alive");
	}

	/***
	 * Perform an HTTP request
	 */
	private String executeRequest(HttpClient client, HttpRequestBase request) throws CwsCommunicationException, ClientProtocolException, IOException, CwsServiceException { 
		String result = null;		
		HttpResponse response = client.execute(request);
		if (LOG.isDebugEnabled()) {
			LOG.debug("Status: " + response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
		}

		HttpEntity resEntity = response.getEntity();
		if (resEntity != null) {
			// Lines are joined with no separator, so line breaks in the body are dropped. The
			// result stays null when the response has no entity.
			BufferedReader br = new BufferedReader(new InputStreamReader((resEntity.getContent())));
			StringBuilder data = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				data.append(line);
			}				
			result = data.toString();
		}

		// Integer division accepts 200 to 399 only. For example, 204/200 and 302/200 give 1, while
		// 199 gives 0 and 404 gives 2.
		if (response.getStatusLine().getStatusCode() / HTTP_OK_CODE != 1) {
			// The error body is first read as a service exception with the untyped mapper. A null
			// or unparsable body yields null and falls through to the generic exception, which
			// carries the status, reason and raw body.
			CwsServiceException serviceException = JsonUtil.fromJson(result, CwsServiceException.class);
			if (serviceException != null) {
				// Resets the stack trace to this point rather than where the JSON reader
				// constructed the object.
				serviceException.fillInStackTrace();
				throw serviceException;
			}
			CwsCommunicationException e = new CwsCommunicationException();
			e.setStatusCode(response.getStatusLine().getStatusCode());
			e.setReason(response.getStatusLine().getReasonPhrase());
			e.setResponse(result);
			throw e;
		}
		
		return result;
	}

	/***
	 * Encode token
	 */
	private String getEncodedToken(String token) {
		// Appends a colon before encoding: "abc" becomes "abc:", which encodes to "YWJjOg==".
		StringBuilder sb = new StringBuilder(token);
		sb.append(":");
		return new String(Base64.encodeBase64(sb.toString().getBytes()));
	}

	/***
	 * Encode user and password
	 */
	private String getEncodedToken(String user, String password) {
		// Joined as user:password before encoding: "u" and "p" give "u:p", which encodes to
		// "dTpw".
		StringBuilder sb = new StringBuilder(user);
		sb.append(":");
		sb.append(password);
		return new String(Base64.encodeBase64(sb.toString().getBytes()));
	}

	/***
	 * Send an HTTP request
	 */
	private String sendRequest(HttpRequestBase request, String token, String body, boolean isJson) throws CwsCommunicationException, CwsServiceException {
		String result = null;

		// A new client is built for every request and closed in the finally block, so no
		// connections are reused across calls.
		CloseableHttpClient client = buildHttpClient();
		try {
			// Only POST and PUT take a body; for GET and DELETE it is ignored.
			// StringEntity(String) encodes the body as ISO-8859-1.
			if (body != null && request instanceof HttpEntityEnclosingRequestBase) {
				((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(body));
			}
			setHttpRequestHeaders(isJson, token, request);

			LOG.debug("EXECUTING REQUEST...");
			result = executeRequest(client, request);		

		} catch (IOException e) {
			LOG.error(HTTP_REQUEST_ERROR, e);
			throw new CwsCommunicationException(e);
		} finally {
			// Runs on success and on failure. The connection is released before its client is
			// closed, and a close failure is only logged so it cannot replace the request's
			// outcome.
			request.releaseConnection();
			try {
				client.close();
			} catch (IOException e) {
				LOG.warn(HTTP_CLIENT_CLOSE_ERROR, e);
			}
		}
		return result;
	}

	public boolean isProxy() {
		return proxy;
	}

	public void setProxy(boolean proxy) {
		this.proxy = proxy;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public boolean isTrustAll() {
		return trustAll;
	}

	public void setTrustAll(boolean trustAll) {
		this.trustAll = trustAll;
	}

	/**
	 * Accepts every client and server chain without checking it. It is installed only when
	 * trustAll is set.
	 */
	private static class TrustAllTrustManager implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}

}
