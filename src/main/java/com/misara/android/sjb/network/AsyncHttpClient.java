/*
 * HTTP client for the news service, built on one process-wide Apache DefaultHttpClient whose
 * pooled, thread-safe connection manager is configured once in the static block. That setup covers
 * HTTP/1.1, pool limits, timeouts, no redirects, and gzip requested and decoded transparently.
 * Each execute or post call reruns Apn.init() and sets or clears the shared default proxy before
 * sending. It builds the URL from IAsyncRequest's scheme, host and agent constants and yields the
 * body only on status 200; other statuses drain the body and give null. Instance fields remember
 * the last request, response, stream and reader so close() and abort() can release them. The
 * upload methods use HttpURLConnection instead and so bypass the pool, the proxy setting and the
 * gzip handling.
 */
package com.misara.android.sjb.network;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class AsyncHttpClient extends IAsyncRequest {

	/**
	 * Cap on pooled connections across all routes together.
	 */
	private static final int MAX_TOTAL_CONNECTION = 100;

	/**
	 * Default per-route cap; the static block raises one route to 50.
	 */
	private static final int MAX_ROUTE_CONNECTIONS = 20;

	/**
	 * Milliseconds allowed to establish a connection.
	 */
	private static final int DEFAULT_CONN_TIMEOUT = 10000;

	/**
	 * Milliseconds a socket read may block before timing out.
	 */
	private static final int DEFAULT_READ_TIMEOUT = 20000;

	/**
	 * Milliseconds a caller waits for a free pooled connection before failing.
	 */
	private static final int DEFAULT_WAIT_TIMEOUT = 10000;

	/**
	 * Static and shared by every instance and thread; close() prunes it and shutdown() ends it.
	 */
	private static ThreadSafeClientConnManager mConnManager;

	/**
	 * Shared client; a proxy set on its params by any call applies to every later request from any
	 * instance.
	 */
	private static DefaultHttpClient mHttpClient;

	/**
	 * Last request built by execute; abort() and close() act on this one only.
	 */
	private HttpRequestBase mHttpRequest;

	private HttpResponse mHttpResponse;

	/**
	 * Stream of the last 200 response, released by close().
	 */
	private InputStream mInputStream;

	private BufferedReader mReader;

	/**
	 * Set only by execute(RequestEntity), but fillHeader reads it on every execute, so its headers
	 * also reach later execute(String...) calls on this instance.
	 */
	private RequestEntity mRequestEntity;

	static {
		// Runs once when the class loads; all instances share the client built here.
		HttpParams httpParams = new BasicHttpParams();

		// set http protocol params
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		// set connection pool limits and wait timeout
		ConnManagerParams.setMaxTotalConnections(httpParams, MAX_TOTAL_CONNECTION);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS);
		HttpHost localhost = new HttpHost("locahost", 80);
		// Only the route to this exact host on port 80 gets 50 connections; every other route
		// keeps the default of 20.
		connPerRoute.setMaxForRoute(new HttpRoute(localhost), 50);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
		ConnManagerParams.setTimeout(httpParams, DEFAULT_WAIT_TIMEOUT);

		// set con timeout
		HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONN_TIMEOUT);

		// set rev timeout
		HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_READ_TIMEOUT);

		// 8 KB socket buffer.
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192 * 1);

		// With redirects off, a 3xx response reaches the default branch below and the call returns
		// null.
		HttpClientParams.setRedirecting(httpParams, false);

		// set http and https support
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// use thread safe manager
		mConnManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		mHttpClient = new DefaultHttpClient(mConnManager, httpParams);

		// Adds gzip only when no Accept-Encoding is present, so a header supplied through
		// fillHeader takes precedence.
		mHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
				if (!request.containsHeader("Accept-Encoding")) {
					request.addHeader("Accept-Encoding", "gzip");
				}
			}
		});
		// Wraps the entity when Content-Encoding lists gzip, so getContent() callers read plain
		// bytes. It returns on the first match so the entity is wrapped only once.
		mHttpClient.addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {

				final HttpEntity entity = response.getEntity();
				// Responses without a body have no entity, hence the null guard.
				final Header ceheader = entity != null ? entity.getContentEncoding() : null;
				if (ceheader != null) {
					HeaderElement[] codecs = ceheader.getElements();
					for (int i = 0; i < codecs.length; i++) {
						if (codecs[i].getName().equalsIgnoreCase("gzip")) {
							response.setEntity(new GzipDecompressingEntity(response.getEntity()));
							return;
						}
					}
				}
			}
		});

	}

	@Override
	public InputStream execute(RequestEntity requestEntity) throws Exception {

		// A null entity skips everything and returns null without any request.
		mRequestEntity = requestEntity;

		InputStream is = null;
		if (mRequestEntity != null) {

			Apn.init();
			if (Apn.M_USE_PROXY) {
				HttpHost proxy = new HttpHost(Apn.M_APN_PROXY, Apn.M_APN_PORT);
				mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else {
				// The client is shared, so the proxy must be cleared explicitly or one set by an
				// earlier call would stay in force.
				mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
			}

			// method 1 is a GET request, anything else is sent as POST
			if (mRequestEntity.getMethod() == 1) {

				// Parameters are UTF-8 URL-encoded into the query string, with HTTP_AGENT as the
				// path; port -1 leaves the scheme default.
				URI uri = URIUtils.createURI(HTTP_SCHEME, HTTP_HOST, -1, HTTP_AGENT,
						URLEncodedUtils.format(fillGetParams(), HTTP.UTF_8), null);

				Log.e("url", uri.toString());
				mHttpRequest = new HttpGet(uri);

			} else {

				// POST carries no query; the same parameters go form-encoded in the body.
				URI uri = URIUtils.createURI(HTTP_SCHEME, HTTP_HOST, -1, HTTP_AGENT, null, null);

				Log.e("url", uri.toString());
				HttpPost httpPost = new HttpPost(uri);
				httpPost.setEntity(fillPostParams());

				mHttpRequest = httpPost;
			}

			// Must follow creation of mHttpRequest, since fillHeader writes its headers onto it.
			fillHeader();

			mHttpResponse = mHttpClient.execute(mHttpRequest);
			switch (mHttpResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				HttpEntity httpEntity = mHttpResponse.getEntity();
				if (httpEntity != null) {
					// The stream is returned unread; its connection stays leased until it is read
					// to the end or close()/abort() is called.
					mInputStream = httpEntity.getContent();
				}
				is = mInputStream;
				break;
			default:
				// 其它状态的应答体也要读完，连接才回到连接池
				EntityUtils.consume(mHttpResponse.getEntity());
			}
		}
		return is;
	}

	/**
	 * Plain GET of a full URL with no parameters; headers still come from any stored
	 * RequestEntity.
	 */
	public InputStream execute(String url) throws Exception {
		InputStream is = null;

		Apn.init();
		if (Apn.M_USE_PROXY) {
			HttpHost proxy = new HttpHost(Apn.M_APN_PROXY, Apn.M_APN_PORT);
			mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
		}

		mHttpRequest = new HttpGet(url);

		fillHeader();

		mHttpResponse = mHttpClient.execute(mHttpRequest);
		switch (mHttpResponse.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			HttpEntity httpEntity = mHttpResponse.getEntity();
			if (httpEntity != null) {
				mInputStream = httpEntity.getContent();
			}
			is = mInputStream;
			break;
		default:
			EntityUtils.consume(mHttpResponse.getEntity());
		}

		return is;
	}

	public String execute(String messageName, String paramStr) throws ClientProtocolException, IOException {

		Apn.init();
		StringBuffer out = new StringBuffer();
		String results = null;

		if (Apn.M_USE_PROXY) {
			HttpHost proxy = new HttpHost(Apn.M_APN_PROXY, Apn.M_APN_PORT);
			mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
		}

		String url = HTTP_SCHEME + "://" + HTTP_HOST + HTTP_AGENT + "/" + messageName + "/" + paramStr;
		if (paramStr == null) {
			url = HTTP_SCHEME + "://" + HTTP_HOST + HTTP_AGENT + "/" + messageName;
		}
		Log.e("url", url);
		mHttpRequest = new HttpGet(url);

		fillHeader();

		Log.e("sjb", "url: " + url);
		mHttpResponse = mHttpClient.execute(mHttpRequest);
		switch (mHttpResponse.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			HttpEntity httpEntity = mHttpResponse.getEntity();
			if (httpEntity != null) {
				mInputStream = httpEntity.getContent();
				// Decodes with the platform default charset, since no charset is passed.
				mReader = new BufferedReader(new InputStreamReader(mInputStream));

				if (mReader != null) {
					String s = mReader.readLine();
					// Lines are joined without separators, so line breaks in the body are dropped.
					while (s != null) {
						out.append(s);
						s = mReader.readLine();
					}
				}
			}

			// A 200 with no entity gives "" here, while any other status leaves results null.
			results = out.toString();
			break;
		default:
			EntityUtils.consume(mHttpResponse.getEntity());
		}

		return results;
	}

	/**
	 * Form-encoded POST to the agent path built from messageName, with fixed Accept and
	 * Content-Type headers. It builds its own HttpPost and never stores it in mHttpRequest, so
	 * abort() cannot cancel it and no RequestEntity headers are added.
	 */
	public String post(String messageName, Map<String, String> map) throws ClientProtocolException, IOException {
		Apn.init();
		StringBuffer out = new StringBuffer();
		String results = null;

		if (Apn.M_USE_PROXY) {
			HttpHost proxy = new HttpHost(Apn.M_APN_PROXY, Apn.M_APN_PORT);
			mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
		}

		String url = HTTP_SCHEME + "://" + HTTP_HOST + HTTP_AGENT + "/" + messageName;
		Log.e("url", url);

		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(fillPostParams(map));

		Map<String, String> header = new HashMap<String, String>();
		header.put("Accept",
				"application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
		header.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		fillHeader(httpPost, header);

		mHttpResponse = mHttpClient.execute(httpPost);
		switch (mHttpResponse.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			HttpEntity httpEntity = mHttpResponse.getEntity();
			if (httpEntity != null) {
				mInputStream = httpEntity.getContent();
				mReader = new BufferedReader(new InputStreamReader(mInputStream));

				if (mReader != null) {
					String s = mReader.readLine();
					while (s != null) {
						out.append(s);
						s = mReader.readLine();
					}
				}
			}

			results = out.toString();
			break;
		default:
			EntityUtils.consume(mHttpResponse.getEntity());
		}

		return results;
	}

	/**
	 * Sends params as the raw POST body over HttpURLConnection and returns the body joined without
	 * line breaks. Any exception returns null, including an error status, because getInputStream()
	 * throws for one.
	 */
	public String upload(String messageName, String params) {
		StringBuilder sb = new StringBuilder();
		try {
			HttpURLConnection con = openConnection(new URL(HTTP_SCHEME + "://" + HTTP_HOST + HTTP_AGENT + "/" + messageName), true,
					true, "POST");
			BufferedOutputStream out = new BufferedOutputStream(con.getOutputStream());
			// getBytes() encodes with the platform default charset, while the reply below is
			// decoded as UTF-8.
			out.write(params.getBytes());
			out.flush();
			out.close();

			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String result = null;
			StringBuffer strBuffer = new StringBuffer();
			while ((result = br.readLine()) != null) {
				sb.append(result);
			}
			result = strBuffer.toString();
			strBuffer.delete(0, strBuffer.length());
			if (br != null) {
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return sb.toString();
	}

	/**
	 * Configures but does not connect; the connection opens on the first getOutputStream() or
	 * getInputStream(). A null method falls back to GET, and every request is labelled as JSON.
	 */
	public static final HttpURLConnection openConnection(URL url, boolean in, boolean out, String requestMethode) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoInput(in);
		con.setDoOutput(out);
		con.setRequestMethod(requestMethode == null ? "GET" : requestMethode);
		con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		con.addRequestProperty("connection", "keep-alive");
		con.addRequestProperty("Charsert", "UTF-8");
		return con;
	}

	/**
	 * Map entries are added as request headers, not body fields; nothing is written to the output
	 * stream before the response is read.
	 */
	public String upload(String messageName, Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		try {
			HttpURLConnection con = openConnection(new URL(HTTP_SCHEME + "://" + HTTP_HOST + HTTP_AGENT + "/" + messageName), true,
					true, "POST");

			for (Entry<String, String> entry : map.entrySet()) {
				// addRequestProperty appends, so a key already set by openConnection gets a second
				// value rather than being replaced.
				con.addRequestProperty(entry.getKey(), entry.getValue());
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String result = null;
			while ((result = br.readLine()) != null) {
				sb.append(result);
			}
			if (br != null) {
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return sb.toString();
	}

	/**
	 * UTF-8 form encoding in map iteration order; for example {"a":"b c"} becomes a=b+c.
	 */
	private UrlEncodedFormEntity fillPostParams(Map<String, String> param) throws IOException {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		for (Entry<String, String> entry : param.entrySet()) {

			formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return new UrlEncodedFormEntity(formparams, HTTP.UTF_8);
	}

	/**
	 * Requires mRequestEntity to be set, so only the execute(RequestEntity) path calls it.
	 */
	private List<NameValuePair> fillGetParams() {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		Map<String, String> params = mRequestEntity.getParams();
		for (Entry<String, String> entry : params.entrySet()) {

			qparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return qparams;
	}

	private UrlEncodedFormEntity fillPostParams() throws IOException {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		Map<String, String> params = mRequestEntity.getParams();
		for (Entry<String, String> entry : params.entrySet()) {

			formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		return new UrlEncodedFormEntity(formparams, HTTP.UTF_8);
	}

	/**
	 * setHeader replaces any existing header of the same name instead of adding a duplicate.
	 */
	private void fillHeader() {
		if (mRequestEntity != null) {
			Map<String, String> headerMap = mRequestEntity.getHeaders();
			for (Entry<String, String> entry : headerMap.entrySet()) {
				mHttpRequest.setHeader(entry.getKey(), entry.getValue());
			}
		}
	}

	private void fillHeader(HttpPost httpPost, Map<String, String> headerMap) {

		for (Entry<String, String> entry : headerMap.entrySet()) {
			httpPost.setHeader(entry.getKey(), entry.getValue());
		}

	}

	/**
	 * The static client is never rebuilt, so after this every instance's requests fail.
	 */
	public static void shutdown() {
		mHttpClient.getConnectionManager().shutdown();
	}

	/**
	 * Closes the reader before the stream it wraps, then aborts the request so its connection is
	 * released. Finally it drops expired connections and any idle for 30 seconds or more from the
	 * shared pool.
	 */
	public void close() {
		if (mReader != null) {
			try {
				mReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		abort();
		mConnManager.closeExpiredConnections();
		mConnManager.closeIdleConnections(30, TimeUnit.SECONDS);
	}

	/**
	 * Affects only the last request stored by execute; post() and the upload methods are
	 * unaffected.
	 */
	public void abort() {
		if (mHttpRequest != null) {

			mHttpRequest.abort();
		}
	}

	/**
	 * Entity that the response interceptor swaps in so callers receive the gzip body already
	 * decompressed.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {
		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException, IllegalStateException {
			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// The decompressed size is unknown in advance, so the wrapped Content-Length cannot be
			// reported.
			return -1;
		}
	};

	/**
	 * Exposes the shared client, including whatever proxy the last call set on it.
	 */
	public static HttpClient getHttpClient() {
		return mHttpClient;
	}
}
