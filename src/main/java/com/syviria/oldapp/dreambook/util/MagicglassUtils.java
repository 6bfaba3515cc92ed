package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syviria.dreambook.activity.OpenMgExperienceActivity;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 4D魔镜 (magic glass, book type "105"): while a screen that shows such books listens, a finished
 * download of one offers the magic glass experience (OpenMgExperienceActivity) for it.
 */
public class MagicglassUtils implements IDownloadListener {

    public static final String BOOK_TYPE_MAGIC_GLASS = "105";

    private static MagicglassUtils sInstance;
    private Context mContext;
    /** Books deleted while their download was running: no offer for them. */
    private final Set<String> mDeletedBooks = new HashSet<String>();

    private MagicglassUtils() {
    }

    public static synchronized MagicglassUtils getInstance() {
        if (sInstance == null) {
            sInstance = new MagicglassUtils();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerDownloadListener() {
        if (mContext != null) {
            MXRDownloadManager.getInstance(mContext).registerDownloadListener(this);
        }
    }

    public void unregisterDownloadListener() {
        if (mContext != null) {
            MXRDownloadManager.getInstance(mContext).unregisterDownloadListener(toString());
        }
    }

    public synchronized void deleteDownloadBook(String guid) {
        if (!TextUtils.isEmpty(guid)) {
            mDeletedBooks.add(guid);
        }
    }

    @Override
    public void onUpdateQueueView() {
    }

    @Override
    public void onDownLoading(LoadInfor loadInfor) {
    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
        if (loadInfor == null || mContext == null) {
            return;
        }
        // the queue's entry carries no type: the shelf's book has it from the book's file list
        Book book = MXRDBManager.getInstance(mContext).getBook(loadInfor.getBookGUID());
        if (book == null || !BOOK_TYPE_MAGIC_GLASS.equals(book.getBookType())) {
            return;
        }
        synchronized (this) {
            if (mDeletedBooks.remove(loadInfor.getBookGUID())) {
                return;
            }
        }
        Intent intent = new Intent(mContext, OpenMgExperienceActivity.class);
        intent.putExtra("guid", loadInfor.getBookGUID());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
