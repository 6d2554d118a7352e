/*
 * Keeps a local resources folder in step with a scene server, driven by a small state machine.
 * start() builds a single-thread Volley queue and enters the connect state, which requests
 * /version. A successful reply starts polling: /all-resources is fetched and each server MD5 is
 * compared with a cached or freshly computed local MD5. Changed paths go to the download state,
 * which fetches them one by one, writes them, refreshes resources on the UI thread and returns to
 * polling. A background thread only calls idle() on the current state, sharing the volatile
 * running and killPollThread flags.
 */
package co.midalor.sdk.ui;

import android.content.Context;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.Constants;
import co.midalor.util.logger.RaveLog;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client SDK connector for content management
 * 
 */
public class RaveSceneClient {

	private static final String TAG = "RaveSceneClient";

	private Context context;

	private static final String[] METHOD_LOOKUP = { "GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH" };

	private String host;

	private int port;

	/**
	 * Maps a server-relative file path to its last known hex MD5. Entries come from hashing local
	 * files and from server hashes once a change is seen.
	 */
	private HashMap<String, String> fileHashes;

	private static final String CLIENT_VERSION = "1.0";

	private static final String CONTENT_TYPE_JSON = "application/json";

	// maximum size of our network cache, in bytes.
	private static final int NETWORK_DISK_CACHE_SIZE = 1024 * 1024 * 5;

	/**
	 * Stays null until start() runs on an enabled client. queueRequest dereferences it, so no
	 * state may start before that.
	 */
	private RequestQueue queue = null;

	/**
	 * Also serves as the polling thread's lock. Because setState replaces it, the lock object
	 * changes with each transition.
	 */
	private State currentState;

	private final ConnectState connectState;

	private final PollingState pollState;

	private final DownloadState downloadState;

	private Thread pollingThread;

	/**
	 * Raised only by startResourcePolling to end the previous polling thread's loop.
	 */
	private volatile boolean killPollThread;

	private boolean enabled = false;

	/**
	 * Cleared by stop(). It ends the polling loop and stops PollingState from re-requesting when
	 * nothing changed.
	 */
	private volatile boolean running = false;

	/**
	 * Static read buffer that every getMd5OfFile call reuses, across all instances.
	 */
	static byte[] buffer = new byte[1024];

	/**
	 * Default SceneServer port.
	 */
	private static final int DEFAULT_SERVER_PORT = 5000;

	public RaveSceneClient(Context context) {

		this.context = context;

		String temphost = RaveSettings.get(RaveSettings.General.SceneServerHost);

		if (temphost == null) {
			this.host = null;
		} else {
			// For example "h:8080" gives host "h" and port 8080, and "h" alone gives port 5000. A
			// non-numeric port makes parseInt throw from the constructor.
			String[] parts = temphost.split(":");
			this.host = parts[0];
			if (parts.length > 1) {
				this.port = Integer.parseInt(parts[1]);
			} else {
				this.port = DEFAULT_SERVER_PORT;
			}
		}

		// Without a configured host, start() only sets running and queues nothing.
		enabled = (host != null);

		fileHashes = new HashMap<String, String>();

		currentState = new IdleState();

		// Each state builds its request once, so the same Request object is re-added to the queue
		// every time that state starts.
		connectState = new ConnectState();
		pollState = new PollingState();
		downloadState = new DownloadState();
	}

	/**
	 * Changes the current state
	 * 
	 * @param nextState
	 */
	public void setState(State nextState) {
		currentState = nextState;
		// Entering a state immediately runs its start(), which queues its request or, for
		// downloads, the first file.
		if (currentState != null) {
			currentState.start();
		}
	}

	/**
	 * start() runs once on entry; idle() is called repeatedly from the polling thread while the
	 * state is current.
	 */
	interface State {

		void start();

		void idle();
	}

	/**
	 * Initial state before connect(). Both methods return at once.
	 */
	class IdleState implements State {
		@Override
		public void start() {

		}

		@Override
		public void idle() {

		}

	}

