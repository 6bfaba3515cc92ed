/*
 * Opens one randomly chosen, fully downloaded colour-egg book, then closes itself with no
 * transition. onCreate sets up the window and calls chooseEgg. chooseEgg waits one second on a
 * Timer thread, filters the database's colour eggs, picks an index using the eggcount counter kept
 * on MainApplication, and posts the open-and-finish step to the UI thread. Because that counter
 * lives on the application, it carries across launches of this activity.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.XMLParse;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.ARDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ChangeEggActivity extends Activity {
    private View mView = null;
    private Dialog mCurrentDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_egg);
        chooseEgg();
    }

    private void chooseEgg() {
        final List<Book> books = new ArrayList<>();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                for(Book book : MXRDBManager.getInstance(ChangeEggActivity.this).getColorEggs()) {
                    // A book is kept only when its download percent is at least 100 and
                    // is_3d_custom_model returns false; each check parses that book's config on
                    // this timer thread.
                    if(!(100 > book.getDownloadPercent() || is_3d_custom_model(book))) {
                        books.add(book);
                    }
                }

                //get the random egg and open it
                final int finalNum;

                int eggcount = ((MainApplication) ChangeEggActivity.this.getApplication()).eggcount;
                // Below the list size, the index is drawn from eggcount to size-1 and the counter
                // advances: 5 books with eggcount 2 give nextInt(3)+2, so 2 to 4, and eggcount
                // becomes 3.
                if (eggcount < books.size()) {
                    finalNum = new Random().nextInt(books.size() - eggcount) + eggcount;
                    ((MainApplication) ChangeEggActivity.this.getApplication()).eggcount++;
                } else {
                    // At or past the size, index 0 is skipped and the counter resets to 1: 5 books
                    // give nextInt(4)+1, so 1 to 4, while one book or none gives 0.
                    finalNum = books.size() - 1 > 0 ? new Random().nextInt(books.size() - 1) + 1 : 0;
                    ((MainApplication) ChangeEggActivity.this.getApplication()).eggcount = 1;
                }

                ChangeEggActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty filtered list opens nothing, yet the activity still finishes
                        // below.
                        if (!books.isEmpty()) {
                            ARUtil.getInstance().openBook(books.get(finalNum), ChangeEggActivity.this);
                        }
                        ChangeEggActivity.this.overridePendingTransition(0, 0);
                        ChangeEggActivity.this.finish();
                    }
                });
            }
        }, 1000);
    }

    /**
     * Truncates Math.random() scaled to the list length, so 4 books give [0,4) and an index 0 to
     * 3; an empty list gives index 0, on which get throws IndexOutOfBoundsException.
     */
    private Book getRandomEgg(List<Book> books) {
        int max = books.size() - 1;
        int min = 0;
        Double num = (Math.random() * (max - min + 1) + min);
        return books.get(num.intValue());
    }

    /**
     * Returns true, which excludes the book, when the parsed others/config.xml has no markers,
     * when eggActionType is DE_ACTION_CUSTOMMODEL, or when it is DE_ACTION_3D_MODEL with
     * operatingMode exactly "1"; the shared XMLParse instance is cleared before each parse.
     */
    private boolean is_3d_custom_model(Book book) {
        String dreambookPath = ARUtil.getInstance().getBookAbsolutePath(book.getGUID());
        XMLParse.getInstance().clearAll();
        XMLParse.getInstance().parse(book.getGUID(), dreambookPath, dreambookPath + "/others/config.xml");
        ArrayList<Marker> markers = XMLParse.getInstance().getMarkers();
        if (markers == null || markers.size() == 0) {
            return true;
        }
        Map<String, String> unityInfo = XMLParse.getInstance().getCustomModelUnityInfo();
        String eggActionType = unityInfo.get("eggActionType");
        String operatingMode = unityInfo.get("operatingMode");
        if (eggActionType != null && eggActionType.equals("DE_ACTION_CUSTOMMODEL")) {
            return true;
        } else return eggActionType != null && eggActionType.equals("DE_ACTION_3D_MODEL")
                && operatingMode != null && "1".equals(operatingMode);
    }

    /**
     * The dialog ignores back presses and outside touches, and the loading animation starts on
     * iv_loading only after show.
     */
    private void showLoadingDialog() {
        mCurrentDialog = new ARDialog(this);
        mView = 	LayoutInflater.from(this).inflate(R.layout.dialog_book_loading_layout, null);
        mCurrentDialog.setContentView(mView);
        mCurrentDialog.setCancelable(false);
        mCurrentDialog.setCanceledOnTouchOutside(false);
        mCurrentDialog.show();
        View contentView = mView.findViewById(R.id.iv_loading);
        ARUtil.getInstance().startAnimDrawable(contentView);
    }
}
