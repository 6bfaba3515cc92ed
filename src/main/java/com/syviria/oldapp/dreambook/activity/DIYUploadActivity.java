package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;

/**
 * Confirms the upload of a DIY book (extra "book_data", a Book) and hands it to the upload
 * queue, which zips and sends the book's folder. The caller gets RESULT_OK once the book is
 * queued and then shows it as uploading.
 */
public class DIYUploadActivity extends ToolbarActivity implements View.OnClickListener {

    private Book mBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBook = (Book) getIntent().getSerializableExtra("book_data");
        if (mBook == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_diy_upload);
        TextView nameView = (TextView) findViewById(R.id.diy_upload_book_name);
        nameView.setText(mBook.getBookName());
        Button uploadButton = (Button) findViewById(R.id.diy_upload_btn);
        uploadButton.setOnClickListener(this);
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.diy_upload_btn) {
            return;
        }
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            Toast.makeText(this, R.string.mail_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        MxrUploadManger.getInstance().ctrlPauseOrWaitToUpload(mBook.getGUID());
        Toast.makeText(this, R.string.diy_upload_started, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
