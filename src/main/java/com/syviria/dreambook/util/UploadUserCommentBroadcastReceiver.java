/*
 * Re-sends comment-reply operations that were queued in a cache file, once a broadcast arrives and
 * the network is available. A background task reads the cached JSON "list" and parses each entry.
 * It sends one POST per entry: a new reply for operate type 16, a reply deletion for type 17. It
 * then waits on a latch sized to the entry count. Entries the server accepted are removed, and the
 * rest are written back to the same file under "list". After the task finishes, the ids the server
 * returned for new replies are posted on the event bus.
 */
package com.syviria.dreambook.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BusUserCommentBind;
import com.syviria.dreambook.model.UserCommentBind;
import com.syviria.dreambook.model.UserCommentContent;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreammoments.util.CacheFiles;
import com.syviria.dreammoments.util.CategoryParser;
import com.syviria.dreammoments.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.tsz.afinal.core.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>类说明</b>
 * </p>
 * 上传未上传成功的留言
 * 
 */
public class UploadUserCommentBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Entries parsed from the cache file. Whatever is left here after the uploads is saved back
	 * for a later broadcast.
	 */
	private List<UserCommentContent> contents;
	/**
	 * Entries whose request came back without an error flag. They are filled from the response
	 * callbacks and then subtracted from contents.
	 */
	private List<UserCommentContent> uploadedContents;
	/**
	 * Server id and client id pairs collected from successful new-reply responses, posted once the
	 * task ends.
	 */
	private ArrayList<UserCommentBind> bindResults;
	private Context context;

	/**
	 * Performs the read, send, wait and rewrite cycle off the UI thread, then publishes bind
	 * results in onPostExecute.
	 */
	public class UploadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String data = CacheFiles.read(MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE);
			try {
				JSONObject jobj = new JSONObject(data);
				// A missing or empty "list" adds nothing, so the empty check below returns before
				// the file is rewritten.
				JSONArray jArr = jobj.optJSONArray("list");
				if (jArr != null && jArr.length() > 0) {
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject obj = jArr.optJSONObject(i);
						UserCommentContent content = CollectionParamsHelper.getInstance().parseUserComment(obj);
						contents.add(content);
					}
				}
				if (contents == null || contents.isEmpty()) {
					return null;
				}
				// One count per entry: with 3 entries, await returns after three countDown calls
				// from the response or error listeners.
				final CountDownLatch latch = new CountDownLatch(contents.size());
				for (final UserCommentContent content : contents) {
					// Only types 16 and 17 send a request; any other type sends nothing.
					switch (content.getOperateType()) {
					case 16:
						uploadReply(content, latch);
						break;
					case 17:
						deleteReply(content, latch);
						break;
					}
				}
				try {
					// Blocks this background thread so the removal and save below see every
					// outcome the listeners recorded.
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// removeAll drops the accepted entries. For example, with 3 entries and 2
				// accepted, 1 entry is written back.
				contents.removeAll(uploadedContents);
				CategoryParser.saveList(contents, MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE, "list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			notifyBindResults(result);
		}
		
		/**
		 * 上传成功之后去通知需要的地方
		 */
		protected void notifyBindResults(Void result) {
			// Posts only when at least one new reply returned ids. Clearing afterwards stops the
			// same binds from being posted twice.
			if (bindResults != null && !bindResults.isEmpty()) {
				EventBus2.getInstance().post(new BusUserCommentBind(bindResults));
				bindResults.clear();
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast starts with fresh lists, so nothing carries over from an earlier run in
		// memory; pending work lives only in the cache file.
		this.context = context;
		contents = new ArrayList<UserCommentContent>();
		uploadedContents = new ArrayList<UserCommentContent>();
		bindResults = new ArrayList<UserCommentBind>();
		NetworkInfo network = ConnectServerFacade.getInstance().checkNetwork(this.context);
		// A network that is present but not available leaves the cache file untouched until a
		// later broadcast.
		if (network != null && network.isAvailable()) {
			contents.clear();
			uploadedContents.clear();
			new UploadTask().execute();
		} else if (contents != null && !contents.isEmpty()) {
			if (uploadedContents != null && !uploadedContents.isEmpty()) {
				contents.removeAll(uploadedContents);
				CategoryParser.saveList(contents, MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE, "list");
				contents.clear();
				uploadedContents.clear();
			}
		}
	}

	/**
	 * 上传评论的回复
	 * @param content 要上传的model
	 * @param latch  用于标记是否结束
	 */
	private void uploadReply(final UserCommentContent content, final CountDownLatch latch) {
		// Posts one queued reply. On success it marks the entry as uploaded and records the ids
		// from the decoded response body. An error-flagged response only counts down, so the entry
		// stays in the cache file.
		JsonRequest req = new JsonRequest(Request.Method.POST, URLS.COMMENT_REPLY_MOBILE, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (ResponseChecker.hasError(response)) {
							latch.countDown();
						} else {
							latch.countDown();
							uploadedContents.add(content);
							try {
								// The "Body" field is decoded before parsing. If parsing fails,
								// the entry still counts as uploaded but adds no bind.
								String jsonStr = ResponseDecoder.decode(response.optString("Body"));
								JSONObject jsonObj = new JSONObject(jsonStr);
								UserCommentBind bind = new UserCommentBind();
								bind.setBPCId(jsonObj.optInt("BPCId"));
								bind.setBPClientId(JsonUtils.getString(jsonObj, "BPClientId"));
								bindResults.add(bind);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MXRDebug.print(error.getMessage());
						// Transport errors also count down, so the waiting task is not held up by
						// this entry; the entry stays queued.
						latch.countDown();
					}
				}) {
			@Override
			public byte[] getBody() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("BPC_BCId", content.getCommentID());
				params.put("BPCCContent", content.getContent());
				params.put("BPCUserId", content.getLoginUserId());
				params.put("BPCReplyedId", content.getReplayID());
				// The client uuid goes out under BPClientId, and the same key is read back from
				// the response into the bind.
				params.put("BPClientId", content.getClientUuid());
				return encodeParams(params);
			}
		};
		RequestQueueManager.getInstance().add(req);
	}

	/**
	 * 上传删除评论的回复
	 * @param content 要上传的model
	 * @param latch  用于标记是否结束
	 */
	private void deleteReply(final UserCommentContent content, final CountDownLatch latch) {
		// Posts one queued reply deletion keyed by the reply id. Only a response without an error
		// flag removes the entry from the queue.
		JsonRequest req = new JsonRequest(Request.Method.POST, URLS.COMMENT_REPLY_DELETE, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (ResponseChecker.hasError(response)) {
							latch.countDown();
						} else {
							latch.countDown();
							uploadedContents.add(content);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MXRDebug.print(error.getMessage());
						latch.countDown();
					}
				}) {
			@Override
			public byte[] getBody() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("bpcId", content.getReplayID());
				params.put("userId", content.getLoginUserId());
				return encodeParams(params);
			}
		};
		RequestQueueManager.getInstance().add(req);
	}
}
