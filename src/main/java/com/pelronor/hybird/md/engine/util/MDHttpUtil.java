/*
 * Turns request and download descriptions into queued network tasks. excuteRequest and download
 * build a task whose success, error and progress listeners are bound to the description and the
 * caller. The task is filed in a shared table under its tag or encoded URL and then added to the
 * RequestQueue. cancelRequest removes a task by that same key and cancels it.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelronor.hybird.md.engine.net.RequestParams;
import com.pelronor.hybird.md.engine.net.RequestTask;
import com.pelronor.hybird.md.engine.net.DownloadRequest;
import com.pelronor.hybird.md.engine.net.HttpRequest;
import com.pelronor.hybird.md.engine.net.RequestQueue;
import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.entity.MDRequest;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class MDHttpUtil {

	public static String METHOD_POST = "post";
	public static String METHOD_GET = "get";

	public static RequestParams buildParams(MDRequest request) {

		RequestParams paramsNew = new RequestParams();
		// Each entry under "values" and each header must read as a string through getAsString. A
		// JSON object there throws, and nothing here catches it.
		JsonObject data = request.data;
		if (data != null) {
			if (data.has("values")) {
				JsonObject values = data.getAsJsonObject("values");
				for (Map.Entry<String, JsonElement> m : values.entrySet()) {
					paramsNew.addValue(m.getKey(), m.getValue().getAsString());
				}
			}

			if (data.has("files")) {
				JsonObject fileList = data.getAsJsonObject("files");
				for (Map.Entry<String, JsonElement> m : fileList.entrySet()) {
					String key = m.getKey();
					JsonElement element = m.getValue();
					// An array sends several paths under one field. They go into a set, so
					// duplicates collapse and order is not kept, and each such field is added as
					// its own one-entry map.
					if (element instanceof com.google.gson.JsonArray) {
						com.google.gson.JsonArray arr = (com.google.gson.JsonArray) element;
						int length = arr.size();
						HashMap<String, Set<String>> fileListMap = new HashMap<String, Set<String>>();
						Set<String> paths = new HashSet<String>();
						for (int j = 0; j < length; j++) {
							paths.add(arr.get(j).getAsString());
						}
						fileListMap.put(key, paths);
						paramsNew.addFileList(fileListMap);
					} else {
						paramsNew.addFile(key, element.getAsString());
					}
				}
			}
		}

		if (request.headers != null) {
			for (Map.Entry<String, JsonElement> m : request.headers.entrySet()) {
				paramsNew.addHeader(m.getKey(), m.getValue().getAsString());
			}

		}

		return paramsNew;
	}

	/**
	 * A second task under an existing key replaces the first, after which cancelRequest can reach
	 * only the newer one.
	 */
	private static Hashtable<String, RequestTask<?>> requestMap = new Hashtable<String, RequestTask<?>>();

	private static void putRequest(String tag, RequestTask<?> request) {
		// Untagged requests are never recorded, so cancelRequest cannot reach them.
		if (!MDTextUtil.isEmpty(tag)) {
			requestMap.put(tag, request);
		}
	}

	static void removeRequest(String tag) {
		if (requestMap != null) {
			if (!MDTextUtil.isEmpty(tag)) {
				requestMap.remove(tag);
			}
		}
	}

	public static void cancelRequest(String tag) {
		if (!MDTextUtil.isEmpty(tag) && requestMap != null) {
			RequestTask<?> request = requestMap.remove(tag);
			if (request != null)
				request.cancel();

		}

	}

	public static void download(Context context, MDDownload downloadEntity, RequestListener requestListener) {
		if (downloadEntity == null || MDTextUtil.isEmpty(downloadEntity.url) || MDTextUtil.isEmpty(downloadEntity.savePath)) {
			return;
		}

		File file = new File(downloadEntity.savePath);
		// A savePath with no parent directory, such as a bare file name, yields null here and
		// throws on the next line.
		File parentFile =file.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}


		// Characters in the allowed list, % included, pass through unchanged, so existing escapes
		// are not encoded twice; spaces and non-ASCII text are percent-encoded. The encoded URL is
		// written back to the entity and becomes the cancel key.
		downloadEntity.url = Uri.encode(downloadEntity.url,"/?:=&#@+$%");
		DownloadRequest request = new DownloadRequest(downloadEntity.url, file,
				new DownloadSuccessListener(downloadEntity,
						requestListener), new DownloadErrorListener(downloadEntity, requestListener), new DownloadProgressListener(downloadEntity, requestListener));

		putRequest(downloadEntity.url, request);
		RequestQueue.getInstance(context).add(request);

	}


	public static void excuteRequest(Context context, MDRequest mdRequest, RequestListener requestListener) {
		if (mdRequest == null || MDTextUtil.isEmpty(mdRequest.url)) {
			return;
		}
		RequestParams paramsNew = buildParams(mdRequest);
		// Only an explicit "get" is encoded here, although a missing method is also queued through
		// add below.
		if(!TextUtils.isEmpty(mdRequest.method) && mdRequest.method.equals("get"))
			mdRequest.url = Uri.encode(mdRequest.url,"/?:=&#@+$%");
		HttpRequest httpRequest = new HttpRequest(mdRequest.url, paramsNew, new RequestSuccessListener(mdRequest,
				requestListener), new RequestErrorListener(mdRequest, requestListener), new RequestProgressListener(mdRequest, requestListener));
		httpRequest.setCache(mdRequest.cache);
		if (mdRequest.timeout > 0) {
			// timeout is scaled by 1000, so 30 becomes 30000; zero or a negative value keeps the
			// task's default.
			httpRequest.setTimeout(mdRequest.timeout * 1000);
		}
		putRequest(mdRequest.tag, httpRequest);
		// Only the exact string "post" uses addPostRequest. A missing method, "get", or anything
		// else such as "POST" takes the plain add path.
		if (MDTextUtil.isEmpty(mdRequest.method) || mdRequest.method.equals("get")) {
			RequestQueue.getInstance(context).add(httpRequest);
		} else if (mdRequest.method.equals("post")) {
			RequestQueue.getInstance(context).addPostRequest(httpRequest);
		} else {
			RequestQueue.getInstance(context).add(httpRequest);
		}
	}

}
