/*
 * Measures two groups of cached files on a background thread and lets the user delete either
 * group. On create it binds two clickable rows and their size labels, then starts one thread that
 * first sums the dream-comment directories plus the recommended-topic data file, then the
 * directories under the app root whose names are 32 characters long. Worker threads store
 * formatted text or path lists in fields and post message codes 0 to 3 to a handler that holds the
 * activity weakly and updates the labels on the main thread. Deletion reuses the path lists
 * gathered by the scan; book-store clearing also deletes every book the database returns and posts
 * a shelf-change event.
 */
package com.syviria.dreambook.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BusShelfChange;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity：清理缓存页面
 */
public class ClearCacheActivity extends ToolbarActivity implements View.OnClickListener {
    // 梦境社区
    private RelativeLayout clearDreamGroupLayout;
    private TextView dreamGroupCacheSizeView;
    private String dreamGroupSizeText;
    /**
     * Null until the scan thread reaches collectDreamGroupPaths, then rebuilt there;
     * clearDreamGroupCache does nothing while it is null or empty.
     */
    private List<String> dreamCommentPaths;

    // 书城
    private RelativeLayout bookStoreLayout;
    private TextView bookStoreCacheSizeView;
    private String bookStoreSizeText;
    /**
     * Replaced as a whole by collectBookStoreDirs only after the list is fully built, so a reader
     * on another thread sees either null or a complete list.
     */
    private volatile List<String> bookStorePaths;

    // 点击防抖
    private long lastClickTime;

    /**
     * Holds the activity only through a weak reference, so queued messages don't keep a destroyed
     * activity reachable.
     */
    private Handler uiHandler = new WeakActivityHandler(this);

    private static class WeakActivityHandler extends Handler {
        private final WeakReference<ClearCacheActivity> activityRef;

        public WeakActivityHandler(ClearCacheActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already have been collected by the time a worker thread's message
            // is handled, so the message is dropped.
            if (activityRef.get() == null) {
                return;
            }

            if (msg != null) {
                activityRef.get().handleUiMessage(msg);
            }
        }
    }

    /**
     * 格式化缓存尺寸输出到UI
     */
    private String formatSize(long size) {
        StringBuilder formatSize = new StringBuilder();
        // Each branch needs the size to be strictly above its unit. For example, 1536 bytes gives
        // "1.50KB" and 5242880 gives "5.00MB". Exactly 1024 bytes falls through to "<1KB", and 0
        // gives an empty label. String.format uses the default locale, so the decimal separator
        // can vary.
        if (size - 1024 * 1024 * 1024 > 0) {
            formatSize.append(String.format("%.2f", (1.0 * size) / (1024 * 1024 * 1024))).append("GB");
        } else if (size - 1024 * 1024 > 0) {
            formatSize.append(String.format("%.2f", (1.0 * size) / (1024 * 1024))).append("MB");
        } else if (size - 1024 > 0) {
            formatSize.append(String.format("%.2f", (1.0 * size) / 1024)).append("KB");
        } else if (size == 0) {
            formatSize.append("");
        } else {
            formatSize.append("<1KB");
        }
        return formatSize.toString();
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        // 梦境社区
        clearDreamGroupLayout = (RelativeLayout) findViewById(R.id.rl_clear_dream_group);
        dreamGroupCacheSizeView = (TextView) findViewById(R.id.tv_dream_group_cache_size);

        // 书城
        bookStoreLayout = (RelativeLayout) findViewById(R.id.rl_clear_book_store);
        bookStoreCacheSizeView = (TextView) findViewById(R.id.tv_book_store_cache_size);
    }

