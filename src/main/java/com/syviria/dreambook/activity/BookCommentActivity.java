/*
 * Shows a book's comments in a list view with a "more" footer button, starting from the comments
 * passed in and appending further pages fetched from the server. loadNextPage builds each request
 * from pageIndex and pageSize, and keeps each returned comment only if its status and the
 * logged-in user allow it. It then refreshes the adapter and the button. pageIndex, total and the
 * comments list are the shared state: the button shows while fewer comments are held than total.
 */
package com.syviria.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BookComment;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreammoments.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * All comments of a book ("BookGUID"): starts from the first page the detail already holds
 * ("list", "pageIndex", "pageSize", out of "count") and loads the next pages of
 * URLS.BOOK_COMMENT_LIST on request. Tapping a comment opens UserCommentActivity to reply to it.
 * Leaving hands back the user's grade ("isGrade", "gradeStar") as it came in.
 */
public class BookCommentActivity extends ToolbarActivity {

    private final ArrayList<BookComment> comments = new ArrayList<BookComment>();
    private ArrayAdapter<BookComment> adapter;
    private Button moreButton;
    private String bookGuid;
    private int pageIndex;
    private int pageSize;
    private int total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_comment);
        Intent intent = getIntent();
        ArrayList<BookComment> first = intent.getParcelableArrayListExtra("list");
        if (first != null) {
            comments.addAll(first);
        }
        bookGuid = intent.getStringExtra("BookGUID");
        // pageIndex is the last page already held, so the first request asks for pageIndex + 1;
        // with the defaults 1 and 10 that is "?page=2&rows=10".
        pageIndex = intent.getIntExtra("pageIndex", 1);
        pageSize = intent.getIntExtra("pageSize", 10);
        // Without a "count" extra, total equals the number of comments passed in, so the more
        // button starts hidden.
        total = intent.getIntExtra("count", comments.size());
        // The title shows the count from the intent; totals from later pages do not change it.
        toolbar.setTitle(getString(R.string.book_comment_title, total));

        ListView listView = (ListView) findViewById(R.id.lv_book_comments);
        listView.setEmptyView(findViewById(R.id.tv_book_comment_empty));
        moreButton = new Button(this);
        moreButton.setText(R.string.book_comment_more);
        listView.addFooterView(moreButton);
        adapter = new ArrayAdapter<BookComment>(this, android.R.layout.simple_list_item_2, android.R.id.text1, comments) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                BookComment comment = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(
                        getString(R.string.book_comment_author, comment.getNickname(), comment.getStarNum()));
                ((TextView) view.findViewById(android.R.id.text2)).setText(comment.getContent());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer button sits at position comments.size(), so this check keeps a tap on
                // it from reaching comments.get.
                if (position < comments.size()) {
                    Intent reply = new Intent(BookCommentActivity.this, UserCommentActivity.class);
                    reply.putExtra("commentID", comments.get(position).getCommentID());
                    startActivity(reply);
                }
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });
        updateMoreButton();
    }

    private void updateMoreButton() {
        // The button is visible while fewer comments are held than total; e.g. 10 held of 25 shows
        // it, and 25 of 25 hides it.
        moreButton.setVisibility(comments.size() < total ? View.VISIBLE : View.GONE);
    }

    private void loadNextPage() {
        // The button stays disabled until the response or error arrives, so a second tap cannot
        // request the same page again before pageIndex moves on.
        moreButton.setEnabled(false);
        JsonRequest request = new JsonRequest(Request.Method.GET, URLS.BOOK_COMMENT_LIST + "/" + bookGuid + "/list"
                + "?page=" + (pageIndex + 1) + "&rows=" + pageSize, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        moreButton.setEnabled(true);
                        if (ResponseChecker.hasError(response)) {
                            return;
                        }
                        try {
                            JSONObject page = new JSONObject(ResponseDecoder.decode(response.optString("Body")));
                            // A page without "total" keeps the previous total.
                            total = page.optInt("total", total);
                            JSONArray list = page.optJSONArray("list");
                            // The logged-in user's id decides which hidden comments this user may
                            // still see.
                            int userId = MXRDBManager.getInstance(BookCommentActivity.this).getLoginUserID();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS");
                            for (int i = 0; list != null && i < list.length(); i++) {
                                JSONObject item = list.optJSONObject(i);
                                BookComment comment = new BookComment();
                                comment.setUserID(item.optInt("creatorId"));
                                comment.setNickname(JsonUtils.getString(item, "creatorName"));
                                comment.setUserAvatar(JsonUtils.getString(item, "creatorIcon"));
                                comment.setStarNum(item.optInt("starNum"));
                                comment.setContent(JsonUtils.getString(item, "commentContent"));
                                comment.setCommentID(item.optInt("commentId"));
                                comment.setTime(sdf.parse(JsonUtils.getString(item, "createTime")).getTime());
                                comment.setCommentCount(item.optInt("replyCount"));
                                comment.setStatus(item.optInt("commentStatus"));
                                comment.setZan(item.optBoolean("isPraisedComment"));
                                comment.setZanCount(item.optInt("praisedNum"));
                                // as on the detail: status 0 for everyone, 2 and 3 only for the author
                                int status = comment.getStatus();
                                // Status 2 or 3 is kept only when creatorId equals that id; e.g. a
                                // status 2 comment from user 7 shows for user 7 and is skipped for
                                // user 8. Any other status is skipped.
                                if (status == 0 || ((status == 2 || status == 3) && comment.getUserID() == userId)) {
                                    comments.add(comment);
                                }
                            }
                            // pageIndex advances only after the whole page has been read. An
                            // exception skips this step, so the next tap asks for the same page
                            // again, while comments added before the failure remain.
                            pageIndex++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This runs after both a success and a parse failure, so the list and the
                        // button reflect whatever was added.
                        adapter.notifyDataSetChanged();
                        updateMoreButton();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                moreButton.setEnabled(true);
            }
        });
        RequestQueueManager.getInstance().add(request);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // The grade extras are copied from the incoming intent with defaults false and 0. Back
        // presses also go through finish, so every exit returns RESULT_OK.
        data.putExtra("isGrade", getIntent().getBooleanExtra("isGrade", false));
        data.putExtra("gradeStar", getIntent().getIntExtra("gradeStar", 0));
        setResult(RESULT_OK, data);
        super.finish();
    }
}
