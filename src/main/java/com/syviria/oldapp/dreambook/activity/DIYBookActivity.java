/*
 * Runs a screen that either builds a new DIY book from a cover and one picture, or edits an
 * existing book's name, author and cover. In init, the optional "book" bundle picks the mode. Edit
 * mode fills the fields and calls checkBookName, whose server reply reaches handleMyMessage
 * through mHandler and may lock the name field. Create mode makes a new GUID and folders. Text
 * watchers cap and filter input and redraw the shared BookCoverDrawable. The bottom picture
 * panel's buttons act according to mOptionType, and onActivityResult hands images to addImgToBook,
 * which either keeps a cover bitmap or writes the book and calls saveBook. onDestroy removes the
 * book folder unless mCreatedSucceed was set.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.ToolbarActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BusShelfChange;
import com.syviria.oldapp.dreambook.model.DIYBookInfo;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookReadingLogUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;
import com.syviria.oldapp.dreambook.view.widget.BookCoverDrawable;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick, switching on view id, serves every clickable
 * view registered in initView.
 */
@Deprecated
public class DIYBookActivity extends ToolbarActivity implements OnClickListener {
    /**
     * Key read from the "book" bundle in init; a true value switches the screen into edit mode for
     * an existing book.
     */
    public static final String UPDATE_BOOKCOVER = "updateBookCover";
    /**
     * Message code sent after checkBookName parses the server reply; handleMyMessage is the only
     * place that reacts to it.
     */
    private static final int GET_DIY_INFO = 3;
    /**
     * 最多可以输入多少字:名字8个，作者名7个
     */
    private final int MAX_SIZE_BOOKNAME_LENGTH = 8;

    /**
     * Applies when checkCharAndNum returns false; the author watcher and init allow this value
     * plus 3, that is 7 characters, when it returns true.
     */
    private final int MAX_SIZE_AUTHORNAME_LENGTH = 4;
    /**
     * 显示书名的textview
     */
    private TextView mTvInputBookName;
    /**
     * 获取声名的TextView
     */
    private TextView mShengMingView;
    /**
     * 获取声名的分割线
     */
    private View lineView;
    /**
     * 得到照相按钮、相册获取、取消按钮
     */
    private Button mCameraGetView, mGalleryGetView, mCancelView;
    /**
     * 选择照相、相册取图的父布局
     */
    private View mParentAvatarView;
    /**
     * 删除作者名字的button
     */
    private Button mBtnDeleteAuthorName;
    /**
     * 删除书名的button
     */
    private Button mBtnDeleteBookName;
    /***
     * 灰色透明背景
     */
    private ImageView mScreenBlack;
    /**
     * DIY书规范说明的按钮
     */
    private ImageView mIvDiyReadme;
    /**
     * 显示作者名、书名、图标的自定义Drawable
     */
    private BookCoverDrawable mBookCoverDrawable;
    /**
     * 制作好封面的书的外部显示ImageView
     */
    private ImageView mBookMaskView;
    /**
     * 用户输入书名的编辑框
     */
    private EditText mEtBookName;
    /**
     * 用户输入作者的编辑框
     */
    private EditText mEtAuthorName;
    /**
     * DIY书新建按钮
     */
    private Button mBtnCreateNewBook;
    /**
     * 当前活动中显示上传的图标
     */
    private Bitmap mBookCoverBitmap;
    /**
     * 显示书名的布局
     */
    private View mBookNameCover;
    /**
     * 书封面图片的保存路径
     */
    private String mBookCoverPath;
    /**
     * DIY书的路径
     */
    private String mBookPath;
    /**
     * 创建DIY书的用户ID
     */
    private String mUserID;
    /**
     * 当前DIY书的guid
     */
    private String mDIYBookGuid;
    /**
     * File URI of mBookCoverOutPath, passed to the system camera as EXTRA_OUTPUT so a photo taken
     * for the cover is written to that file.
     */
    private Uri mBookCoverUri;
    /**
     * Fixed temporary path under the app root; addImgToBook deletes it once a new book's pages are
     * written.
     */
    private String mBookCoverOutPath;
    /**
     * 当前DIY书的guid是否存在
     */
    private int mBookIsExists;
    /**
     * 当前DIY书名
     */
    private String mBookNameContent = "";
    /**
     * 当前作者名
     */
    private String mAuthorNameContent = "";

    /**
     * 编辑之前的书名
     */
    private String mTextBeforeChanged = "";

    /**
     * 是否正在恢复编辑之前的书名
     */
    private boolean mIsTextChanged = false;
    /**
     * 用来记录点击图片类型
     */
    private int mOptionType = 0;
    /**
     * 改变书封面
     */
    private final int mChangeBookCoverType = 1;
    /**
     * 新建书并添加页面
     */
    private final int mAddPageType = 2;
    /**
     * 照相
     */
    private final int REQUEST_CODE_FOR_CAMERA = 1;
    /**
     * 图库
     */
    private final int REQUEST_CODE_FOR_GALLERY = 2;
    /**
     * 是否创建成功
     */
    private boolean mCreatedSucceed = false;
    /**
     * 阅读记录路径
     */
    private String reading_log_name = "/reading_log.json";
    /**
     * 是否为修改已有书的封面
     */
    private boolean isUpdateBookCover = false;
    /**
     * 是否修改了作者名
     */
    private boolean isAlterAuthorName = false;

