/*
 * Reads the downloaded books from the local database once in onCreate and lists their names. A tap
 * starts the scanner with the chosen book's GUID and passes the incoming fromScanActivity value on
 * unchanged.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The books whose covers a newly bound device can scan: the downloaded ones. Picking one opens
 * the cover scanner (OpencvActivity) for it.
 */
public class BookCoverFileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_cover_file);
        findViewById(R.id.iv_cover_file_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Defaults to 1 when the caller gives none; it is only forwarded to the scanner.
        final int fromScan = getIntent().getIntExtra("fromScanActivity", 1);
        final List<Book> books = MXRDBManager.getInstance(this).getDownloadedBooks();
        List<String> names = new ArrayList<>();
        // A null result from the database is treated like no downloads, which leaves the list
        // empty and the empty hint shown.
        if (books != null) {
            for (Book book : books) {
                names.add(book.getBookName());
            }
        }
        findViewById(R.id.tv_cover_file_empty).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = (ListView) findViewById(R.id.lv_cover_file);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BookCoverFileActivity.this, OpencvActivity.class);
                intent.putExtra("fromScanActivity", fromScan);
                // names was built with one entry per book in the same order, so the row position
                // indexes books directly.
                intent.putExtra("book", books.get(position).getGUID());
                startActivity(intent);
                // Finishing here means backing out of the scanner skips this list.
                finish();
            }
        });
    }
}