    /**
     * 处理UI消息，刷新界面
     */
    private void handleUiMessage(Message msg) {
        // Codes 0 and 1 show text that the worker wrote into a field before sending the message.
        // Codes 2 and 3 hide the size label instead of resetting it.
        switch (msg.what) {
            // 扫描梦境社区缓存到UI
            case 0:
                dreamGroupCacheSizeView.setText(dreamGroupSizeText);
                break;

            // 扫描书城缓存到UI
            case 1:
                bookStoreCacheSizeView.setText(bookStoreSizeText);
                break;

            // 删除梦境社区缓存
            case 2:
                dreamGroupCacheSizeView.setVisibility(View.INVISIBLE);
                break;

            // 删除书城缓存
            case 3:
                EventBus2.getInstance().post(new BusShelfChange());
                bookStoreCacheSizeView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 开启一个线程，用来进行缓存扫描
     */
    private void startCacheScan() {
        // Both sums run in order on one thread, so the dream-community label is always posted
        // before the book-store label.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 计算梦境社区缓存
                calculateDreamGroupCache();

                // 计算书城缓存
                calculateBookStoreCache();
            }
        }).start();
    }

    /**
     * 设置点击监听
     */
    private void setClickListeners() {
        clearDreamGroupLayout.setOnClickListener(this);
        bookStoreLayout.setOnClickListener(this);
    }

    // --------------------------------------   梦境社区   --------------------------------------

    /**
     * 计算梦境社区缓存的逻辑
     */
    private void calculateDreamGroupCache() {
        collectDreamGroupPaths();

        long totalSize = 0;
        for (String path : dreamCommentPaths) {
            totalSize += FileOperator.getDirectorySize(new File(path));
        }
        dreamGroupSizeText = formatSize(totalSize);

        // 扫描完毕，通知更新UI
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 获取梦境社区缓存路径
     */
    private void collectDreamGroupPaths() {
        // A fresh list is created on every scan, so repeated scans never collect duplicate paths.
        dreamCommentPaths = new ArrayList<>();

        // 动态梦境图片文件夹，直接获取根目录下的全部
        collectDreamCommentDirs();

        // 推荐梦境数据文件
        collectTopicDataFile();
    }

    /**
     * 获取梦境社区根目录下的全部动态梦境图片文件夹
     */
    private void collectDreamCommentDirs() {
        // listFiles returns null when the root is missing or can't be read, and in that case no
        // directories are added.
        File[] files = new File(MXRConstant.DREAM_COMMENT_ROOT_PATH).listFiles();
        if (files != null) {
            // The try encloses the whole loop, so one failing getCanonicalPath stops collection of
            // the remaining directories.
            try {
                for (File file : files) {
                    if (file != null && file.isDirectory()) {
                        dreamCommentPaths.add(file.getCanonicalPath());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取梦境社区推荐梦境缓存数据文件
     */
    private void collectTopicDataFile() {
        // The data file path is added whether or not the file exists. Its size is counted together
        // with the directories.
        File file = new File(MXRConstant.RECOMMEND_TOPIC_LOCAL_DATA_FILE);
        if (file != null) {
            try {
                dreamCommentPaths.add(file.getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启线程清理梦境社区缓存
     */
    private void clearDreamGroupCache() {
        if (dreamCommentPaths != null && !dreamCommentPaths.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String path : dreamCommentPaths) {
                        // Matching is a substring test on the whole canonical path. Any path
                        // containing "TopicData" is deleted as a single file, and every other path
                        // as a folder.
                        if (path.contains("TopicData")) {
                            FileOperator.delFile(path);
                        } else {
                            FileOperator.delFolder(path);
                        }
                    }

                    // 删除完毕，更新UI
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(2);
                    }
                }
            }).start();
        }
    }

    // --------------------------------------   书城   --------------------------------------

    /**
     * 计算书城缓存
     */
    private void calculateBookStoreCache() {
        // 搜集梦想书目录
        collectBookStoreDirs();

        long totalSize = 0;
        for (String path : bookStorePaths) {
            totalSize += FileOperator.getDirectorySize(new File(path));
        }
        bookStoreSizeText = formatSize(totalSize);

        // 全部完毕，通知UI更新
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 搜集梦想书路径
     */
    private void collectBookStoreDirs() {
        // Built in a local list first, then published at the end, for the reason given on
        // bookStorePaths.
        List<String> paths = new ArrayList<>();
        File[] files = new File(MXRConstant.APP_ROOT_PATH).listFiles();
        if (files != null) {
            try {
                for (File file : files) {
                    // 名称长度为32的目录视为书目录
                    if (file != null && file.isDirectory() && file.getName().length() == 32) {
                        paths.add(file.getCanonicalPath());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        bookStorePaths = paths;
    }

    /**
     * 开启线程清理书城缓存
     */
    private void clearBookStoreCache() {
        final List<String> bookGuids = new ArrayList<>();
        // The book list is read from the database on the clicking thread, before the worker
        // starts.
        final ArrayList<Book> books = (ArrayList<Book>) MXRDBManager.getInstance(this).getAllBooks();
        // If the scan has not yet stored its paths, an empty list is used, so only the
        // database-driven deletion runs.
        final List<String> scannedPaths = bookStorePaths == null ? new ArrayList<String>() : bookStorePaths;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 得到书GUID
                for (Book book : books) {
                    bookGuids.add(book.getGUID());
                }

                // 清空书SD卡缓存文件
                for (String guid : bookGuids) {
                    // Each book is removed by GUID through the shelf manager, which receives this
                    // activity as its context.
                    DBBookShelfManager.getInstance().deleteBookAndData(ClearCacheActivity.this, guid);
                }

                // 收集仍然存在的书目录
                List<String> clearedGuids = new ArrayList<>();
                // Scanned directories that still exist after the per-book deletion are removed
                // directly. Despite its name, clearedGuids holds these paths, not GUIDs.
                for (String path : scannedPaths) {
                    if (new File(path).exists()) {
                        clearedGuids.add(path);
                    }
                }

                // 删除这些书目录
                for (String guid : clearedGuids) {
                    FileOperator.delFolder(guid);
                }

                // 通知更新UI
                if (uiHandler != null) {
                    // Code 3 also posts a BusShelfChange on the main thread, so shelf listeners
                    // learn that books were removed.
                    uiHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    // --------------------------------------   生命周期   --------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache_layout);

        // 绑定控件
        bindViews();

        // 设置点击监听
        setClickListeners();

        // 开始扫描缓存大小
        startCacheScan();
    }

    @Override
    protected void onDestroy() {
        // 释放Handler
        if (uiHandler != null) {
            // A null token matches every queued message and callback. Worker threads that are
            // still running can post again after this point.
            uiHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Clicks less than 800 ms after the last accepted click are ignored. Because lastClickTime
        // starts at 0, the first click always passes. For example, with an accepted click at 1000
        // ms, a click at 1500 ms is ignored and one at 1900 ms is accepted.
        if (System.currentTimeMillis() - lastClickTime < 800) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        switch (v.getId()) {
            // 清理梦境社区缓存
            case R.id.rl_clear_dream_group:
                clearDreamGroupCache();
                break;

            // 清理书城缓存
            case R.id.rl_clear_book_store:
                clearBookStoreCache();
                break;

            default:
                break;
        }
    }
}
