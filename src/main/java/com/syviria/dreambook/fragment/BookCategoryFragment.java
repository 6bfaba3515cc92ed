/*
 * Builds a vertical list of book categories that cannot be refreshed or paged. When the view is
 * created, the category list from the fragment arguments is cut into groups of up to three, and
 * the groups are handed to CategoryGroupAdapter.
 */
package com.syviria.dreambook.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.dreambook.R;
import com.syviria.dreambook.adapter.CategoryGroupAdapter;
import com.syviria.dreambook.model.BookCategory;
import com.syviria.dreambook.model.CategoryGroup;

import java.util.ArrayList;
import java.util.List;

public class BookCategoryFragment extends Fragment {

    private XRecyclerView recyclerView;

    private List<CategoryGroup> groups;

    private CategoryGroupAdapter adapter;

    public BookCategoryFragment() {
    }

    private void initView(View view) {
        Bundle bundle = getArguments();
        // Precondition: the fragment must be created with arguments that hold a parcelable list
        // under "book_categories", because getArguments is read here without a null check.
        ArrayList<BookCategory> bookCategories = bundle.getParcelableArrayList("book_categories");
        // Grouping has to run before the adapter is built below, because the adapter is
        // constructed from the groups field.
        groupCategories(bookCategories);
        recyclerView = (XRecyclerView) view.findViewById(R.id.xrv_books);
        // The empty footer text and the disabled pull-to-refresh and load-more leave the list
        // showing only the fixed groups.
        recyclerView.setLoadingMoreFooterText("");
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new CategoryGroupAdapter(getActivity(), groups);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Splits the categories into groups of three; the last group holds the remainder.
     */
    private void groupCategories(List<BookCategory> bookCategories) {
        // With null input nothing is assigned, so groups keeps its previous value.
        if (bookCategories != null) {
            groups = new ArrayList<CategoryGroup>();

            int size = bookCategories.size();
            // Ceiling division: 7 items give 7/3+1 = 3 groups, 6 items give 2, and an empty list
            // gives 0, which leaves groups empty.
            int count = (size % 3) == 0 ? (size / 3) : (size / 3 + 1);

            for (int i = 0; i < count; i++) {
                CategoryGroup group = new CategoryGroup();
                // With an exact multiple of three, every group takes three items. Otherwise only
                // the last group takes the shorter tail; for 7 items the third group is subList(6,
                // 7).
                if (size % 3 == 0) {
                    List<BookCategory> list = bookCategories.subList(3 * i, 3 * i + 3);
                    group.addBookCategories(list);
                } else {
                    if (i == count - 1) {
                        List<BookCategory> list = bookCategories.subList(3 * i, size);
                        group.addBookCategories(list);
                    } else {
                        List<BookCategory> list = bookCategories.subList(3 * i, 3 * i + 3);
                        group.addBookCategories(list);
                    }
                }
                groups.add(group);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_books_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is set up only after onCreateView has inflated the layout.
        initView(view);
    }
}
