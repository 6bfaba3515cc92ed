/*
 * A process-wide singleton ties image uploads to letters through the upload key. sendLetter parks
 * the letter under that key. The uploader's complete callback takes it out again: after a good
 * upload it posts the reply, after a bad one it marks the letter failed. The reply's content is
 * LETTER_IMAGE_URL followed by the key. A good response fills in the letter's ids from the decoded
 * Body and then notifies the listener.
 */
package com.syviria.dreambook.image;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.LetterContent;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.upload.ImageUpload;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 私信图片的发送: sendLetter keeps an image letter until its upload (by the shared uploader, under
 * the same key) is complete, then sends it as an "image" reply with the uploaded image's address.
 * The listener hears the letter once the server has given it its message (and list) id; a failed
 * upload or send marks the letter failed.
 */
public class LetterSendManager implements ImageUpload.ImageUploadListener {

    public interface ImageSendListener {
        void onLetterUpdated(LetterContent letterContent);
    }

    /**
     * Created lazily in the synchronized getInstance, so every caller shares one uploader and one
     * pending map.
     */
    private static LetterSendManager sInstance;

    private final ImageUpload mImageUploader = new ImageUpload("letter");
    /**
     * Keyed by upload key and guarded by this object's monitor. A second sendLetter with the same
     * key replaces the earlier letter, which is then never sent or marked.
     */
    private final Map<String, PendingLetter> mPending = new HashMap<String, PendingLetter>();
    /**
     * Only one listener is held, and it hears only successful replies; a failure just sets the
     * letter's failed flag.
     */
    private ImageSendListener mImageSendListener;

    private static class PendingLetter {
        final LetterContent letter;
        final int receiverId;

        PendingLetter(LetterContent letter, int receiverId) {
            this.letter = letter;
            this.receiverId = receiverId;
        }
    }

    private LetterSendManager() {
    }

    public static synchronized LetterSendManager getInstance() {
        if (sInstance == null) {
            sInstance = new LetterSendManager();
        }
        return sInstance;
    }

    public ImageUpload getImageUploader() {
        return mImageUploader;
    }

    public void setImageSendListener(ImageSendListener listener) {
        mImageSendListener = listener;
    }

    /** The letter with image key uuidKey goes to receiverId once the image is uploaded. */
    public synchronized void sendLetter(String uuidKey, LetterContent letter, Context context, int receiverId) {
        // Nothing is sent here. complete ignores keys that are not in this map, so the letter must
        // be parked before its upload completes.
        mPending.put(uuidKey, new PendingLetter(letter, receiverId));
    }

    @Override
    public void progress(String key, double percent) {
    }

    @Override
    public void complete(String key, boolean ok) {
        final PendingLetter pending;
        synchronized (this) {
            // The letter is removed under the lock, so each key is handled once; the network
            // request is made outside it.
            pending = mPending.remove(key);
        }
        if (pending == null) {
            return;
        }
        if (ok) {
            sendImageReply(key, pending);
        } else {
            pending.letter.setFailed(true);
        }
    }

    private void sendImageReply(String key, final PendingLetter pending) {
        final LetterContent letter = pending.letter;
        final String imageUrl = URLS.LETTER_IMAGE_URL + key;
        JsonRequest request = new JsonRequest(Request.Method.POST, URLS.PRIVATE_LETTER_REPLY, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response flagged as an error marks the letter failed without telling
                        // the listener.
                        if (ResponseChecker.hasError(response)) {
                            letter.setFailed(true);
                            return;
                        }
                        try {
                            // The Body string is decoded before it is parsed. On a JSONException
                            // the ids may be unset, yet the listener is still notified.
                            JSONObject result = new JSONObject(ResponseDecoder.decode(response.optString("Body")));
                            // optInt yields 0 when the field is missing.
                            letter.setMessageID(result.optInt("messageContentId"));
                            String messageListId = result.optString("messageListID");
                            // Only a non-empty list id replaces the one the letter already has.
                            if (messageListId.length() > 0) {
                                letter.setMessageListId(messageListId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mImageSendListener != null) {
                            mImageSendListener.onLetterUpdated(letter);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, URLS.PRIVATE_LETTER_REPLY);
                letter.setFailed(true);
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // A letter without a message list id is sent with "0".
                map.put("messageListID", letter.getMessageListId() == null ? "0" : letter.getMessageListId());
                map.put("replierID", letter.getUserId() + "");
                map.put("receiverID", pending.receiverId + "");
                map.put("replyContent", imageUrl);
                map.put("replyContentType", "image");
                // The map is serialised by JsonRequest's encodeBody.
                return encodeBody(map);
            }
        };
        RequestQueueManager.getInstance().addRequest(request);
    }
}
