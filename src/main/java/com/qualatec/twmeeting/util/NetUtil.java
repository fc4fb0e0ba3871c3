/*
 * Wraps one shared Apache HttpClient for JSON GET, POST and PUT calls, file and image downloads
 * and multipart uploads, and decodes bitmaps from app resources or files with optional
 * downsampling. Every network method gets the client from getHttpClient, which builds it on first
 * use through makeClient; closehttpclient shuts it down and clears it, so the next request builds
 * a fresh one. The JSON calls send the same header set, unwrap gzip bodies and read the body line
 * by line into one string. Downloads stream the body to a file and, when a Handler is given, post
 * progress text under the caller's message id through sendMsg. For page images, computeSampleSize
 * picks the shrink factor that getPageFromSdcard decodes with.
 */
package com.qualatec.twmeeting.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class NetUtil {
	/**
	 * Shared by every request; null until the first getHttpClient call and again after
	 * closehttpclient.
	 */
	private static DefaultHttpClient custclient = null;

	/**
	 * Result of dohttpget: code stays -1 only if execute throws, and content is set only on a 200
	 * that carries a body, otherwise it is null.
	 */
	public static class GetRes {
		public int code;
		public String content;
	}

	// Socket factory whose trust managers are the platform's default ones.
	static class MySSLSocketFactory extends SSLSocketFactory {
		/**
		 * Field initializers run right after super(truststore), so the context exists before the
		 * constructor body initializes it; getInstance failing surfaces as the declared
		 * NoSuchAlgorithmException.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// No key managers means no client certificate is offered, and a null random source
			// lets the provider pick its default SecureRandom.
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket() throws IOException {
			// Unconnected sockets come from sslContext rather than from the context the parent
			// built around the truststore.
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			// Layered sockets, used to run TLS over an existing connection such as a proxy tunnel,
			// also come from sslContext; autoClose decides whether closing the TLS socket closes
			// the one underneath.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

	}

	/**
	 * Shutting down the connection manager closes every pooled connection; any exception is
	 * swallowed so callers can call this at teardown whether or not a client exists.
	 */
	public static void closehttpclient() {
		try {
			if (custclient != null) {
				custclient.getConnectionManager().shutdown();
				custclient = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Gives a raw shrink factor from options, which must already hold outWidth and outHeight.
	 * lowerBound is the least factor that keeps the pixel count within maxNumOfPixels, upperBound
	 * the greatest that keeps the shorter side at least minSideLength; -1 switches either limit
	 * off. Example: 4000x3000, maxNumOfPixels 1,000,000, minSideLength -1 gives lowerBound
	 * ceil(sqrt(12)) = 4 and upperBound 128, so 4 is returned.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),
				Math.floor(h / minSideLength));

		// Example: 4000x3000 with minSideLength 1000 gives upperBound min(4, 3) = 3, and with
		// 1,000,000 pixels lowerBound is 4, so the pixel limit wins with 4. A minSideLength larger
		// than the image gives upperBound 0, which also lands here.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Rounds the raw factor up to a power of two when it is at most 8, else up to a multiple of 8:
	 * 3 becomes 4, 5 becomes 8, and 13 becomes (13 + 7) / 8 * 8 = 16. A raw factor of 0 or 1 stays
	 * 1 because the loop never runs.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * Any status that arrives is returned in code rather than thrown; only a 200 fills content.
	 * Exceptions from execute or from reading are printed, the request aborted and the exception
	 * rethrown.
	 */
	public static GetRes dohttpget(String url, String token) throws Throwable {
		HttpGet httpget = new HttpGet(url);
		GetRes res = new GetRes();
		// -1 is what the caller sees if no status line was read.
		res.code = -1;
		httpget.setHeader("Accept", "application/json");
		httpget.setHeader("Content-Type", "application/json");
		httpget.setHeader("Accept-Encoding", "gzip, deflate");
		httpget.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
		httpget.setHeader("Accept-Charset", "gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");
		// The auth header is sent only when a token is given.
		if (token != null) {
			httpget.setHeader("X-meeting-authtoken", token);
		}
		BufferedInputStream in = null;
		try {
			HttpResponse httpResponse = getHttpClient().execute(httpget);
			res.code = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					Header contentEncoding = entity.getContentEncoding();
					boolean gzipped = false;
					if (contentEncoding != null) {
						HeaderElement[] codecs = contentEncoding.getElements();
						// Only gzip is unwrapped here; any other listed coding leaves the body
						// read as it arrives.
						for (int i = 0; i < codecs.length; i++) {
							if (codecs[i].getName().equalsIgnoreCase("gzip"))
								gzipped = true;
						}
					}
					InputStream inh = entity.getContent();

					if (gzipped) {
						in = new BufferedInputStream(new GZIPInputStream(inh));
					} else {
						in = new BufferedInputStream(inh);
					}
					// The body is decoded as UTF-8 whatever charset the response declares.
					BufferedReader inp = new BufferedReader(new InputStreamReader(in, "UTF-8"));

					String line = null;
					StringBuffer strBuf = new StringBuffer();
					// readLine drops line terminators, so a body spread over several lines comes
					// back joined with no separators.
					while ((line = inp.readLine()) != null) {
						strBuf.append(line);
					}
					res.content = strBuf.toString();
				}
			}
			// Reading what is left of the body (the end of a gzip stream, or a non-200 body) hands
			// the connection back to the pool.
			if (httpResponse.getEntity() != null) {
				httpResponse.getEntity().consumeContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A request that failed part way gives up its connection, so the pool gets it back.
			httpget.abort();
			throw e;
		} catch (Throwable t) {
			throw t;
		}
		return res;
	}

	/**
	 * Returns the body on a 200, an empty string on a 200 with no entity, and throws an Exception
	 * whose message is the status code for any other status.
	 */
	public static String dohttppost(String url, String token, String json) throws Throwable {
		int httpcode = -1;
		HttpPost httppost = new HttpPost(url);
		BufferedInputStream in = null;
		// The JSON text is sent encoded as UTF-8.
		StringEntity se = new StringEntity(json, HTTP.UTF_8);

		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("Content-Type", "application/json");
		httppost.setHeader("Accept-Encoding", "gzip, deflate");
		httppost.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
		httppost.setHeader("Accept-Charset", "gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");
		if (token != null) {
			httppost.setHeader("X-meeting-authtoken", token);
		}

		httppost.setEntity(se);
		try {
			HttpResponse httpResponse = getHttpClient().execute(httppost);
			httpcode = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpcode) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					Header contentEncoding = entity.getContentEncoding();
					boolean gzipped = false;
					if (contentEncoding != null) {
						HeaderElement[] codecs = contentEncoding.getElements();
						for (int i = 0; i < codecs.length; i++) {
							if (codecs[i].getName().equalsIgnoreCase("gzip"))
								gzipped = true;
						}
					}
					InputStream inh = entity.getContent();

					if (gzipped) {
						in = new BufferedInputStream(new GZIPInputStream(inh));
					} else {
						in = new BufferedInputStream(inh);
					}
					BufferedReader inp = new BufferedReader(new InputStreamReader(in, "UTF-8"));

					String line = null;
					StringBuffer strBuf = new StringBuffer();

					while ((line = inp.readLine()) != null) {
						strBuf.append(line);
					}
					// Consuming after the read frees the connection for reuse before the early
					// return skips the shared cleanup below.
					entity.consumeContent();

					return strBuf.toString();
				} else {
					return "";
				}
			}
			if (httpResponse.getEntity() != null) {
				httpResponse.getEntity().consumeContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
			httppost.abort();
			throw e;
		} catch (Throwable t) {
			throw t;
		}
		// A non-200 status is reported as an exception carrying the status code.
		throw new Exception("" + httpcode);
	}

	/**
	 * Unlike dohttppost, a non-200 status comes back as its code in text instead of being thrown,
	 * so callers must tell a result such as "404" apart from a body.
	 */
	public static String dohttpput(String url, String token, String json) throws Throwable {
		int httpcode = -1;
		HttpPut httpput = new HttpPut(url);
		BufferedInputStream in = null;
		StringEntity se = new StringEntity(json, HTTP.UTF_8);

		httpput.setHeader("Accept", "application/json");
		httpput.setHeader("Content-Type", "application/json");
		httpput.setHeader("Accept-Encoding", "gzip, deflate");
		httpput.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
		httpput.setHeader("Accept-Charset", "gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");
		// The auth header is set here whether or not token is null.
		httpput.setHeader("X-meeting-authtoken", token);

		httpput.setEntity(se);
		try {
			HttpResponse httpResponse = getHttpClient().execute(httpput);
			httpcode = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpcode) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					Header contentEncoding = entity.getContentEncoding();
					boolean gzipped = false;
					if (contentEncoding != null) {
						HeaderElement[] codecs = contentEncoding.getElements();
						for (int i = 0; i < codecs.length; i++) {
							if (codecs[i].getName().equalsIgnoreCase("gzip"))
								gzipped = true;
						}
					}
					InputStream inh = entity.getContent();
					if (gzipped) {
						in = new BufferedInputStream(new GZIPInputStream(inh));
					} else {
						in = new BufferedInputStream(inh);
					}
					BufferedReader inp = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line = null;
					StringBuffer strBuf = new StringBuffer();
					while ((line = inp.readLine()) != null) {
						strBuf.append(line);
					}
					entity.consumeContent();
					return strBuf.toString();

				} else {
					return "";
				}
			} else {
				// A non-200 status is returned as its code in text form.
				if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}
				return "" + httpcode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			httpput.abort();
			throw e;
		}
	}

	/**
	 * One lazily built client is shared by all requests until closehttpclient clears it.
	 * Synchronized, so threads making their first request at once get the same client.
	 */
	private static synchronized DefaultHttpClient getHttpClient() {
		if (custclient != null) {
			return custclient;
		} else {
			custclient = makeClient();
			// A count of 0 with resend disabled means each call makes exactly one attempt and any
			// I/O failure reaches the caller at once.
			DefaultHttpRequestRetryHandler retryhandler = new DefaultHttpRequestRetryHandler(0, false);
			custclient.setHttpRequestRetryHandler(retryhandler);
			return custclient;
		}

	}

	/**
	 * Decodes at the caller's sampleSize and config; returns null when res is null, when decoding
	 * throws an Exception, or when BitmapFactory cannot decode the resource.
	 */
	public static Bitmap getImageFromResource(Resources res, int resID, int sampleSize, Bitmap.Config config) {

		Bitmap targetBmp = null;
		if (res != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inPreferredConfig = config;
			options.inJustDecodeBounds = false;

			options.inSampleSize = sampleSize;

			options.inInputShareable = true;
			try {
				targetBmp = BitmapFactory.decodeResource(res, resID, options);

			} catch (Exception e) {

			}
		}
		return targetBmp;
	}

	/**
	 * Returns null for a missing path, a directory, an IOException, or data BitmapFactory cannot
	 * decode.
	 */
	public static Bitmap getImageFromSdcard(String filename, int sampleSize, Bitmap.Config config) {
		Bitmap targetBmp = null;
		File imageFile = new File(filename);
		if (imageFile.exists() && !imageFile.isDirectory()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			try {

				FileInputStream fis = new FileInputStream(imageFile);
				targetBmp = BitmapFactory.decodeStream(fis, null, options);
				fis.close();
			} catch (IOException e) {
			}
		}
		return targetBmp;
	}

	/**
	 * Decodes in two passes: the first reads only the image bounds to choose a sample size, the
	 * second decodes the scaled-down image. An empty name, any Exception and running out of memory
	 * in the second pass all yield null.
	 */
	public static Bitmap getPageFromSdcard(String fname, int minSideLength, int maxNumOfPixels) {
		FileInputStream fis = null;
		Bitmap img = null;
		if (fname == null || fname.length() == 0) {
			return null;
		}

		try {
			fis = new FileInputStream(fname);
			FileDescriptor fd = fis.getFD();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only pass allocates no pixels and just fills outWidth and outHeight for
			// computeSampleSize.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, options);
			options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
			try {
				options.inJustDecodeBounds = false;
				// The full decode reopens the file by name; the descriptor from fis served only
				// the bounds pass.
				img = BitmapFactory.decodeFile(fname, options);

				fis.close();
				if (img == null) {
					return null;
				}
				return img;
			} catch (OutOfMemoryError err) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds the pooled client: 200 connections in total and 10 per host route, at most 20 s
	 * waiting for a pooled connection, 40 s to connect and 200 s of read silence before a timeout.
	 */
	private static DefaultHttpClient makeClient() {
		SSLSocketFactory sf = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream gives an empty key store of the default type.
			trustStore.load(null, null);
			sf = new MySSLSocketFactory(trustStore);
			// The browser-compatible verifier accepts a wildcard certificate name for any depth of
			// subdomain.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, 200);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		schemeRegistry.register(new Scheme("https", sf, 443));
		ConnManagerParams.setTimeout(params, 20000);
		HttpConnectionParams.setConnectionTimeout(params, 40000);
		HttpConnectionParams.setSoTimeout(params, 200000);

		HttpClientParams.setRedirecting(params, true);
		HttpProtocolParams.setUserAgent(params, "twmeeting");
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
		// Expect-continue is turned off here and again through the raw parameter below, so request
		// bodies go out without waiting for a 100 reply.
		HttpProtocolParams.setUseExpectContinue(params, false);
		params.setParameter("http.protocol.handle-redirects", true);
		params.setParameter("http.protocol.expect-continue", false);

		// The thread-safe manager lets the single shared client serve requests from several
		// threads at once.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

		DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);

		return httpClient;
	}

	/**
	 * Downloads url to path + fileName, a plain concatenation, so path must end with a separator,
	 * and returns fileName. A non-200 status or a missing entity writes nothing and still returns
	 * fileName without an error.
	 */
	public static String saveFileFromUrl(String url, String path, String fileName, String token, Handler handler, int msgid)
			throws Throwable {

		HttpClient httpClient = getHttpClient();
		HttpGet request = new HttpGet(url);
		sendMsg(handler, msgid, "开始同步");
		request.setHeader("Accept-Encoding", "gzip,deflate");
		request.setHeader("Connection", "keep-alive");
		if (token != null) {
			// This method sends its token under its own header name, not the one the JSON calls
			// use.
			request.setHeader("meeting-token", token);
		}

		HttpResponse response = httpClient.execute(request);
		int rCode = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		InputStream in = null;
		if (rCode == HttpStatus.SC_OK && entity != null) {
			// getContentLength is -1 when the length is unknown, which no existing file length can
			// match, so such downloads always run.
			long len = entity.getContentLength();
			File file = new File(path + fileName);
			boolean flag = true;
			// Skip the download when a file of the same length already exists.
			if (file.exists() && file.length() == len) {
				flag = false;
			}
			if (flag) {
				sendMsg(handler, msgid, "总长度为：" + len / 1024 + "KB");

				Header contentEncoding = entity.getContentEncoding();
				boolean gFlag = false;
				boolean dFlag = false;

				if (contentEncoding != null) {
					HeaderElement[] codecs = contentEncoding.getElements();
					for (int i = 0; i < codecs.length; i++) {
						// Codings are matched by substring and the first match wins; gFlag means
						// the body must be decompressed and dFlag switches from gzip to deflate.
						if (codecs[i].getName().toLowerCase().indexOf("gzip") >= 0) {
							gFlag = true;
							dFlag = false;
							break;
						} else if (codecs[i].getName().toLowerCase().indexOf("deflate") >= 0) {
							dFlag = true;
							gFlag = true;
							break;
						}
					}
				}
				in = entity.getContent();

				BufferedInputStream bis;
				if (gFlag) {
					if (!dFlag) {
						bis = new BufferedInputStream(new GZIPInputStream(in));
					} else {
						// Inflater(true) reads raw deflate data with no zlib header or trailing
						// checksum.
						bis = new BufferedInputStream(new InflaterInputStream(in, new Inflater(true)));
					}
				} else {
					bis = new BufferedInputStream(in);
				}
				FileOutputStream out = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(out);
				// A progress message is posted after every read, with sizes in whole KB by integer
				// division: 30000 bytes of 100000 reads as 29KB/97KB.
				byte[] bs = new byte[20480];
				int length = 0;

				long total = 0;
				try {
					while (-1 != (length = bis.read(bs))) {
						bos.write(bs, 0, length);
						total += length;

						sendMsg(handler, msgid, "已经同步   " + total / 1024 + "KB/" + len / 1024 + "KB");
					}
					bos.flush();
				} catch (IOException e) {
					// A broken download gives up its connection and file, and leaves no partial file.
					request.abort();
					out.close();
					file.delete();
					throw e;
				}
				bos.close();
				out.close();
			}
		}
		// Every download that got a response entity gives up its own connection, unread body and
		// all; the shared client stays open for requests on other threads.
		if (entity != null) {
			request.abort();
		}

		return fileName;
	}

	/**
	 * Writes the body straight to path, sending Referer only when it is non-blank. Unlike
	 * saveFileFromUrl there is no length check, so every 200 overwrites the file, and the entity
	 * is consumed at the end rather than aborted.
	 */
	public static void saveImageFromUrl(String refer, String url, String path, Handler handler, int msgid, String token) throws Throwable {
		sendMsg(handler, msgid, "开始同步");

		DefaultHttpClient httpClient = getHttpClient();
		HttpGet request = new HttpGet(url);
		if (refer != null && refer.trim().length() > 0) {
			request.setHeader("Referer", refer);
		}
		request.setHeader("Accept-Encoding", "gzip,deflate");
		request.setHeader("Connection", "keep-alive");
		if (token != null) {
			request.setHeader("X-meeting-authtoken", token);
		}

		HttpResponse response = httpClient.execute(request);
		int rCode = response.getStatusLine().getStatusCode();

		HttpEntity entity = response.getEntity();
		InputStream in = null;
		if (rCode == HttpStatus.SC_OK && entity != null) {
			long len = entity.getContentLength();
			sendMsg(handler, msgid, "总长度为：" + len / 1024 + "KB");
			Header contentEncoding = entity.getContentEncoding();
			boolean gFlag = false;
			boolean dFlag = false;

			if (contentEncoding != null) {
				HeaderElement[] codecs = contentEncoding.getElements();
				for (int i = 0; i < codecs.length; i++) {
					if (codecs[i].getName().toLowerCase().indexOf("gzip") >= 0) {
						gFlag = true;
						dFlag = false;
						break;
					} else if (codecs[i].getName().toLowerCase().indexOf("deflate") >= 0) {
						dFlag = true;
						gFlag = true;
						break;
					}
				}
			}
			in = entity.getContent();

			BufferedInputStream bis;
			if (gFlag) {
				if (!dFlag) {
					bis = new BufferedInputStream(new GZIPInputStream(in));
				} else {
					bis = new BufferedInputStream(new InflaterInputStream(in, new Inflater(true)));
				}
			} else {
				bis = new BufferedInputStream(in);
			}
			File file = new File(path);
			FileOutputStream out2 = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(out2);
			// Reads in 10 KB chunks, posting progress in whole KB after each one.
			byte[] bs = new byte[10240];
			int length = 0;

			long total = 0;
			try {
				while (-1 != (length = bis.read(bs))) {
					bos.write(bs, 0, length);
					total += length;

					sendMsg(handler, msgid, "已经同步   " + total / 1024 + "KB/" + len / 1024 + "KB");

					// Flushing each chunk puts the bytes in the file as soon as their progress is
					// reported.
					bos.flush();
				}
			} catch (IOException e) {
				// A broken download gives up its connection and file; the callers delete the file.
				request.abort();
				out2.close();
				throw e;
			}

			bos.close();
			out2.close();
		}

		if (entity != null) {
			// Consuming reads any unread body, such as that of a non-200 response, so the
			// connection returns to the pool.
			entity.consumeContent();
		}

	}

	/**
	 * A new Message carries msgid in what and the text in obj and is queued to the handler's
	 * thread; with no handler the progress is dropped.
	 */
	private static void sendMsg(Handler handler, int msgid, String s) {
		if (handler != null) {
			Message m = new Message();
			m.what = msgid;
			m.obj = s;
			handler.sendMessage(m);
		}
	}

	/**
	 * Posts a multipart body with one text part per pair and the file under the field
	 * "inputDocument"; no auth header is sent and the response status is never examined, only its
	 * body discarded.
	 */
	public static void uploadFile(String url, String filePathUrl, List<NameValuePair> nvps,
			CustomMultipartEntity.ProgressListener pl) throws IOException {

		CustomMultipartEntity mentity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"),pl);
		if (nvps != null && !nvps.isEmpty()) {
			for (int index = 0; index < nvps.size(); index++) {
				NameValuePair nvp = nvps.get(index);
				// Text parts are added in list order, before the file part.
				StringBody value = new StringBody(nvp.getValue());
				mentity.addPart(nvp.getName(), value);
			}
		}
		File f = new File(filePathUrl);
		FileBody fbody = new FileBody(f);
		mentity.addPart("inputDocument", fbody);
		HttpClient httpClient = getHttpClient();

		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(mentity);
		HttpResponse response = httpClient.execute(httppost);
		HttpEntity entity = response.getEntity();

		// Consuming the response returns the connection to the pool even though its content is
		// ignored.
		if (entity != null) {
			entity.consumeContent();
		}
	}
}