    /**
     * Set on every camera or gallery result; updateBookCover then rewrites the cover marker, the
     * cover file and the shelf image.
     */
    private boolean isAlterCover = false;

    /**
     * The watchers are attached after init's own setText calls, so pre-filling the fields leaves
     * this false; any later edit, including a rollback setText, sets it.
     */
    private boolean isAlterBookName = false;

    /**
     * A MyHandler holds the activity only weakly; onDestroy clears its queue.
     */
    private Handler mHandler = new MyHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_book_layout);
        // Must come after setContentView, because initView inside init looks up views from the
        // inflated layout.
        init();
    }

    /**
     * 对不同的消息进行相应的处理
     *
     * @param msg
     */
    private void handleMyMessage(Message msg) {
        // Guards the handler path against a null message.
        if (msg == null) {
            return;
        }
        // GET_DIY_INFO is the only code handled; any other code is ignored.
        switch (msg.what) {
            case GET_DIY_INFO:
                // A value of 1 from the server locks the name: the field is disabled and greyed,
                // its delete button hidden, and bookName_cover is shown so taps on it produce the
                // "cannot alter" toast in onClick.
                if (mBookIsExists == 1) {
                    mEtBookName.setEnabled(false);
                    mBookNameCover.setVisibility(View.VISIBLE);
                    mEtBookName.setTextColor(Color.GRAY);
                    mBtnDeleteBookName.setVisibility(View.GONE);
                    mTvInputBookName.setTextColor(Color.GRAY);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 从上一个页面初始化一些属性
     */
    private void init() {
        // Views must exist before the code below reads or writes mEtBookName, mBtnCreateNewBook
        // and the others.
        initView();//初始化控件
        mBookCoverDrawable = new BookCoverDrawable(this);
        // Same temporary file in both modes; the camera writes to it and the null-data camera
        // branch reads it back.
        mBookCoverOutPath = MXRConstant.APP_ROOT_PATH + "bookcover.jpg";
        mBookCoverUri = Uri.fromFile(new File(mBookCoverOutPath));
        // With no bundle, isUpdateBookCover stays false and the create branch runs.
        Bundle bundle = getIntent().getBundleExtra("book");
        if (bundle != null) {
            isUpdateBookCover = bundle.getBoolean(UPDATE_BOOKCOVER);
            mBookNameContent = bundle.getString("bookName");
            mAuthorNameContent = bundle.getString("bookAuthor");
            mDIYBookGuid = bundle.getString("bookGUID");
        }
        if (isUpdateBookCover) {
            // Marks the book as already existing, so onDestroy never deletes this folder.
            mCreatedSucceed = true;
            mBtnCreateNewBook.setVisibility(View.GONE);
            mShengMingView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            // Book folder is the app root plus the GUID and a separator; the config, markers and
            // reading log live under it.
            mBookPath = MXRConstant.APP_ROOT_PATH + mDIYBookGuid + File.separator;
            //set options
            mBookCoverDrawable.setBookName(mBookNameContent);
            mBookCoverDrawable.setAuthorName(mAuthorNameContent);
            mEtBookName.setText(mBookNameContent);
            //设置光标位置
            mEtBookName.setSelection(mEtBookName.length());
            mEtAuthorName.setText(mAuthorNameContent);

            //set image
            String iconPath = MXRDBManager.getInstance(this).getBookCoverPath(mDIYBookGuid);
            mBookCoverDrawable.setIconPath(iconPath);
            // A fresh timestamped cover file name; it is only written if the cover is changed and
            // updateBookCover runs.
            mBookCoverPath = mBookPath + MXRConstant.MARKERS_NAME + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg";
            //询问服务器当前DIY书guid是否存在
            checkBookName();
        } else {
            // The user ID is only filled in create mode, which is where saveBook stores it as the
            // creator.
            mUserID = String.valueOf(MXRDBManager.getInstance(this).getLoginUserID());
            // A UUID with its dashes removed and upper-cased gives a 32-character hex GUID that
            // names the book folder.
            mDIYBookGuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            mBookPath = MXRConstant.APP_ROOT_PATH + mDIYBookGuid + File.separator;
            mBookCoverPath = mBookPath + MXRConstant.MARKERS_NAME + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg";
            // Default cover bitmap, used as the cover page if the user never picks one before
            // adding the first page.
            mBookCoverBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.book_cover);
            // The book folder and its markers subfolder must exist before any picture is saved
            // into them; onDestroy removes them if creation is abandoned.
            FileOperator.newFolder(mBookPath);
            FileOperator.newFolder(mBookPath + MXRConstant.MARKERS_NAME);
            //获取用户的名字
            if (MethodUtil.getInstance().isUserLogin(this)) {
                String author = MXRDBManager.getInstance(this).getLoginUserName();
                // Same split as the author watcher: when checkCharAndNum is false the name is cut
                // to 4 characters, otherwise to 7; for example, a 10-character name for which it
                // returns true shows only its first 7 characters.
                if(!MethodUtil.getInstance().checkCharAndNum(author)) {
                	if(author.length() > 4) {
                		mBookCoverDrawable.setAuthorName(author.substring(0, 4));
                        mEtAuthorName.setText(author.substring(0, 4));
                	} else {
                		mBookCoverDrawable.setAuthorName(author);
                        mEtAuthorName.setText(author);
                	}
                } else {
                	if(author.length() > 7) {
                		mBookCoverDrawable.setAuthorName(author.substring(0, 7));
                        mEtAuthorName.setText(author.substring(0, 7));
                	} else {
                		mBookCoverDrawable.setAuthorName(author);
                        mEtAuthorName.setText(author);
                	}
                }
            } else {
                // When no user is logged in, the cover shows whatever text the author field
                // already holds from the layout.
                mBookCoverDrawable.setAuthorName(mEtAuthorName.getText().toString());
            }
            // 获取当前"我的绘本"运用的String字符串
            mBookCoverDrawable.setBookName(getResources().getString(R.string.my_diybook));
            // A new book starts with no custom icon until a picture is chosen.
            mBookCoverDrawable.setIconPath(null);
        }
        // 动态显示作者名字、书的名字、用户所上传的图标
        mBookMaskView.setImageDrawable(mBookCoverDrawable);
        // 根据用户所输入的作者的名字和书的名字
        mEtBookName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	 //用来限制输入的汉字，字符、和特殊字符
                if (stringFilter(s)) {//根据判断用户所输入的汉字和字符是否正确
                    // The flag makes the nested callbacks fired by this setText skip their work,
                    // so the snapshot and the accepted name are left untouched during the
                    // rollback.
                    mIsTextChanged = true;
                    mEtBookName.setText(mTextBeforeChanged);
                    // 设置光标的位置
                    mEtBookName.setSelection(mEtBookName.length());
                    mIsTextChanged = false;
                    mEtBookName.invalidate();
                } else {
                	//如果输入字符的长度大于8
                    if (s.length() > 8) {
                    	// 恢复上一个有效数据
                        mEtBookName.setText(mBookNameContent);
                        // 跳转光标所在位置
                        mEtBookName.setSelection(mEtBookName.length());
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // During a rollback the old snapshot is kept, so a later rollback still returns to
                // the last legal text.
                if (mIsTextChanged) {
                    return;
                }
                // The text before every user edit is kept here; the illegal-character branch
                // restores it.
                mTextBeforeChanged = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// 说明修改了书名
            	isAlterBookName = true;
            	//正在恢复之前的书名时不处理
                if (mIsTextChanged) {
                    // Skips the update while a rollback setText is in progress.
                    return;
                }
                //书名最多8个字
                if (s.length() <= MAX_SIZE_BOOKNAME_LENGTH) {
                    // Only text of 8 characters or fewer is stored. When a 9th character is typed,
                    // onTextChanged resets the field to this stored 8-character value.
                    mBookNameContent = s.toString();
                    if (TextUtils.isEmpty(mBookNameContent)) {
                        mBtnDeleteBookName.setVisibility(View.GONE);
                    } else {
                        mBtnDeleteBookName.setVisibility(View.VISIBLE);
                    }
                    // The drawable's name is updated, then invalidated and reassigned so the
                    // preview repaints.
                    mBookCoverDrawable.setBookName(mBookNameContent);
                    mBookCoverDrawable.invalidateSelf();//redraw drawable
                    mBookMaskView.setImageDrawable(mBookCoverDrawable);
                }
            }
        });

        // Author watcher: onTextChanged reverts overlong input to the last accepted value, and
        // afterTextChanged accepts input within the limit and redraws the cover.
        mEtAuthorName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// 如果包含汉字　则可以输入４个字，　字母则７个字
            	if(!MethodUtil.getInstance().checkCharAndNum(s.toString())) {
            		// A text of 5 or more characters for which checkCharAndNum returns false is
            		// replaced by mAuthorNameContent, the last accepted value.
            		if(s.length() > 4) {
            			// 恢复上一个有效数据
                        mEtAuthorName.setText(mAuthorNameContent);
                        // 跳转光标所在位置
                        mEtAuthorName.setSelection(mEtAuthorName.length());
            		}
            	} else {
            		// When checkCharAndNum returns true, the limit is 7, so an 8th character
            		// triggers the same rollback.
            		if(s.length() > 7) {
            			// 恢复上一个有效数据
                        mEtAuthorName.setText(mAuthorNameContent);
                        // 跳转光标所在位置
                        mEtAuthorName.setSelection(mEtAuthorName.length());
            		}
            	}
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// 说明修改了作者名
            	isAlterAuthorName = true;
            	// Uses the same test as onTextChanged, so the limit that rejects text here matches
            	// the one that rolls it back.
            	if(!MethodUtil.getInstance().checkCharAndNum(s.toString())) {
            		//作者名最多４个字
                    if (s.length() <= MAX_SIZE_AUTHORNAME_LENGTH) {
                        // The last accepted author name; onTextChanged restores it on overflow,
                        // and the cover shows it.
                        mAuthorNameContent = s.toString();
                        if (TextUtils.isEmpty(mAuthorNameContent)) {
                            mBtnDeleteAuthorName.setVisibility(View.GONE);
                        } else {
                            mBtnDeleteAuthorName.setVisibility(View.VISIBLE);
                        }
                        mBookCoverDrawable.setAuthorName(mAuthorNameContent);
                        mBookCoverDrawable.invalidateSelf();
                        mBookMaskView.setImageDrawable(mBookCoverDrawable);
                    }
            	} else {
            		//作者名最多７个字
                    if (s.length() <= MAX_SIZE_AUTHORNAME_LENGTH + 3) {
                        // Limit of 4 plus 3, which gives 7 characters for text that passes
                        // checkCharAndNum.
                        mAuthorNameContent = s.toString();
                        if (TextUtils.isEmpty(mAuthorNameContent)) {
                            mBtnDeleteAuthorName.setVisibility(View.GONE);
                        } else {
                            mBtnDeleteAuthorName.setVisibility(View.VISIBLE);
                        }
                        mBookCoverDrawable.setAuthorName(mAuthorNameContent);
                        mBookCoverDrawable.invalidateSelf();
                        mBookMaskView.setImageDrawable(mBookCoverDrawable);
                    }
            	}
            }
        });
    }

    /**
     * 询问服务器当前DIY书guid是否存在
     */
    private void checkBookName() {
        // The size of the book folder is truncated to a long and appended to the URL. For example,
        // GUID ABC and a size of 12345.6 give GET_DIY_BASE_INFO/ABC/12345.
        double size = FileOperator.getDirectorySize(new File(MXRConstant.APP_ROOT_PATH + mDIYBookGuid));
        String url = URLS.GET_DIY_BASE_INFO + "/" + mDIYBookGuid + "/" + (long) size;
        // With no network, nothing is sent, mBookIsExists stays 0, and the name field stays
        // editable.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            MxrRequest jsonRequest = new MxrRequest(Method.GET, url, null, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Error responses are left to ResponseHelper, and parsing stops.
                    if (ResponseHelper.isErrorResponse(response, DIYBookActivity.this)) {
                        return;
                    }
                    // The payload is in the "Body" field, decrypted into a JSON string before
                    // parsing.
                    String jsonString = Cryption.decryption(response.optString("Body"));
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // A missing key counts as 0, meaning the name stays editable.
                        mBookIsExists = jsonObject.optInt("bookIsExists", 0);
                        // The UI change happens in handleMyMessage, reached through mHandler.
                        mHandler.sendEmptyMessage(GET_DIY_INFO);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request is only logged, and the screen keeps its editable state.
                    MXRDebug.print(error.getMessage());
                }
            });
            VolleyManager.getInstance().addRequest(jsonRequest);
        }
    }

    // 初始化底部的带有布局的界面
    private void initView() {
        // The toolbar back arrow ignores rapid repeat taps, saves edits only if the name, author
        // or cover changed, then closes the screen.
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                if (isAlterCover || isAlterAuthorName || isAlterBookName) {
                    updateBookCover();
                }
                finish();
            }
        });
        mBtnCreateNewBook = (Button) findViewById(R.id.btn_create_new_book);
        // The create button is hidden in edit mode by init, so this path is only reachable for new
        // books.
        mBtnCreateNewBook.setOnClickListener(this);
        // 添加灰色背景图
        mScreenBlack = (ImageView) findViewById(R.id.iv_screen_background);
        // 点击灰色背景
        mScreenBlack.setOnClickListener(this);
        // 选择照相、相册取图的父亲布局
        mParentAvatarView = findViewById(R.id.ll_parent_avatar);
        // 照相
        mCameraGetView = (Button) findViewById(R.id.btn_camera_get);
        // 相册取图
        mGalleryGetView = (Button) findViewById(R.id.btn_gallery_get);
        // 取消按钮
        mCancelView = (Button) findViewById(R.id.btn_cancel);

        mCameraGetView.setOnClickListener(this);
        mGalleryGetView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
        mBtnDeleteBookName = (Button) findViewById(R.id.btn_delete_bookname);
        mBtnDeleteBookName.setOnClickListener(this);
        // 删除作者名字
        mBtnDeleteAuthorName = (Button) findViewById(R.id.btn_delete_author);
        mBtnDeleteAuthorName.setOnClickListener(this);
        // 显示书籍的名字
        mEtBookName = (EditText) findViewById(R.id.et_mybook_name);
        //设置光标位置
        mEtBookName.setSelection(mEtBookName.length());
        // 显示作者的名字
        mEtAuthorName = (EditText) findViewById(R.id.et_author_name);
        // 当前书籍的名字
        mBookNameContent = mEtBookName.getText().toString();
        // 当前书籍作者的名字
        mAuthorNameContent = mEtAuthorName.getText().toString();
        // 获取封面的上传的图片
        mBookMaskView = (ImageView) findViewById(R.id.iv_book_mask);
        mBookMaskView.setOnClickListener(this);
        // 声名
        mShengMingView = (TextView) findViewById(R.id.tv_shengming);
        // Colours the statement text from character 14 to the end. setSpan needs the text to be at
        // least 14 characters long.
        SpannableStringBuilder style = new SpannableStringBuilder(mShengMingView.getText().toString());
        // 设置选中文字的颜色
        style.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.green_light)), 14,
                mShengMingView.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mShengMingView.setText(style);
        // Tapping the statement opens the agreement page in a dialog.
        mShengMingView.setOnClickListener(this);
        lineView = findViewById(R.id.line_view);
        mTvInputBookName = (TextView) findViewById(R.id.tv_input_bookName);
        mBookNameCover = findViewById(R.id.bookName_cover);
        // Once shown, this overlay catches taps on the locked name so the toast can explain why it
        // cannot change.
        mBookNameCover.setOnClickListener(this);
        mIvDiyReadme = (ImageView) findViewById(R.id.iv_diy_readme);
        // Opens the DIY standards page and records a statistic.
        mIvDiyReadme.setOnClickListener(this);
    }

    protected void onResume() {
        // Umeng session tracking; it is paired with onPause.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Every click is first filtered by the repeat-click guard, so fast double taps trigger at
        // most one action.
        if(MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v == null) {
            return;
        }
        int id = v.getId();
        // 拍照
        if (id == R.id.btn_camera_get) {
            // 添加图书的消失动画
            showAddPicDisappearAni();
            // The camera button's action depends on mOptionType: in cover mode it starts the
            // system camera writing to mBookCoverUri; in add-page mode it starts
            // ImageCaptureActivity with the markers folder path. A value of 0 matches neither
            // case.
            switch (mOptionType) {
                case mChangeBookCoverType: {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mBookCoverUri);
                        startActivityForResult(intent, REQUEST_CODE_FOR_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        // With no camera app the panel just closes and the failure is logged.
                        Log.e("DreamBook", "IMAGE_CAPTURE ActivityNotFoundException error");
                    }
                    break;
                }
                case mAddPageType: {
                    Intent intent = new Intent();
                    intent.setClass(this, ImageCaptureActivity.class);
                    intent.putExtra("path", mBookPath + MXRConstant.MARKERS_NAME + File.separator);
                    startActivityForResult(intent, REQUEST_CODE_FOR_CAMERA);
                    break;
                }
            }
        } else if (id == R.id.btn_gallery_get) {
            // 添加图片消失的动画
            showAddPicDisappearAni();
            // 获取系统中的图片资源库
            try {
                // The gallery picker is the same in both modes; the mode only matters later in
                // addImgToBook.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_FOR_GALLERY);
            } catch (ActivityNotFoundException e) {
                Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
            }
        } else if (id == R.id.btn_cancel || id == R.id.iv_screen_background) {// 取消照相、相册
            // Both the cancel button and the dimmed background close the panel.
            showAddPicDisappearAni();
        } else if (id == R.id.btn_delete_bookname) {// 删除书籍名字
            // Clearing the text also runs the name watcher, which updates mBookNameContent and the
            // cover drawable.
            mEtBookName.setText("");
            mBtnDeleteBookName.setVisibility(View.GONE);
        } else if (id == R.id.btn_delete_author) {//删除作者名字
            mEtAuthorName.setText("");
            mBtnDeleteAuthorName.setVisibility(View.GONE);
        } else if (id == R.id.btn_create_new_book) {//创建新书
        	//DIY书统计
            DataStatistics.getInstance(this).creatNewBook();
            // 添加图片动画出现
            showAddPicAppearAni();
            // Add-page mode: the picture chosen next becomes page 1 and completes the book.
            mOptionType = mAddPageType;
            mCameraGetView.setText(R.string.take_a_new_picture);
            mGalleryGetView.setText(R.string.add_picture);
        } else if (id == R.id.iv_book_mask) {//修改书封面
        	// 隐藏软键盘
            MethodUtil.getInstance().hideSoftKeyBoard(this);
            // 添加图片动画出现
            showAddPicAppearAni();
            // Cover mode: the picture chosen next only replaces the cover image.
            mOptionType = mChangeBookCoverType;
            mCameraGetView.setText(R.string.camera);
            mGalleryGetView.setText(R.string.album);
        } else if (id == R.id.tv_shengming) {
            showWebsite(this, URLS.AGREEMENT_WEBSITE);
        } else if (id == R.id.bookName_cover) {
            // Reached only when the server reported the book exists and the overlay is visible.
            MethodUtil.getInstance().showToast(this, getString(R.string.current_bookName_not_alter), 1000);
        } else if (id == R.id.iv_diy_readme) {
        	//点击DIY准则统计
            DataStatistics.getInstance(this).diyStandardsBtn();
            showDIYReadmeWebsite(this, URLS.DIY_README);
        }

    }

    // 显示添加图片的动画
    public void showAddPicAppearAni() {
        // The panel and the dimmed background appear together; the dimmed background also acts as
        // a cancel target.
        mParentAvatarView.setVisibility(View.VISIBLE);
        mScreenBlack.setVisibility(View.VISIBLE);
        mParentAvatarView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
    }

    // 显示添加图片的消失动画
    private void showAddPicDisappearAni() {
        // Clearing the animation first lets GONE take effect at once, even mid-slide.
        mParentAvatarView.clearAnimation();
        mParentAvatarView.setVisibility(View.GONE);
        mScreenBlack.setVisibility(View.GONE);
    }

    // 处理从照相机或相册中获取的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results coded RESULT_OK or 1 are processed; anything else, such as a cancel, just
        // reaches super.
        if (resultCode == RESULT_OK || resultCode == 1) {
            switch (requestCode) {
                // Both the system camera and ImageCaptureActivity use this request code, so both
                // return here.
                case REQUEST_CODE_FOR_CAMERA://处理相机返回的数据、还有图片资源的处理方式
                    isAlterCover = true;
                    // With no returned intent, the image is taken from mBookCoverOutPath, the file
                    // handed to the camera. It becomes mBookCoverBitmap directly without calling
                    // addImgToBook, so no page is created here.
                    if (data == null) {
                        mBookCoverBitmap = ARUtil.getInstance().createMarkerImage(mBookCoverOutPath);
                        mBookCoverDrawable.changeIconPath(mBookCoverOutPath);
                        mBookCoverDrawable.invalidateSelf();
                        mBookMaskView.setImageDrawable(mBookCoverDrawable);
                    } else {
                        // 尝试裁剪图片，失败时直接使用返回的图片
                        boolean result = ARUtil.getInstance().startPhotoZoom(this, data.getData());
                        if (!result) {
                            if (data != null) {
                                Parcelable parcelable = data.getParcelableExtra("data");
                                addImgToBook((Bitmap) parcelable, data.getStringExtra("name"));
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_FOR_GALLERY://相册获取数据，并且转换传输的方式
                    // Any gallery result counts as a cover change for updateBookCover.
                    isAlterCover = true;
                    //DIY书获取图片的数量统计
                    DataStatistics.getInstance(this).changeUserHeadImage();
                    if (data != null) {
                        //得到图片的保存真实路径
                        String path = ARUtil.getInstance().getRealPathFromURI(this, data.getData());
                        if (TextUtils.isEmpty(path)) {
                            Toast.makeText(this, getString(R.string.resource_path_not_found), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // The preview switches to the picked file before the bitmap is built.
                            mBookCoverDrawable.setIconPath(path);
                            mBookCoverDrawable.invalidateSelf();
                            mBookMaskView.setImageDrawable(mBookCoverDrawable);
                            // The picked image is prepared by createChangedImage, then given a new
                            // timestamped name in the markers folder; addImgToBook decides whether
                            // it is a cover or a page.
                            Bitmap bitmap = ARUtil.getInstance().createChangedImage(path);
                            String fileName = String.valueOf(System.currentTimeMillis());
                            addImgToBook(bitmap, mBookPath + MXRConstant.MARKERS_NAME + File.separator + fileName + ".jpg");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将制作的图片写到路径当中
     *
     * @param bitmap
     * @param path
     */
    private void addImgToBook(Bitmap bitmap, String path) {
        // The mode set by the last panel opener decides what the image is used for.
        switch (mOptionType) {
            case mChangeBookCoverType:
                // Cover mode only keeps the bitmap in memory; it is written to disk later by the
                // add-page branch or by updateBookCover.
                mBookCoverBitmap = bitmap;
                break;
            case mAddPageType:
                // The cover is written first and registered as marker 0, then the page path is
                // registered as marker 1, both in the book's marker config.
                ARUtil.getInstance().savePicture(mBookCoverPath, mBookCoverBitmap, 100);
                JSONBuild.getInstance().addDIYMarkers(mBookPath + MXRConstant.MARKER_CONFIG_PATH, mBookCoverPath, 0);
                JSONBuild.getInstance().addDIYMarkers(mBookPath + MXRConstant.MARKER_CONFIG_PATH, path, 1);
                // The reading log starts at index 1.
                BookReadingLogUtil.saveReadIndex(mBookPath + reading_log_name, 1);
                // clipImageBySize clips the page to the cover's size, saves it over path, and
                // recycles mBookCoverBitmap. That is why the cover must be saved before this call.
                clipImageBySize(mBookCoverBitmap, bitmap, path);
                FileOperator.delFile(mBookCoverOutPath);
                // Set before saveBook and finish so onDestroy keeps the new folder.
                mCreatedSucceed = true;
                saveBook();
                this.finish();
                break;
        }
    }

    // 更新当前书籍的封面
    private void updateBookCover() {
        // Does nothing in create mode. The back key calls this without checking the alter flags,
        // so in edit mode it always updates the database and sets a result.
        if (isUpdateBookCover) {
            // The stored Book for this GUID is loaded and then modified in place.
            Book book = MXRDBManager.getInstance(this).getBook(mDIYBookGuid);
            Intent intent = new Intent();
            intent.putExtra("bookName", mEtBookName.getText().toString());
            intent.putExtra("bookAuthor", mEtAuthorName.getText().toString());
            book.setGUID(mDIYBookGuid);
            // Name and author are written together whenever either changed, both to the Book and
            // to the marker config.
            if (isAlterAuthorName || isAlterBookName) {
                book.setBookName(mEtBookName.getText().toString());
                book.setBookAuthor(mEtAuthorName.getText().toString());
                JSONBuild.getInstance().alterDIYInfo(mBookPath + MXRConstant.MARKER_CONFIG_PATH, book.getBookName(), book.getBookAuthor());
            }
            // On a cover change, marker 0 in the config is pointed at the new timestamped path and
            // the in-memory cover bitmap is saved there.
            if (isAlterCover) {
                intent.putExtra("isAlterCover", true);
                JSONBuild.getInstance().replaceMarkerUrl(mBookPath + MXRConstant.MARKER_CONFIG_PATH, mBookCoverPath, 0);
                ARUtil.getInstance().savePicture(mBookCoverPath, mBookCoverBitmap, 100);
                book.setCoverImagePath(mBookCoverPath);
                book.setBookIconRealPath(mBookCoverPath);
                // The shelf image bookCover.png is deleted and re-rendered by drawableToBitmap
                // from the updated book, which now points at the new cover path.
                String path = ARUtil.getInstance().getUserPicture(mDIYBookGuid);
                FileOperator.delAllFile(path + "bookCover.png");
                ARUtil.getInstance().savePicture(path + "bookCover.png", drawableToBitmap(book), 100);
            }
            // The caller gets the current name, the author and, after a cover change, isAlterCover
            // set to true.
            setResult(RESULT_OK, intent);
            MXRDBManager.getInstance(this).updateBook(book);
        }
    }

    // 保存新建的DIY书
    private void saveBook() {
        // Builds the Book record for a newly created DIY book, after addImgToBook has written its
        // files.
        Book book = new Book();
        book.setBookName(mEtBookName.getText().toString());
        // Fixed values mark the book as fully loaded and as an upload-type DIY book for the shelf.
        book.setBookType("200");
        book.setGUID(mDIYBookGuid);
        book.setCoverImagePath(mBookCoverPath);
        book.setBookAuthor(mEtAuthorName.getText().toString());
        book.setBookTagList(String.valueOf(10000));
        book.setDownloadPercent(100);
        book.setLoadState(-3);
        book.setLoadType(Book.LOAD_TYPE_UPLOAD);
        book.setShelfType(7);
        // Measured after the cover and page are written, so it includes them.
        book.setBookSize((long) FileOperator.getDirectorySize(new File(MXRConstant.APP_ROOT_PATH + mDIYBookGuid)));
        book.setBookSource(getIntent().getIntExtra("bookSource", 0));
        book.setSourceContent(getIntent().getStringExtra("bookSourceContent"));
        String path = ARUtil.getInstance().getUserPicture(mDIYBookGuid);
        // The user-picture folder is emptied before the rendered shelf cover is written into it.
        FileOperator.delAllFile(path);
        ARUtil.getInstance().savePicture(path + "bookCover.png", drawableToBitmap(book), 100);
        book.setCreaterUserID(mUserID);
        // One less than the current minimum gives the new book the smallest index; for example, a
        // minimum of 0 gives -1.
        book.setOrderIndex(DBBookShelfManager.getInstance().getMinOrderIndex(this) - 1);
        book.setDownloadIndex(DBBookShelfManager.getInstance().getMinDownloadIndex(this) - 1);
        book.setHasRead(true);
        book.setReadTime(System.currentTimeMillis());
        MXRDBManager.getInstance(this).saveBook(book);
        // Only a new book sets a result and is opened right away.
        if (!isUpdateBookCover) {
            setResult(RESULT_OK);
            ARUtil.getInstance().openBook(book, this);
        }
        // The name, author and cover path are also stored in the book's marker config.
        JSONBuild.getInstance().addLocalDIYBookInfo(mBookPath + MXRConstant.MARKER_CONFIG_PATH, mDIYBookGuid, bookToDIYBookInfo(book));
        // The bus event tells shelf listeners to refresh.
        OttoBus.getInstance().post(new BusShelfChange());
    }

    /**
     * 将书转换为DIYBookInfo
     *
     * @param book
     * @return
     */
    private DIYBookInfo bookToDIYBookInfo(Book book) {
        // Only the name, the author as creator name, and the cover path are carried over.
        DIYBookInfo diyBookInfo = new DIYBookInfo();
        diyBookInfo.setBookName(book.getBookName());
        diyBookInfo.setBookCreatorName(book.getBookAuthor());
        diyBookInfo.setBookCover(book.getCoverImagePath());
        return diyBookInfo;
    }

    /**
     * 动态生成DrawableToBitmap
     *
     * @return
     */
    private Bitmap drawableToBitmap(Book book) {
        // Renders a square-cornered copy of the cover offscreen, with the same size as
        // mBookMaskView. That view must already be laid out, because a zero width or height would
        // make createBitmap fail.
        BookCoverDrawable drawable = new BookCoverDrawable(this);
        drawable.setBookName(book.getBookName());
        drawable.setAuthorName(book.getBookAuthor());
        drawable.setRoundCorner(false);
        drawable.setIconPath(book.getCoverImagePath());
        final int width = mBookMaskView.getWidth();
        final int height = mBookMaskView.getHeight();
        // A bitmap with alpha is used unless the drawable reports that it is opaque.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Pending GET_DIY_INFO messages are dropped so they do not run after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        // A new book that never finished creation has its whole folder removed; edit mode and
        // completed books are left alone.
        if (mCreatedSucceed == false) {
            FileOperator.delFolder(mBookPath);
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super, which finishes the activity and hands its result to the caller.
        updateBookCover();
        super.onBackPressed();
    }

    /**
     * 显示网址信息
     *
     * @param url
     */
    public void showWebsite(Context ctx, String url) {
        // An empty URL opens nothing.
        if (!TextUtils.isEmpty(url)) {
            WebsiteViewDialog websiteViewDialog = new WebsiteViewDialog(ctx, url, getResources().getString(R.string.xieti_title));
            websiteViewDialog.show();
        }
    }

    /**
     * 显示DIY网址信息
     *
     * @param url
     */
    public void showDIYReadmeWebsite(Context ctx, String url) {
        // Same check as showWebsite, but with the DIY standards title.
        if (!TextUtils.isEmpty(url)) {
            WebsiteViewDialog websiteViewDialog = new WebsiteViewDialog(ctx, url, getResources().getString(R.string.diy_books_audit_standard));
            websiteViewDialog.show();
        }
    }

    /**
     * 判断输入的字符串是否为非汉字、字母、数字、标点符号
     *
     * @param str 输入的字符串
     * @return 含有非法字符时返回true
     * @throws PatternSyntaxException
     */
    public boolean stringFilter(CharSequence str) throws PatternSyntaxException {
        // Empty text is treated as legal, so clearing the field is never rejected.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        //匹配全中文、全英文、全数字、全符号
        String regEx = "^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}‘’“”]+$";
        // Each character is tested on its own against the pattern of Latin letters, digits, the
        // CJK range, punctuation and curly quotes. For example, in "a b" the space fails, a toast
        // appears, and true is returned.
        int strLenth = str.length();
        for (int i = 0; i < strLenth; i++) {
            if (Pattern.matches(regEx, str.subSequence(i, i + 1)) == false) {//循环判断用户所输入的字符串是否非法
                Toast.makeText(this, R.string.not_special_character, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * 剪切图片
     */
    public void clipImageBySize(Bitmap bitmap, Bitmap clipBmp, String clipBmpPath) {
        // Without a cover bitmap, nothing is clipped or saved.
        if (bitmap != null) {
            if (clipBmp == null) {
                if (!TextUtils.isEmpty(clipBmpPath)) {
                    // If no page bitmap was passed, it is decoded from its path.
                    clipBmp = BitmapFactory.decodeFile(clipBmpPath);
                }
            }
            // The page is clipped to the cover's width and height, then saved over its own path.
            Bitmap result = ARUtil.getInstance().clipImage(bitmap.getWidth(), bitmap.getHeight(), clipBmp, 0);
            ARUtil.getInstance().savePicture(clipBmpPath, result, 100);
        }
        if (bitmap != null) {
            // The cover bitmap is recycled here, so callers must not use it after this call.
            bitmap.recycle();
        }
    }

    /**
     * Delivers messages to the activity through a weak reference, so queued messages do not keep a
     * destroyed activity alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DIYBookActivity> mActivity;

        public MyHandler(DIYBookActivity activity) {
            mActivity = new WeakReference<DIYBookActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, messages are dropped.
            if (mActivity.get() == null) {
                return;
            }
            if (msg != null) {
                mActivity.get().handleMyMessage(msg);
            }
        }
    }

}
