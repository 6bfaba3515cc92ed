package com.syviria.oldapp.dreambook.util;

import android.text.TextUtils;

import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.Vector3D;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.dreambook.util.JSONParse;
import com.syviria.oldapp.dreambook.model.JSONMarker;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 用户自制内容 (UGC): the buttons a reader adds to the pages of a book (pictures, recordings,
 * videos, web pages). Each page keeps its buttons in the book's custom folder as
 * "&lt;page&gt;.json" (the marker file format of JSONBuild/JSONParse); changes are held in memory and
 * written by saveUgcs().
 */
public class UgcManager {
    private final String mCustomPath;
    private final HashMap<String, HashMap<String, Button3D>> mUgcs = new HashMap<String, HashMap<String, Button3D>>();
    private final Set<String> mChangedPages = new HashSet<String>();
    private Button3D mBeingEditedButton3D;

    public UgcManager(String bookPath) {
        mCustomPath = bookPath + File.separator + "custom" + File.separator;
    }

    /** The folder that holds the pages' button files and the files the buttons show. */
    public String getCustomPath() {
        return mCustomPath;
    }

    private String getJsonPath(String pageIndex) {
        return mCustomPath + pageIndex + ".json";
    }

    /** The buttons of the page (by ID, in the order they were added); read from its file once. */
    public HashMap<String, Button3D> getAllUgcByPageIndex(String pageIndex) {
        HashMap<String, Button3D> buttons = mUgcs.get(pageIndex);
        if (buttons == null) {
            buttons = new LinkedHashMap<String, Button3D>();
            JSONMarker marker = JSONParse.getInstance().parseJSON(getJsonPath(pageIndex), mCustomPath);
            if (marker != null && marker.getButton3Ds() != null) {
                buttons.putAll(marker.getButton3Ds());
            }
            mUgcs.put(pageIndex, buttons);
        }
        return buttons;
    }

    /** The button whose content the reader is replacing, or null. */
    public void setBeingEditedButton3D(Button3D button3D) {
        mBeingEditedButton3D = button3D;
    }

    /**
     * New content for the page: when a button is being edited it takes the content (true); a page
     * that already shows this content gets no second button (true). False: add a new button.
     */
    public boolean editButtonSuccessful(String pageIndex, String url) {
        HashMap<String, Button3D> buttons = getAllUgcByPageIndex(pageIndex);
        if (mBeingEditedButton3D != null) {
            Button3D edited = buttons.get(mBeingEditedButton3D.getID());
            mBeingEditedButton3D = null;
            if (edited != null) {
                edited.setUrl(url);
                mChangedPages.add(pageIndex);
                return true;
            }
        }
        for (Button3D button : buttons.values()) {
            if (TextUtils.equals(url, button.getUrl())) {
                return true;
            }
        }
        return false;
    }

    public void addUgc(String pageIndex, Button3D button3D) {
        getAllUgcByPageIndex(pageIndex).put(button3D.getID(), button3D);
        mChangedPages.add(pageIndex);
    }

    public void removeUgc(String pageIndex, Button3D button3D) {
        if (getAllUgcByPageIndex(pageIndex).remove(button3D.getID()) != null) {
            mChangedPages.add(pageIndex);
        }
    }

    public void updateUgcPosition(String pageIndex, String buttonId, Vector3D position) {
        Button3D button = getAllUgcByPageIndex(pageIndex).get(buttonId);
        if (button != null) {
            button.setPosition(position);
            mChangedPages.add(pageIndex);
        }
    }

    /** Writes the files of the pages whose buttons changed. */
    public void saveUgcs() {
        if (mChangedPages.isEmpty()) {
            return;
        }
        FileOperator.newFolder(mCustomPath);
        for (String pageIndex : mChangedPages) {
            String jsonPath = getJsonPath(pageIndex);
            FileOperator.delFile(jsonPath);
            int markId;
            try {
                markId = Integer.parseInt(pageIndex);
            } catch (NumberFormatException e) {
                markId = -1;
            }
            JSONBuild.getInstance().createJSONFile(jsonPath, markId);
            for (Button3D button : getAllUgcByPageIndex(pageIndex).values()) {
                JSONBuild.getInstance().addButton3D(jsonPath, mCustomPath, button);
            }
        }
        mChangedPages.clear();
    }

    /** Self-made books keep their buttons the same way; saved at once after each change. */
    public void saveUgcForDiy() {
        saveUgcs();
    }
}
