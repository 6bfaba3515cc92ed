package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;

/**
 * 识图: the cover scanner of a bound device. The recognised book ("book", its GUID) is opened
 * for reading when it is on the device (ARUtil.openBook keeps its activation check); otherwise
 * the screen says what is missing.
 */
public class OpencvActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opencv_scan);
        findViewById(R.id.iv_opencv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tip = (TextView) findViewById(R.id.tv_opencv_tip);
        String guid = getIntent().getStringExtra("book");
        if (TextUtils.isEmpty(guid)) {
            tip.setText(R.string.opencv_scan_cover_tip);
            return;
        }
        Book book = MXRDBManager.getInstance(this).getBook(guid);
        if (book != null && (book.getDownloadPercent() >= 100 || book.getLoadState() == 3)) {
            ARUtil.getInstance().openBook(book, this);
            finish();
        } else {
            tip.setText(R.string.opencv_book_not_downloaded);
        }
    }
}