	/**
	 * Only a non-null response moves on to polling. On error nothing further is queued, so the
	 * client stays here.
	 */
	class ConnectState implements State, RaveServerJSONResponseHandler {

		Request connectRequest;

		ConnectState() {
			connectRequest = createJSONGETRequest("/version", null, this);
		}

		@Override
		public void start() {
			queueRequest(connectRequest);
		}

		@Override
		public void idle() {

		}

		@Override
		public void onResponse(JSONObject data, RaveException error) {
			if (data != null) {
				data.optString("scene-server-version");
				// Replaces any earlier polling thread and enters PollingState.
				startResourcePolling();
			}
		}
	}

	class PollingState implements State, RaveServerJSONResponseHandler {

		Request request;

		PollingState() {
			request = createJSONGETRequest("/all-resources", null, this);
		}

		@Override
		public void start() {
			queueRequest(request);
		}

		@Override
		public void idle() {
			// Only this state pauses the polling loop. In the other states idle() returns at once,
			// so the loop repeats without pause.
			if (running && !killPollThread) {
				try {
					Thread.sleep(POLL_DELAY);
				} catch (InterruptedException e) {
					RaveLog.e(TAG, "Error", e);
				}

			}
		}

		@Override
		public void onResponse(JSONObject data, RaveException error) {
			if (data != null) {
				JSONArray resources = data.optJSONArray("resources");
				// With no "resources" array, no state change happens and nothing is re-queued.
				if (resources == null) {
					RaveLog.w(TAG, "No resources");
				} else {
					ArrayList<String> changedFiles = new ArrayList<String>(resources.length());
					for (int i = 0; i < resources.length(); i++) {
						JSONObject resource = resources.optJSONObject(i);
						String filePath = resource.optString("file_path");
						String md5Hash = resource.optString("md5_hash");

						// A null result means the path resolves outside the resources folder.
						String completeFilename = getCompleteFilename(filePath);
						if (completeFilename == null) {
							RaveLog.w(TAG, "Ignoring resource outside the resources folder: " + filePath);
							continue;
						}

						String md5 = fileHashes.get(filePath);
						// not known yet: hash the local copy, if there is one
						if (md5 == null) {
							File f = new File(completeFilename);
							if (f.exists()) {
								md5 = RaveSceneClient.getMd5OfFile(completeFilename);
								if(md5 != null){
									fileHashes.put(filePath, md5);
								}
							}
						}

						// Local hashes are uppercase hex, so case is ignored. A file with no local
						// copy leaves md5 null, and equalsIgnoreCase(null) is false, so that file
						// counts as changed.
						if(!md5Hash.equalsIgnoreCase(md5)){
							// The server hash is stored before the download runs, so the next poll
							// treats the file as current whatever the download's outcome.
							fileHashes.put(filePath, md5Hash);
							changedFiles.add(filePath);
						}
					}
					if(changedFiles.size()>0){
						downloadState.changedFiles = changedFiles;
						setState(downloadState);
					}else if (running){
						// With nothing changed, the same resource list is requested again while
						// running; the polling thread only sleeps and does not drive these requests.
						start();
					}
				}
			}
		}
	}

	/**
	 * Expects changedFiles to be non-empty when started. PollingState only enters this state when
	 * its list has at least one entry.
	 */
	class DownloadState implements State, BinaryResponseHandler {

		public ArrayList<String> changedFiles;

		@Override
		public void start() {
			downloadResource();
		}

		public void downloadResource() {
			try {
				String filePath = changedFiles.get(0);
				// The path becomes a query value; for example "img/a b.png" encodes as
				// "img%2Fa+b.png".
				Request<byte[]> r = createBinaryGETRequest("/resource-content?filepath=" + URLEncoder.encode(filePath, "UTF-8"),
						this);
				queueRequest(r);
			} catch (UnsupportedEncodingException e) {
				RaveLog.e(TAG, "Error", e);
			}
		}

		@Override
		public void idle() {

		}

