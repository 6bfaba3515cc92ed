/*
 * Shows a vertical list of novice guide posts for the logged-in user, filling it first from a
 * per-user cached file and then putting newly loaded posts in front. onCreate records that the
 * guide was read and calls setupList. setupList builds the adapter over the shared roots list and
 * starts fetchNoviceRoots. On success, fetchNoviceRoots prepends the results and rewrites the
 * cache. On finish, every cached post is marked read before RESULT_OK is returned.
 */
package com.syviria.dreambook.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syviria.dreambook.R;
import com.syviria.dreambook.adapter.NoviceRootAdapter;
import com.syviria.dreambook.model.NoviceRootBean;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.net.comment.CommentLoader;
import com.syviria.dreambook.util.db.MXRDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导页面：先展示本地缓存的帖子，再请求网络的帖子并插入到列表前面。
 */
public class NoviceBootActivity extends ToolbarActivity implements View.OnClickListener {

    private NoviceRootAdapter adapter;
    private RecyclerView recyclerView;
    private List<NoviceRootBean> roots = new ArrayList<NoviceRootBean>();
    /**
     * Login user ID, appended to ".file_novice_root" so each user reads and writes a separate
     * cache file.
     */
    private int rootId;

    /**
     * Stays empty when there is no cache, so the first load sends an empty time to CommentLoader.
     */
    private String lastReplyTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novice_boot);
        rootId = MXRDBManager.getInstance(this).getLoginUserID();
        PreferenceUtil.putBoolean(this, "guide_has_read", true);
        DataStatistics.getInstance(NoviceBootActivity.this).addUmengAction("trackGuideRead");
        setupList();
    }

    /**
     * 初始化recyclerView列表，优先加载本地的，再加载网络的帖子
     */
    private void setupList() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The cache holds the whole roots list as saved by fetchNoviceRoots, with the newest posts
        // at index 0.
        List<NoviceRootBean> rootsTemp = (List<NoviceRootBean>) FileKit.getObject(
                this, ".file_novice_root" + rootId);
        if (rootsTemp != null && rootsTemp.size() > 0) {
            roots.addAll(rootsTemp);
        }
        adapter = new NoviceRootAdapter(this, roots);
        recyclerView.setAdapter(adapter);
        if (roots != null && roots.size() != 0) {
            try {
                // Index 0 is the most recently prepended post, so its decoded reply time becomes
                // the marker for the next load; if decoding throws, no fetch is made and only the
                // cached posts are shown.
                lastReplyTime = ResponseDecoder.decodeTime(roots.get(0).getReplyTime(), true);
                fetchNoviceRoots();
            } catch (Exception e) {
            }
        } else {
            fetchNoviceRoots();
        }

    }

    /**
     * 请求网络的数据，如果有缓存则在缓存的前面展示.如果本地没有缓存，则网络的帖子直接显示
     *
     * @return 始终返回 null
     */
    public List<NoviceRootBean> fetchNoviceRoots() {
        CommentLoader.load(NoviceBootActivity.this, lastReplyTime, rootId, new CommentLoader.ColorEggCallback() {
            @Override
            public void onStart() {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object returnObject) {
                List<NoviceRootBean> rootsFeatch = (List<NoviceRootBean>) returnObject;
                if (rootsFeatch != null && rootsFeatch.size() > 0) {
                    // Inserting at index 0 keeps fetched posts above cached ones, and saving the
                    // merged list makes the next launch read its reply time from the newest item.
                    roots.addAll(0, rootsFeatch);
                    FileKit.save(NoviceBootActivity.this, roots,
                            ".file_novice_root" + rootId);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return null;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void finish() {
        // 如果本地有帖子，则标识为已读。
        List<NoviceRootBean> rootsCache = (List<NoviceRootBean>) FileKit.getObject(
                this, ".file_novice_root" + rootId);
        // Reads the file again instead of using roots, so only posts that were saved are marked;
        // items whose isRead is already 1 are left as they are.
        if (rootsCache != null && rootsCache.size() != 0) {
            for (int i = 0; i < rootsCache.size(); i++) {
                if (rootsCache.get(i).getIsRead() != 1) {
                    rootsCache.get(i).setIsRead(1);
                }
            }
            FileKit.save(this, rootsCache, ".file_novice_root" + rootId);
        }
        setResult(RESULT_OK);
        super.finish();
    }
}
