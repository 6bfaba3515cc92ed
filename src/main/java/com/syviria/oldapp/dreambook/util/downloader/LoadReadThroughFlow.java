/*
 * Searches the book's file list for the first unfetched file named readThrough.zip and fetches it
 * with the shared loader, which unpacks it and marks it fetched. run ends after that one file,
 * whether or not the fetch succeeded.
 */
package com.syviria.oldapp.dreambook.util.downloader;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRFileListManager;

/**
 * 点读资源: fetches the book's "readThrough.zip" (unpacked into the book's folder).
 */
public class LoadReadThroughFlow extends PageFileLoader {

    public static final String READ_THROUGH_FILE = "readThrough.zip";

    public LoadReadThroughFlow(String bookId) {
        super(MainApplication.getApplication(), bookId);
    }

    @Override
    public void run() {
        MXRFileListManager lists = new MXRFileListManager();
        ResBookInfo info = lists.getBookInfo(mContext, mBookId, true);
        // If there is no file list for the book, nothing is fetched and no message is sent.
        if (info == null) {
            return;
        }
        for (ResFile file : info.getResFileList()) {
            if (READ_THROUGH_FILE.equals(FileOperator.getFileNameByPath(file.getFileName())) && file.getFileState() == 0) {
                load(lists, info, file);
                return;
            }
        }
    }
}
