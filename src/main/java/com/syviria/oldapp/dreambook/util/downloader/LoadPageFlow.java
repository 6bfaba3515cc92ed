/*
 * Loads a book's page files in a chosen order on the loader's own thread. addToDownloadList fills
 * the page order. run reads the book's file list, then for each page fetches every not-yet-fetched
 * file whose name begins with that page's folder name.
 */
package com.syviria.oldapp.dreambook.util.downloader;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.dreambook.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐页加载: fetches the files of the book's pages, the page being read first and then the ones
 * after it, then the ones before it.
 */
public class LoadPageFlow extends PageFileLoader {

    private final List<String> mPages = new ArrayList<String>();

    public LoadPageFlow(String bookId) {
        super(MainApplication.getApplication(), bookId);
    }

    public void addToDownloadList(int startIndex, ArrayList<Marker> markers) {
        // Rotates the markers so reading begins at startIndex and wraps around. With 5 markers and
        // startIndex 3, the order is 3, 4, 0, 1, 2. startIndex must not be negative.
        int size = markers.size();
        for (int i = 0; i < size; i++) {
            mPages.add(markers.get((startIndex + i) % size).getFolderName());
        }
    }

    @Override
    public void run() {
        MXRFileListManager lists = new MXRFileListManager();
        ResBookInfo info = lists.getBookInfo(mContext, mBookId, true);
        if (info == null) {
            return;
        }
        for (String page : mPages) {
            for (ResFile file : info.getResFileList()) {
                if (isStopped()) {
                    return;
                }
                String name = FileOperator.getFileNameByPath(file.getFileName());
                // The first failed or stopped fetch ends the whole run, and the remaining pages
                // are not tried.
                if (file.getFileState() == 0 && name != null && name.startsWith(page)
                        && !load(lists, info, file)) {
                    return;
                }
            }
        }
    }
}
