/*
 * Shows one private-message conversation and sends text and image replies into it. onCreate reads
 * the login user and intent extras, binds views, restores the cached letter list and asks
 * CommentLoader for a page. Each page is reversed, then either appended (older) or inserted at the
 * front (newer) of letterContents, the same list the LetterAdapter renders. Text replies go out as
 * a Volley POST and are appended once the server returns an id. Images are queued on the shared
 * uploader and tracked in pendingContents by upload key until complete() and progress() report
 * back. Long-press menus copy, delete, save or scan a letter, and finish() or onDestroy hand the
 * list back to the caller.
 */
package com.syviria.dreambook.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.adapter.LetterAdapter;
import com.syviria.dreambook.bus.EventBus;
import com.syviria.dreambook.image.LetterSendManager;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BaseReplyContent;
import com.syviria.dreambook.model.BookReplyContent;
import com.syviria.dreambook.model.ImageReplyContent;
import com.syviria.dreambook.model.LetterContent;
import com.syviria.dreambook.model.MyLink;
import com.syviria.dreambook.model.MyOttoEvent;
import com.syviria.dreambook.model.SingleMediaReplyContent;
import com.syviria.dreambook.model.TextReplyContent;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.upload.ImageUpload;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.net.comment.CommentLoader;
import com.syviria.dreambook.view.widget.PullToRefreshView;
import com.syviria.dreambook.view.widget.RecyclerViewImplementsContextMenu;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * 私信消息详情页面：消息记录详情与消息发送
 */