		@Override
		public void onResponse(byte[] fileContent) {
			// fileContent is null when the request failed, because the binary request's error
			// listener passes null.
			String filePath = changedFiles.get(0);
			String completeFileName = getCompleteFilename(filePath);
			if (completeFileName == null) {
				RaveLog.e(TAG, "Resource outside the resources folder: " + filePath);
			} else if (fileContent != null) {
				// Missing parent folders are created before writing.
				File skinDirFile = new File(completeFileName).getParentFile();
				if (!skinDirFile.exists()) {
					skinDirFile.mkdirs();
				}

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(completeFileName);
					fos.write(fileContent);
					fos.close();

				} catch (Exception e) {

					RaveLog.e(TAG, "Error", e);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							RaveLog.e(TAG, "Error", e);
						}
					}
				}

			} else {
				RaveLog.e(TAG, "No content for " + filePath);
			}

			// The head entry is dropped whether or not it was written, so a failed file is not
			// retried in this batch.
			changedFiles.remove(0);

			if (changedFiles.isEmpty()) {
				// After the last file, the cached resources are reset and the scene view manager
				// is notified on the current activity's UI thread.
				MidaLor.getManager().getCurrentActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						RaveAssetsContext.getInstance().resetCachedResources();
						MidaLor.getManager().getSceneViewManager().onResourcesChanged();						
					}
				});
				
				// Returning to PollingState re-queues /all-resources at once.
				setState(pollState);
			} else {
				downloadResource();
			}
		}

	}

	/**
	 * Milliseconds. Used both as the polling sleep and as the join timeout when replacing the
	 * polling thread.
	 */
	private static final int POLL_DELAY = 250;

	/**
	 * The queue is created only on the first enabled start; each call reconnects from the connect
	 * state.
	 */
	public void start() {
		synchronized (this) {
			running = true;
		}
		
		if (enabled) {
			if (queue == null) {
				createClient();
			}
			connect();
		}

	}

	/**
	 * Only clears the flag. Queued requests and downloads already in progress still run to
	 * completion.
	 */
	public void stop() {
		synchronized (this) {
			running = false;
		}
	}

	/**
	 * A thread-pool size of 1 means requests are processed one at a time, backed by a 5 MB disk
	 * cache in the app cache folder.
	 */
	private void createClient() {
		// Instantiate the cache
		Cache cache = new DiskBasedCache(context.getCacheDir(), NETWORK_DISK_CACHE_SIZE);

		// Set up the network to use HttpURLConnection as the HTTP client.
		Network network = new BasicNetwork(new HurlStack());

		// Instantiate the RequestQueue with the cache and network.
		queue = new RequestQueue(cache, network, 1);

		// Start the queue
		queue.start();
	}

	public void connect() {

		setState(connectState);

	}

	synchronized public void startResourcePolling() {
		// The old thread is signalled and awaited for at most POLL_DELAY, then the flag is cleared
		// so the new thread can run.
		if (pollingThread != null) {
			killPollThread = true;
			try {
				pollingThread.join(POLL_DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			killPollThread = false;
			pollingThread = null;
		}

		// The state is set before the thread starts, so its first idle() call sees PollingState.
		setState(pollState);

		pollingThread = new Thread(new Runnable() {

			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				while (running && !killPollThread) {
					// Locking the current state serialises idle() with any other code that
					// synchronises on that same state object.
					synchronized (currentState) {
						currentState.idle();
					}
				}
			}
		});
		pollingThread.start();

	}

	/**
	 * Returns 32 uppercase hex characters, or an empty string when the file cannot be opened or
	 * read.
	 */
	public static String getMd5OfFile(String filePath) {
		String returnVal = "";
		InputStream input = null;
		try {
			input = new FileInputStream(filePath);
			MessageDigest md;
			md = MessageDigest.getInstance("MD5");

			int numRead = 0;
			while (numRead != -1) {
				numRead = input.read(buffer);
				if (numRead > 0)
					md.update(buffer, 0, numRead);
			}
			input.close();

			byte[] md5Bytes = md.digest();
			for (int i = 0; i < md5Bytes.length; i++) {
				// Adding 0x100 forces three hex digits, and the leading one is dropped. Byte 0x0A
				// gives 266, "10a", "0a"; byte -1 masks to 255, giving 511, "1ff", "ff".
				returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return returnVal.toUpperCase(Locale.getDefault());
	}

	/**
	 * Joins the path under the resources folder and returns null when the canonical result leaves
	 * it. "img/a.png" resolves inside, while "../x" or an empty path (the folder itself) returns
	 * null.
	 */
	private String getCompleteFilename(String filePath) {
		String sep = "";
		if (!filePath.startsWith(File.separator)) {
			sep = File.separator;
		}
		String resourcesDir = Constants.getSkinDefaultDirectoryPath(context) + "/resources";
		String completeFilename = resourcesDir + sep + filePath;
		try {
			String basePath = new File(resourcesDir).getCanonicalPath();
			String targetPath = new File(completeFilename).getCanonicalPath();
			if (!targetPath.startsWith(basePath + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			RaveLog.e(TAG, "Error", e);
			return null;
		}
		return completeFilename;
	}

	private String buildFullURL(String url) {
		return "http://" + host + ":" + port + url;
	}

	/**
	 * Schedule the request for future processing by Volley
	 * 
	 * @param request
	 *            The request to process
	 */
	public synchronized <T> void queueRequest(Request<T> request) {
		
		// The body is evaluated once before queueing, and any exception from it is ignored.
		try {
			request.getBody();
		} catch (Exception e) {
			// a missing body does not prevent queueing
		}
		queue.add(request);
	}

	public JsonObjectRequest createJSONGETRequest(String servicePath, JSONObject requestJson, final RaveServerJSONResponseHandler responseHandler) {
		return createJSONRequest(Request.Method.GET, servicePath, requestJson, responseHandler);
	}
	

	public JsonObjectRequest createJSONRequest(int method, String servicePath, JSONObject requestJson, final RaveServerJSONResponseHandler responseHandler) {

		JsonObjectRequest jsonRequest = new JsonObjectRequest(method,
				buildFullURL(servicePath), requestJson, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						responseHandler.onResponse(response,null);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RaveLog.e(TAG, "Error sending request: " + error);
						
						if(responseHandler != null){
							// Connection failures and timeouts become RaveNoNetworkException;
							// every other Volley error is wrapped in RaveException.
							if((error instanceof NoConnectionError) || (error instanceof TimeoutError)){
								responseHandler.onResponse(null, new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
							}else{								
								responseHandler.onResponse(null, new RaveException(error));
							}
						}
						
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-type", CONTENT_TYPE_JSON);
				params.put("Accept-Language", Locale.getDefault().toString());
				params.put("User-Agent", "MidaLor SDK Client/3.4.3");
				params.put("scene-client-version", CLIENT_VERSION);
				return params;
			}
		};
		return jsonRequest;
	}

	public Request<byte[]> createBinaryGETRequest(String servicePath, final BinaryResponseHandler responseHandler) {
		Request<byte[]> request = new Request<byte[]>(Request.Method.GET, buildFullURL(servicePath), new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				RaveLog.e(TAG, "Error", volleyError);
				responseHandler.onResponse(null);
			}
		}) {

			@Override
			protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
				// A null cache entry keeps Volley from storing these downloads in its disk cache.
				return Response.success(response.data, null);
			}

			@Override
			protected void deliverResponse(byte[] content) {
				responseHandler.onResponse(content);
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-type", CONTENT_TYPE_JSON);
				params.put("Accept-Language", Locale.getDefault().toString());
				params.put("User-Agent", "MidaLor SDK Client/3.4.3");
				params.put("scene-client-version", CLIENT_VERSION);
				return params;
			}
		};

		return request;
	}

	/**
	 * The calls made here always pass either a JSON object with a null error, or null with an
	 * error.
	 */
	public interface RaveServerJSONResponseHandler {

		void onResponse(JSONObject json, RaveException error);
	}

	/**
	 * Receives null when the download failed.
	 */
	public interface BinaryResponseHandler {

		void onResponse(byte[] fileContent);

	}

}