@SuppressWarnings("deprecation")
public class LetterPushContentActivity extends ToolbarActivity implements TextWatcher, View.OnClickListener, LetterSendManager.ImageSendListener, ImageUpload.ImageUploadListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * ================================基本布局================================
     */
    private PullToRefreshView refreshView;
    /**
     * Long-press menus come from this view; onCreateContextMenu casts the menu info it supplies to
     * PositionInfo to find the pressed row.
     */
    private RecyclerViewImplementsContextMenu recyclerView;
    /**
     * Holds the same list object as letterContents, so the code changes that list in place and
     * then calls notifyDataSetChanged instead of handing the adapter new data.
     */
    private LetterAdapter adapter;
    /**
     * Created in onCreate before bindViews, because bindViews attaches it to the RecyclerView;
     * msgScroll scrolls it to the last row.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Along with messageEdit and borderLine, set to VISIBLE by onLoaded once letterContents holds
     * at least one letter.
     */
    private RelativeLayout replyLayout;
    private EditText messageEdit;
    private Button replyButton;
    private Button imageReplyButton;
    /**
     * Clicking it asks to delete the whole conversation through deleteMessageList.
     */
    private View deleteView;
    private TextView borderLine;


    /**
     * ===================================基本变量===============================
     */

    private int receiverId;    //接收消息用户的ID
    private String titleName;
    /**
     * Conversation key taken from the intent and sent in reply and delete bodies; onLetterUpdated
     * replaces it when it is null or "0".
     */
    private String messageListId;
    /**
     * Login user id, read in onCreate; it is also the suffix of the local cache key, so each user
     * has a separate cache file.
     */
    private int userId = 0;
    private String userName;
    private String userKey = null;
    /**
     * Set to "text" by the reply button just before sendTextReply; the response handler only
     * appends a letter when it equals "text", and getBody sends it as the content type.
     */
    private String replyType;
    /**
     * Ordering follows the merge code: older pages are appended at the end, newer pages are
     * inserted at index 0, and letters sent from this screen are appended at the end.
     */
    private List<LetterContent> letterContents;
    /**
     * Bare upload file names (without the "letter/" prefix) of images queued from this screen; the
     * list is also handed to CommentLoader.
     */
    private List<String> uploadKeys;
    /**
     * Maps an upload key such as "letter/<NAME>.jpg" to its placeholder letter; progress() updates
     * the entry and complete() removes it only on success.
     */
    private Map<String, LetterContent> pendingContents;
    /**
     * Local path of an image to share, from the intent; the load callbacks send it with isShare
     * true, and complete() sets it to null after a successful shared upload.
     */
    private String imagePath;
    /**
     * Filled in by onCreateContextMenu for image letters and read by the save and scan menu
     * actions.
     */
    private String contextImageUrl = null;
    /**
     * List size just before an older page is appended, so the delayed scroll lands on the first
     * appended row: with 10 letters and a page of 5, it scrolls to position 10.
     */
    private int previousSize;
    /**
     * Measured in onCreate before loadCachedLetters, since the adapter constructor takes both
     * values.
     */
    private int screenWidth, screenHeight;
    /**
     * Static, so the value from the last opened intent is shared by every instance of this
     * activity.
     */
    private static int shareType = 0;

    // 分页
    private int newerPage = 1;
    /**
     * Page counters for each direction; they are increased before each pull request and decreased
     * again when a first load fails, so a retry asks for the same page.
     */
    private int olderPage = 1;
    /**
     * Number of letters requested per page.
     */
    private int pageSize = 5;
    /**
     * Cleared by onStatus(0) for the matching direction; after that, the matching pull gesture
     * only stops its spinner.
     */
    private boolean hasNewMessages = true;
    private boolean hasMoreMessages = true;
    //长按选中的私信
    private LetterContent selectedContent;
    /**
     * Time of the last accepted click; onClick ignores clicks that come within 800 ms of it.
     */
    private long lastClickTime = 0;
    /**
     * Shared uploader taken from LetterSendManager; started at the end of onCreate, given
     * listeners in bindListeners, and has this activity removed in onDestroy.
     */
    private ImageUpload messageSender;
    /**
     * ====================================消息广播====================================
     */
    private final int msgRefresh = 1;
    /**
     * The "what" codes handled by uiHandler; the save results and msgOpenScan are sent from worker
     * threads in saveBitmapToFile.
     */
    private final int msgSaveSuccess = 2;
    private final int msgSaveFailure = 3;
    private final int msgScroll = 4;
    private final int msgOpenScan = 5;
    private final int msgDownloadFailure = 6;
    /**
     * ====================================图片保存===================================
     */
    private String imageName;
    /**
     * Most recently downloaded bitmap, written from the download worker thread.
     */
    private Bitmap picture;
    /**
     * Set by the save thread before it sends msgSaveSuccess, whose toast reads this directory's
     * path.
     */
    private File imageDir;
    /**
     * Picasso loads each successfully uploaded image URL into this view.
     */
    private ImageView tempImageView;
    //是否带有待发送的图片
    private boolean hasImagePath = false;
    /**
     * Set by finish() so that onDestroy does not post its fallback event after finish has already
     * set the result.
     */
    private boolean finishing = false;

    /**
     * Records the messageContentId returned for the latest successful text reply.
     */
    private void setPendingType(int type) {
        pendingType = type;
    }

    public void initState() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: layoutManager must exist before bindViews, the views must be bound
        // before loadCachedLetters builds the adapter, and the listeners must be registered before
        // the uploader starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_content_push_layout);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Taken from the LetterSendManager singleton, so uploads can outlive this screen; this
        // activity only attaches itself as a listener.
        messageSender = LetterSendManager.getInstance().getImageUploader();
        MXRDBManager userManager = MXRDBManager.getInstance(this);
        userId = userManager.getLoginUserID();
        userName = userManager.getLoginUserName();
        // Device id looked up for the login user id, converted to a string.
        userKey = DBUserManager.getInstance().getDeviceId(this, String.valueOf(userId));
        //通过intent得到私信的主键
        messageListId = getIntent().getStringExtra("MessageListID");
        titleName = getIntent().getStringExtra("mTitleName");
        //是否有图片的地址
        imagePath = getIntent().getStringExtra("image_path");
        if (imagePath != null) {
            hasImagePath = true;
        }
        //接收者的id
        receiverId = getIntent().getIntExtra("receiver_id", 0);
        shareType = getIntent().getIntExtra("shareType", 0);

        // 获取屏幕width
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        bindViews();
        loadCachedLetters();
        bindListeners();
        // Started last, after bindListeners has registered both this activity and
        // LetterSendManager, so no early upload callback is missed.
        messageSender.start();
    }

    /**
     * 获取缓存的私信，循环写入LetterAdpater中，进行RecyclerView布局形成
     */
    private void loadCachedLetters() {
        // Creates the three collections here, before the first loadLetters call, because
        // CommentLoader receives them by reference and the upload callbacks look up
        // pendingContents.
        initState();
        pendingContents = new HashMap<>();
        uploadKeys = new ArrayList<>();
        letterContents = new ArrayList<>();
        // The object saved by FileKit under the cache key with the user id appended; it is cast
        // unchecked to a letter list and is null when nothing was saved.
        Object obj = FileKit.getObject(this, ".file_pravite_letter_list" + userId);
        List<LetterContent> localLetterList = (List<LetterContent>) obj;
        if (localLetterList != null && !localLetterList.isEmpty()) {
            for (LetterContent temp : localLetterList) {
                // Each cached letter is given read status 2 before it is shown.
                temp.setReadStatus(2);
            }
            letterContents.addAll(localLetterList);
        }
        adapter = new LetterAdapter(this, letterContents, screenWidth, screenHeight);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        // Scrolls to the last row after the cached letters are set in the adapter.
        uiHandler.sendEmptyMessage(msgScroll);
        // The last letter's reply time is the anchor for the first older-page request; with an
        // empty cache the anchor is an empty string.
        String storeTime;
        if (!letterContents.isEmpty()) {
            LetterContent letterContent = letterContents.get(letterContents.size() - 1);
            storeTime = letterContent.getReplyTime();
        } else {
            storeTime = "";
        }
        // The first request is an older-direction load (type 0) with olderPage still 1.
        loadLetters(olderPage, storeTime, 0);
    }

    /**
     * 获取私信内容，封装成LetterContent的Object类
     *
     * @param newPage     私信消息的页id
     * @param storedTime  作为分页依据的消息时间
     * @param loadingType 0 加载更早的消息，1 加载更新的消息
     */
    private void loadLetters(int newPage, String storedTime, final int loadingType) {
        // The live lists are passed by reference together with the paging anchor; the callback
        // below merges results into letterContents and drives the spinners and the no-more flags.
        CommentLoader.loadLetters(
                this,
                messageListId,
                newPage,
                pageSize,
                userId,
                letterContents,
                uploadKeys,
                pendingContents,
                storedTime,
                loadingType,
                new CommentLoader.LoadCallback() {
                    @Override
                    public void onStatus(int loadingStatus) {
                        // Status 0 ends paging in the requested direction: the view shows its
                        // no-more state and the matching flag stops further pull requests.
                        if (loadingStatus == 0) {
                            if (loadingType == 0) {
                                refreshView.setmHasNoMoreMessage(true);
                                hasMoreMessages = false;
                            } else if (loadingType == 1) {
                                refreshView.setmHasNoNewMessage(true);
                                hasNewMessages = false;
                            }
                        }
                    }

                    @Override
                    public void onLoaded(List<LetterContent> letters) {
                        // The spinner for the requested direction is stopped first, so it also
                        // stops when the page is empty.
                        if (loadingType == 0) {
                            refreshView.finishLoadMore();
                        } else if (loadingType == 1) {
                            refreshView.finishRefresh();
                        }
                        if (letters.size() != 0) {
                            // The page is reversed before merging: a page [a, b, c] becomes [c, b,
                            // a], then goes to the end for older loads or to index 0 as one block
                            // for newer loads.
                            Collections.reverse(letters);// 翻转
                            previousSize = letterContents.size();
                            if (loadingType == 0) {
                                letterContents.addAll(letters);
                            } else if (loadingType == 1) {
                                letterContents.addAll(0, letters);
                            }
                            // The cache is saved again after every non-empty merge, under the same
                            // key that loadCachedLetters reads.
                            FileKit.save(LetterPushContentActivity.this, letterContents, ".file_pravite_letter_list" + userId);
                            if (letterContents.size() != 0) {
                                adapter.notifyDataSetChanged();
                                // The 200 ms delay gives the adapter time to lay out the new rows
                                // before the scroll; only older loads scroll, to the first
                                // appended row.
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingType == 0) {
                                            recyclerView.smoothScrollToPosition(previousSize);
                                        }
                                    }
                                }, 200);
                            }
                        }
                        // A pending shared image is sent after the history has been merged, so its
                        // placeholder is appended after the loaded letters; the adapter is created
                        // only if it is still missing.
                        if (imagePath != null) {
                            if (adapter == null) {
                                adapter = new LetterAdapter(LetterPushContentActivity.this, letterContents,
                                        screenWidth, screenHeight);
                                recyclerView.setAdapter(adapter);
                                uiHandler.sendEmptyMessageDelayed(msgScroll, 0);
                            }
                            sendImageMessage(imagePath, true);
                        }

                        // The reply controls appear only when there is at least one letter, so an
                        // empty conversation gets no input bar from this callback.
                        if (letterContents != null && letterContents.size() > 0) {
                            messageEdit.setVisibility(View.VISIBLE);
                            replyLayout.setVisibility(View.VISIBLE);
                            borderLine.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailed(boolean isFirstLoading) {
                        // On a first-load failure the page counter is rolled back, the direction
                        // is marked as having no more, and a pending shared image is still sent;
                        // later failures only stop the spinner.
                        if (isFirstLoading) {
                            if (loadingType == 0) {
                                olderPage -= 1;
                                refreshView.setmHasNoMoreMessage(true);
                                refreshView.finishLoadMore();
                            } else if (loadingType == 1) {
                                newerPage -= 1;
                                refreshView.setmHasNoNewMessage(true);
                                refreshView.finishRefresh();
                            }
                            if (imagePath != null) {
                                if (adapter == null) {
                                    adapter = new LetterAdapter(LetterPushContentActivity.this, letterContents,
                                            screenWidth, screenHeight);
                                    recyclerView.setAdapter(adapter);
                                    uiHandler.sendEmptyMessageDelayed(msgScroll, 0);
                                }
                                sendImageMessage(imagePath, true);
                            }
                        } else if (loadingType == 0) {
                            refreshView.finishLoadMore();
                        } else if (loadingType == 1) {
                            refreshView.finishRefresh();
                        }
                    }
                });
    }

    /**
     * 按私信的种类生成长按菜单：文字私信可复制，图片私信可保存和识别
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Position comes from the custom RecyclerView's menu info; a negative position means no
        // row was pressed and no menu is built.
        int position = ((RecyclerViewImplementsContextMenu.PositionInfo) menuInfo).position;
        if (position >= 0) {
            selectedContent = letterContents.get(position);
            if (selectedContent.getMessageID() == 0) {
                // A letter added locally without a server id has message id 0. It takes the id that
                // the server returned for the most recent text reply, so that delete can address
                // it. While no reply has been sent, the id is -1 and no menu is built.
                if (getPendingType() == -1) {
                    return;
                }
                selectedContent.setMessageID(getPendingType());
            }

            // The message type of the first reply content chooses the menu: text, linkText, book
            // and singleMedia get the copy/delete menu, image gets the save/scan menu, and any
            // other type gets none.
            if ("text"
                    .equals(selectedContent.getReplyContent().get(0).getmMessageType()) ||
                    "linkText"
                            .equals(selectedContent.getReplyContent().get(0).getmMessageType()) ||
                    "book".equals(selectedContent.getReplyContent().get(0).getmMessageType()) ||
                    "singleMedia".equals(selectedContent.getReplyContent().get(0).getmMessageType())) {
                getMenuInflater().inflate(R.menu.menu_letter_word, menu);
            } else if ("image"
                    .equals(selectedContent.getReplyContent().get(0).getmMessageType())) {
                getMenuInflater().inflate(R.menu.menu_letter_picture, menu);
                String mUrl = ((ImageReplyContent) selectedContent.getReplyContent().get(0)).getmMessageContent();
                // Content that already starts with http: or https: is used as it is; any other
                // content, such as a local path, is replaced by LETTER_IMAGE_URL plus the letter's
                // UUID key.
                if (mUrl.startsWith("http:") || mUrl.startsWith("https:")) {
                    contextImageUrl = mUrl;
                } else {
                    contextImageUrl = MXRConstant.LETTER_IMAGE_URL + selectedContent.getUUIDKey();
                }
            }
        }
    }

    /**
     * Dispatches on the chosen item using selectedContent and contextImageUrl captured when the
     * menu was built; the adapter is told a menu item was selected for every item id, including
     * unknown ones.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_discriminate_picture:
                discriminateImage(contextImageUrl);
                break;
            case R.id.action_save_picture:
                saveImage(contextImageUrl);
                break;
            case R.id.action_delete:
                showDeleteConfirm("deleteItemMessage");
                break;
            case R.id.action_copy:
                copyReplyContent();
                break;
            default:
                break;
        }
        adapter.setMenuItemSelected(true);
        return super.onContextItemSelected(item);
    }

    /**
     * 复制消息
     */
    private void copyReplyContent() {
        // 粘贴板
        ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // The type of the first reply content decides which field is copied: book copies its
        // message content, singleMedia copies its image explanation, and any other type is cast to
        // TextReplyContent and passed through parseLinkText.
        String messageType = selectedContent.getReplyContent().get(0).getmMessageType();

        // 文本内容
        String copiedText;
        if ("book".equals(messageType)) {
            copiedText = ((BookReplyContent) selectedContent.getReplyContent().get(0)).getmMessageContent();
            // An empty book or singleMedia text returns before the clipboard is touched, so no
            // success toast is shown.
            if (TextUtils.isEmpty(copiedText)) {
                return;
            }
            // The clip label is the app name string.
            cm.setPrimaryClip(ClipData.newPlainText(
                    getText(R.string.app_name), copiedText));
        } else if ("singleMedia".equals(messageType)) {
            copiedText = ((SingleMediaReplyContent) selectedContent.getReplyContent().get(0)).getmImageExplanation();
            if (TextUtils.isEmpty(copiedText)) {
                return;
            }
            cm.setPrimaryClip(ClipData.newPlainText(
                    getText(R.string.app_name), copiedText));
        } else {
            copiedText = ((TextReplyContent) selectedContent.getReplyContent().get(0)).getmMessageContent();
            // Link markup is stripped so the clipboard gets only the visible text of each link.
            cm.setPrimaryClip(ClipData.newPlainText(
                    getText(R.string.app_name), parseLinkText(copiedText)));
        }
        Toast.makeText(this,
                getResources().getString(R.string.copy_success),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Loads newer letters only when checkNetwork returns non-null; otherwise the spinner is
        // stopped at once.
        if (ConnectServerFacade.getInstance().checkNetwork(this) != null) {
            // Posting defers the load until after the current refresh callback returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (hasNewMessages) {
                        newerPage += 1;
                        String storeTime;
                        if (!letterContents.isEmpty()) {
                            // The letter at index 0 is the anchor for newer loads, matching the
                            // merge, which inserts newer pages at the front.
                            LetterContent letterContent = letterContents.get(0);
                            storeTime = letterContent.getReplyTime();
                        } else {
                            storeTime = "";
                        }
                        loadLetters(newerPage, storeTime, 1);
                    } else {
                        refreshView.finishRefresh();
                    }
                }
            });
        } else {
            refreshView.finishRefresh();
        }
    }

    /**
     * 上拉加载
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Mirror of onHeaderRefresh for older letters, anchored on the last letter's reply time.
        if (ConnectServerFacade.getInstance().checkNetwork(this) != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (hasMoreMessages) {
                        // The counter is raised before the request; onFailed lowers it again only
                        // on a first-load failure.
                        olderPage += 1;
                        String storedTime;
                        if (!letterContents.isEmpty()) {
                            LetterContent cache = letterContents.get(letterContents.size() - 1);
                            storedTime = cache.getReplyTime();
                        } else {
                            storedTime = "";
                        }
                        loadLetters(olderPage, storedTime, 0);
                    } else {
                        refreshView.finishLoadMore();
                    }
                }
            });
        } else {
            refreshView.finishLoadMore();
        }

    }

    /**
     * Created during activity construction on the main thread, so messages sent from the download
     * and save threads are handled on the UI thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgRefresh:
                    break;
                case msgSaveFailure:
                    Toast.makeText(
                            LetterPushContentActivity.this,
                            getResources()
                                    .getString(R.string.save_failure),
                            Toast.LENGTH_SHORT).show();
                    break;
                case msgScroll:
                    // Scrolls to the last adapter row, where freshly sent letters are appended.
                    layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                    break;
                case msgSaveSuccess:
                    // The save thread sets imageDir before sending this message, so the toast
                    // shows the folder that was written.
                    Toast.makeText(
                            LetterPushContentActivity.this,
                            getResources()
                                    .getString(R.string.picture_has_save)
                                    + imageDir.getAbsolutePath()
                                    + File.separator
                                    + getResources().getString(
                                    R.string.file_message),
                            Toast.LENGTH_SHORT).show();
                    break;
                case msgDownloadFailure:
                    break;
                case msgOpenScan:
                    // The message carries the absolute path of the saved image, which ScanActivity
                    // receives along with a marker naming this screen as the source.
                    String path = (String) msg.obj;
                    Intent positionIntent = new Intent(LetterPushContentActivity.this, ScanActivity.class);
                    positionIntent.putExtra("private_letter_image_path", path);
                    positionIntent.putExtra("fromwhere", "fromPrivateLetter");
                    startActivity(positionIntent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取图片的名字，下载图片并存入sd中指定路径
     */
    private void saveImage(final String imagePath) {
        // The image name is the last segment after '/': "a/b/c.png" gives "c.png". The download
        // runs on a new thread, and saveBitmapToFile then starts its own writer thread.
        String[] temps = imagePath.split("/");
        imageName = temps[temps.length - 1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fixed suffix is appended to the URL before download; the decoded bitmap is
                // kept in the shared picture field.
                picture = downloadBitmap(imagePath + "-scale.w.800");
                saveBitmapToFile(picture, imageName, true);
            }
        }).start();
    }

    /**
     * Same download as saveImage, but save=false makes saveBitmapToFile write into the scan folder
     * and then open ScanActivity.
     */
    private void discriminateImage(final String imagePath) {
        String[] temps = imagePath.split("/");
        imageName = temps[temps.length - 1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                picture = downloadBitmap(imagePath + "-scale.w.800");
                saveBitmapToFile(picture, imageName, false);
            }
        }).start();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        // Scroll sensitivity is set to 25 on the pull view; registerForContextMenu lets a long
        // press build the per-letter menu.
        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_letter_content);
        refreshView.setScrollSensitive(25);
        recyclerView = (RecyclerViewImplementsContextMenu) findViewById(R.id.listview);
        recyclerView.setLayoutManager(layoutManager);
        registerForContextMenu(recyclerView);
        replyButton = (Button) findViewById(R.id.btn_private_letter_reply);
        imageReplyButton = (Button) findViewById(R.id.btn_image_reply);
        messageEdit = (EditText) findViewById(R.id.et_sendmessage);
        deleteView = findViewById(R.id.tv_delete);
        tempImageView = (ImageView) findViewById(R.id.iv_temp);
        replyLayout = (RelativeLayout) findViewById(R.id.rl_reply);
        borderLine = (TextView) findViewById(R.id.tv_border_line);
    }

    /**
     * Description: 返回封装 Button 按钮控件监听和 RecyclerView 滚动控件监听
     */
    private void bindListeners() {
        // This activity handles the clicks, text changes, context menu and both pull directions.
        deleteView.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        imageReplyButton.setOnClickListener(this);
        messageEdit.addTextChangedListener(this);
        recyclerView.setOnCreateContextMenuListener(this);

        refreshView.setOnHeaderRefreshListener(LetterPushContentActivity.this);
        refreshView.setOnFooterRefreshListener(LetterPushContentActivity.this);

        // 注册图片发送与上传的回调
        LetterSendManager.getInstance().setImageSendListener(this);
        messageSender.registerListener(this);
        messageSender.registerListener(LetterSendManager.getInstance());
    }

    /**
     * Description: 对文本输入框监听获取输入内容变化点
     */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only logs; the button switching happens in afterTextChanged.
        Log.d("TAG_Text", "变化前");
    }

    /**
     * Only logs.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("TAG_Text", "变化时");
    }

    /**
     * Description: 对文本输入框监听获取输入内容变化点
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 得到文本输入框输入字符，并且我们将提供回复消息类型
        if (s.toString().trim().length() > 0) {
            // Trimmed text decides which button shows: any non-blank text shows the send button,
            // while empty or whitespace-only input such as "  " shows the image button instead.
            replyButton.setVisibility(View.VISIBLE);
            imageReplyButton.setVisibility(View.GONE);
        } else {
            replyButton.setVisibility(View.GONE);
            imageReplyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Description: 弹出的对话框为删除列表项和删除条目设置控件的监听事件
     *
     * @param messageType 需要删除消息列表或者消息列表项的标识
     */
    private void showDeleteConfirm(final String messageType) {
        // Both buttons use the same dialog; the confirm branch reads selectedContent when the user
        // taps confirm, not when the dialog opens.
        MaterialDialogUtil
                .getDialogCtrlView(this)
                .getBuilder()
                .content(R.string.ensure_delete)
                .positiveText(getResources().getString(R.string.confirm_message))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        // "deleteMessage" removes the whole conversation and "deleteItemMessage"
                        // removes one letter; any other string does nothing on confirm.
                        if ("deleteMessage"
                                .equals(messageType)) {
                            deleteMessageList();
                        } else if ("deleteItemMessage"
                                .equals(messageType)) {
                            deleteLetter(selectedContent);
                        }
                    }
                }).negativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 删除单条私信
     */
    private void deleteLetter(final LetterContent deletedContent) {
        // The message id is converted to a string, encoded with ResponseDecoder.encode and then
        // Base64, and sent as the id query parameter of a DELETE request.
        String deleteMessageUrl = URLS.PRIVATE_LETTER_CONTENT_DELETE + "?id=" + Base64.encode(ResponseDecoder.encode(String.valueOf(deletedContent.getMessageID()), true));
        JsonRequest jsonRequest = new JsonRequest(Request.Method.DELETE, deleteMessageUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!ResponseChecker.hasError(response, LetterPushContentActivity.this)) {
                            // An iterator is used so that letters can be removed during the loop;
                            // every letter whose id matches is removed, and each match shows a
                            // toast and updates the result.
                            for (Iterator<LetterContent> it = letterContents.iterator(); it.hasNext(); ) {
                                LetterContent letterContent = it.next();
                                if (letterContent.getMessageID() == deletedContent.getMessageID()) {
                                    it.remove();
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(
                                            LetterPushContentActivity.this,
                                            getResources().getString(
                                                    R.string.delete_success),
                                            Toast.LENGTH_SHORT).show();
                                    setResultIntent();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the list unchanged and only shows the failure toast.
                MXRDebug.print("error");
                Toast.makeText(LetterPushContentActivity.this,
                        getResources().getString(R.string.delete_failed),
                        Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueueManager.getInstance().addRequest(jsonRequest);
    }

    /**
     * 单独发送文本消息
     */
    private void sendTextReply(final String message) {
        // Blank input sends nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String replyUrl = URLS.PRIVATE_LETTER_REPLY;
        JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, replyUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The send button is enabled again on both the success and the error path,
                        // since onClick disables it before sending.
                        replyButton.setEnabled(true);
                        if (ResponseChecker.hasError(response, LetterPushContentActivity.this)) {
                            Toast.makeText(LetterPushContentActivity.this,
                                    R.string.download_network_error, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // The Body field is decoded and parsed as JSON; optInt gives 0 when
                            // messageContentId is missing.
                            String data = ResponseDecoder.decode(response.optString("Body"));
                            try {
                                //返回的消息使json格式
                                JSONObject result = new JSONObject(data);
                                //得到这条消息的主键
                                int itemId = result.optInt("messageContentId");
                                // 记录这条消息的主键
                                setPendingType(itemId);
                                // Only text replies are appended here; the letter text is read
                                // from messageEdit when the response arrives, and the field is
                                // cleared afterwards.
                                if (replyType.equals("text")) {
                                    // 改变UI
                                    String repliedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss").format(new Date());
                                    List<BaseReplyContent> replyContents = new ArrayList<BaseReplyContent>();
                                    //得到对用户进行的回复内容
                                    BaseReplyContent replyContent = new TextReplyContent(
                                            "text",
                                            messageEdit.getText().toString());
                                    replyContents.add(replyContent);
                                    // 为每一个letterContent赋值投放到View去
                                    LetterContent repliedContent = new LetterContent(messageListId,
                                            userId, userName, replyContents, repliedTime,
                                            false, 100);
                                    // The server id is stored on the new letter so that a later
                                    // delete from its menu addresses it.
                                    repliedContent.setMessageID(itemId);
                                    letterContents.add(repliedContent);
                                    messageEdit.setText("");
                                    // 进行消息的变化改变UI
                                    if (adapter == null) {
                                        adapter = new LetterAdapter(LetterPushContentActivity.this,
                                                letterContents, screenWidth, screenHeight);
                                        recyclerView.setAdapter(adapter);
                                        uiHandler.sendEmptyMessageDelayed(msgScroll, 0);
                                    } else {
                                        // The list is refreshed and scrolled to the end, where the
                                        // new letter was appended.
                                        adapter.notifyDataSetChanged();
                                        uiHandler.sendEmptyMessageDelayed(msgScroll, 0);
                                    }
                                    setResultIntent();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                replyButton.setEnabled(true);
                MXRDebug.print("error");
                MXRDebug.printServerError(error, URLS.COMMENT_REPLY_MESSAGE);
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                //消息列表id
                map.put("messageListID", messageListId);
                //回复者ID
                map.put("replierID", userId + "");
                //回复内容
                map.put("replyContent", message);
                //回复内容类型
                map.put("replyContentType", replyType);
                return encodeBody(map);
            }
        };
        RequestQueueManager.getInstance().addRequest(jsonRequest);
    }

    /**
     * 删除列表请求
     */
    public void deleteMessageList() {
        // POST with only the conversation id; on success the local list is cleared, the result
        // carries the id and deleteAll=1, and the screen closes through finish().
        JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, URLS.PRIVATE_LETTER_DELETE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!ResponseChecker.hasError(response, LetterPushContentActivity.this)) {
                            letterContents.clear();
                            Intent intent = new Intent();
                            intent.putExtra("MessageListID", messageListId);
                            intent.putExtra("deleteAll", 1);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("messageListID", messageListId);
                return encodeBody(map);
            }
        };
        RequestQueueManager.getInstance().addRequest(jsonRequest);
    }

    /**
     * Returns pendingType, -1 until the first text reply gets an id.
     */
    private int getPendingType() {
        return pendingType;
    }

    /**
     * -1 means no text reply has been confirmed yet; onCreateContextMenu then builds no menu for
     * letters whose id is 0.
     */
    private int pendingType = -1;

    /**
     * The upload name is a random UUID with dashes removed, uppercased, plus the extension from
     * the last dot of the path, for example 32 hex digits plus ".jpg"; the key is that name
     * prefixed with "letter/". The image is queued under that key, and a placeholder letter
     * showing the local path is tracked in pendingContents, appended to the list and handed to
     * LetterSendManager. Callers refresh the adapter themselves.
     */
    public void sendImageMessage(String imagePath, boolean isShare) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String extension = imagePath.substring(imagePath.lastIndexOf("."));
        String uploadFileName = UUID.randomUUID().toString().replace("-", "").toUpperCase() + extension;
        String uuidKey = "letter/" + uploadFileName;
        messageSender.add(imagePath, uuidKey);
        uploadKeys.add(uploadFileName);
        List<BaseReplyContent> baseReplyContents = new ArrayList<BaseReplyContent>();
        BaseReplyContent imageReply = new ImageReplyContent("image", imagePath, "left",
                "", "web", "");
        baseReplyContents.add(imageReply);

        LetterContent cache = new LetterContent(uuidKey, messageListId, userId, userName, baseReplyContents,
                format.format((new java.util.Date())), false, 0, isShare);
        pendingContents.put(uuidKey, cache);
        letterContents.add(cache);
        LetterSendManager.getInstance().sendLetter(uuidKey, cache, this, receiverId);
    }

    /**
     * 上传完成
     *
     * @param receipt 上传的key
     * @param success 是否上传成功
     */
    @Override
    public void complete(String receipt, boolean success) {
        // receipt is the upload key used in sendImageMessage, so it finds the placeholder letter
        // that was stored in pendingContents.
        LetterContent temp = pendingContents.get(receipt);
        if (success) {
            String url = URLS.LETTER_IMAGE_URL + receipt;
            // 用 Picasso 将上传后的图片加载到临时 ImageView 中
            Picasso.with(this).load(url).into(tempImageView);
            // For a shared image a centered custom toast is shown and imagePath is cleared, so
            // later load callbacks no longer send it.
            if (temp != null && temp.getIsShare()) {
                Toast toast = new Toast(this);
                toast.setView(LayoutInflater.from(this).inflate(R.layout.toast_layout, null));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                imagePath = null;
            }
            // The entry is removed only on success; a failed upload keeps its placeholder in
            // pendingContents and shows send_error.
            pendingContents.remove(receipt);
        } else {
            Toast.makeText(LetterPushContentActivity.this,
                    getResources().getString(R.string.send_error), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * The updated letter becomes selectedContent; when this screen had no conversation id, null or
     * "0", it adopts the letter's id so that later replies and deletes address it.
     */
    @Override
    public void onLetterUpdated(LetterContent letterContent) {
        if (letterContent != null) {
            selectedContent = letterContent;
            if ((messageListId == null || "0".equals(messageListId)) && !TextUtils.isEmpty(selectedContent.getMessageListId())) {
                messageListId = selectedContent.getMessageListId();
            }
            setResultIntent();
        }
    }

    /**
     * 进度条
     *
     * @param receipt    上传的key
     * @param percentage 上传进度（0~1）
     */
    @Override
    public void progress(String receipt, double percentage) {
        // The fraction is scaled to a whole percent, for example 0.375 becomes 37, and the whole
        // list is refreshed on each event.
        LetterContent temp = pendingContents.get(receipt);
        if (temp != null) {
            temp.setProgress((int) (percentage * 100));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null bitmap from a failed download returns without any toast. Otherwise a new thread picks
     * the folder by the save flag, creates it if missing (one level only) and writes the image as
     * PNG. Save mode always overwrites and reports through msgSaveSuccess or msgSaveFailure; scan
     * mode reuses an existing file of the same name and sends msgOpenScan with the path.
     */
    public void saveBitmapToFile(final Bitmap bm, final String fileName, final boolean save) {
        if (bm != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (save) {
                        imageDir = new File(MXRConstant.IMAGE_ROOT_PATH + "LetterImages");
                    } else {
                        imageDir = new File(MXRConstant.IMAGE_ROOT_PATH + "DiscriminateImages");
                    }
                    if (!imageDir.exists()) {
                        imageDir.mkdir();
                    }
                    File file = new File(imageDir.getAbsolutePath() + File.separator + fileName);
                    FileOutputStream fos = null;
                    if (save) {
                        try {
                            fos = new FileOutputStream(file);
                            // Android 提供了 Bitmap的  压缩方法
                            bm.compress(Bitmap.CompressFormat.PNG, 80, fos);
                            fos.flush();
                            uiHandler.sendEmptyMessage(msgSaveSuccess);
                        } catch (Exception e) {
                            uiHandler.sendEmptyMessage(msgSaveFailure);
                            e.printStackTrace();
                        } finally {
                            // 关闭文件的输出流
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        //判断文件是否存在
                        if (!file.exists()) {
                            try {
                                fos = new FileOutputStream(file);
                                bm.compress(Bitmap.CompressFormat.PNG, 80, fos);
                                fos.flush();
                                Message message = new Message();
                                message.what = msgOpenScan;
                                message.obj = file.getAbsolutePath();
                                uiHandler.sendMessage(message);
                            } catch (Exception e) {
                                uiHandler.sendEmptyMessage(msgDownloadFailure);
                                e.printStackTrace();
                            } finally {
                                // 关闭文件的输出流
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            Message message = new Message();
                            message.what = msgOpenScan;
                            message.obj = file.getAbsolutePath();
                            uiHandler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 设置返回的Intent
     */
    private void setResultIntent() {
        // Called after each successful change so the caller gets the current list; the list is
        // passed as Serializable, and an empty list gives RESULT_OK with no data.
        Intent data = new Intent();
        if (letterContents != null && letterContents.size() > 0) {
            data.putExtra("mLetterContentList", (Serializable) letterContents);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_OK);
        }
    }

    // 重写 finish 方法
    @Override
    public void finish() {
        // finishing is set first so onDestroy skips its event; the result is then set from the
        // current list and the list is saved to the local cache before the activity closes.
        finishing = true;
        exitWithResult();
        // 存本地一份
        FileKit.save(this, letterContents,
                ".file_pravite_letter_list" + userId);
        super.finish();
    }

    /**
     * 回调给私信
     */
    private void setResultWithLetters() {
        // Like setResultIntent, but used on the finish path.
        Intent data = new Intent();
        if (letterContents.size() != 0 && letterContents != null) {
            data.putExtra("mLetterContentList", (Serializable) letterContents);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_OK);
        }
    }

    private void exitWithResult() {
        setResultWithLetters();
    }

    /**
     * Builds the same payload without setting a result, for the event that onDestroy posts.
     */
    private Intent buildResultIntent() {
        Intent intent = new Intent();
        if (letterContents != null && letterContents.size() > 0) {
            intent.putExtra("mLetterContentList", (Serializable) letterContents);
        }
        return intent;
    }

    /**
     * When the activity is destroyed without going through finish() and still holds letters, the
     * list and a red-dot refresh flag are sent through EventBus instead of as an activity result.
     */
    @Override
    protected void onDestroy() {
        unregisterForContextMenu(recyclerView);
        // Only this activity is removed from the uploader; LetterSendManager stays registered on
        // it.
        messageSender.unregisterListener(this);
        if (!finishing && letterContents.size() > 0) {
            MyOttoEvent event = new MyOttoEvent();
            event.setRefreshInnerLetterRedDot(true);
            event.setmIntent(buildResultIntent());
            EventBus.getInstance().post(event);
        }
        super.onDestroy();
    }

    /**
     * One 800 ms debounce covers all buttons; Math.abs also rejects a click when the clock has
     * moved backwards by less than 800 ms.
     */
    @Override
    public void onClick(View v) {
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 800) {
            return;
        }
        this.lastClickTime = System.currentTimeMillis();
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_delete:
                    showDeleteConfirm("deleteMessage");
                    break;
                case R.id.btn_private_letter_reply:
                    replyType = "text";
                    // The send button is disabled until sendTextReply's response or error handler
                    // enables it again.
                    replyButton.setEnabled(false);
                    sendTextReply(messageEdit.getText().toString().trim());
                    break;
                case R.id.btn_image_reply:
                    pickImages();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 图片选择控件
     */
    private void pickImages() {
        // Opens the picker with the camera option, up to 9 images, multi-select and no
        // preselection; request code 1 is matched in onActivityResult.
        MultiImageSelector.create()
                .showCamera(true)
                .count(9)
                .multi()
                .origin(new ArrayList<String>())
                .start(LetterPushContentActivity.this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Each selected path is sent as a non-share image, then the adapter is refreshed once
            // and the list scrolled to the end.
            List<String> strings = data.getStringArrayListExtra("select_result");
            for (String imagePath : strings) {
                sendImageMessage(imagePath, false);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            uiHandler.sendEmptyMessageDelayed(msgScroll, 0);
        }
    }


    /**
     * Runs on the caller's thread, which is a worker thread from saveImage or discriminateImage;
     * it returns null on an IOException or when the stream cannot be decoded.
     */
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection conn;
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            // 读取服务器数据
            InputStream is = conn.getInputStream();

            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Removes link markup and keeps only visible text. For "Hi
     * [LINK-S][TEXT-S]docs[TEXT-E][TYPE-S]web[TYPE-E][LINK-E] end" the LINK split gives "Hi ", the
     * link segment and " end". The link contributes only "docs", so the result is "Hi docs end".
     * Segments without [TEXT-S] are copied as they are.
     */
    private String parseLinkText(String text) {
        String totalText = "";
        List<MyLink> links = new ArrayList<>();
        String texts[] = text.split("\\[LINK-S\\]|\\[LINK-E\\]");

        for (int i = 0; i < texts.length; i++) {
            if (texts[i].contains("[TEXT-S]")) {
                String textStrs[] = texts[i].split("\\[TEXT-S\\]|\\[TEXT-E\\]");
                String value;
                // A link without a closing text marker still yields the text after [TEXT-S];
                // without any text part it yields an empty string.
                if (textStrs.length >= 2)
                    value = textStrs[1];
                else
                    value = "";

                String typeStrs[] = texts[i].split("\\[TYPE-S\\]|\\[TYPE-E\\]");
                String type;
                if (typeStrs.length >= 2)
                    type = typeStrs[1];
                else
                    type = "web";

                String funStrs[] = texts[i].split("\\[FUN-S\\]|\\[FUN-E\\]");
                String data;
                if (funStrs.length >= 2)
                    data = funStrs[1];
                else
                    data = "";
                // The link is recorded with its start offset in the plain text, for example 3 for
                // "docs" after "Hi ", together with its type, which defaults to "web", and its
                // data.
                links.add(new MyLink(value, type, data, totalText.length()));

                totalText += value;
            } else {
                totalText += texts[i];
            }
        }
        return totalText;
    }
}
