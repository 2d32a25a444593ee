/*
 * Builds the bookmark panel shown over the player and keeps its list in step with the fragment's
 * bookmarks. The constructor inflates the layout and wires the list and both buttons to this
 * object. getControl then refreshes the list from the fragment before handing the panel back, so
 * each display shows current data. Clicks and item taps go back to the fragment to jump to, remove
 * or clear bookmarks, and every removal path refreshes the list before hiding the panel.
 */
package com.jalvazo.guide.wenplayer.gui.contoller;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.media.wenplayer.container.inter.Bookmark;
import com.media.wenplayer.util.WNApplication;
import com.jalrelix.skacademy.R;
import com.jalvazo.guide.wenplayer.adapter.BookmarkAdapter;
import com.jalvazo.guide.wenplayer.gui.WNPlayerFragment;

import java.util.ArrayList;

public class BookmarkControl implements View.OnClickListener, AdapterView.OnItemClickListener {

    public WNPlayerFragment fragment = null;
    public ViewGroup layout;
    public LayoutInflater mInflater;
    private ArrayList<Bookmark> bookmarkList = new ArrayList<>();
    private BookmarkAdapter adapter;
    private ImageView btnAllRemove;
    private ImageView btnBack;
    private ListView bookmarkListView;

    public BookmarkControl(WNPlayerFragment fragment) {
        this.fragment = fragment;
        mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the panel stays detached until the fragment places the view
        // returned by getControl.
        View view = mInflater.inflate(R.layout.layout_bookmark, null, false);
        layout = view.findViewById(R.id.layout_bookmark);
        btnAllRemove = view.findViewById(R.id.btn_all_remove);
        bookmarkListView = view.findViewById(R.id.bookmark_list);
        btnBack = view.findViewById(R.id.btn_back);

        bookmarkListView.setOnItemClickListener(this);
        adapter = new BookmarkAdapter(fragment.getActivity(), bookmarkList, this);
        // Keep a separate copy so the adapter's backing list is not the one refilled on update
        bookmarkList = (ArrayList<Bookmark>) bookmarkList.clone();
        bookmarkListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        btnAllRemove.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    public ViewGroup getControl() {
        Log.d("MediaEvent", "size = " + fragment.getBookmarks().size());
        // The cast needs getBookmarks() to return an ArrayList at runtime, otherwise it throws
        // ClassCastException; the same holds for every call site below.
        updateBookmarkList((ArrayList<Bookmark>) fragment.getBookmarks());
        return layout;
    }

    @Override
    public void onClick(View view) {
        // controlDelayTime runs for any click, before the id is checked.
        fragment.controlDelayTime();
        int id = view.getId();
        if (id == R.id.btn_all_remove) {
            fragment.removeBookmarkAll();
            // Refreshing here makes the adapter drop the removed rows before the panel is hidden.
            updateBookmarkList((ArrayList<Bookmark>) fragment.getBookmarks());
            fragment.hideControl();
        } else if (id == R.id.btn_back) {
            fragment.hideControl();
        }
    }

    public void updateBookmarkList(ArrayList<Bookmark> list) {
        // Clears the adapter and the local list, copies each element of list in order, then adds
        // the copy to the adapter; an empty list leaves the panel empty and a null list throws in
        // the loop.
        adapter.clear();
        bookmarkList.clear();
        for (Bookmark book : list) {
            bookmarkList.add(book);
        }

        adapter.addAll(bookmarkList);
        // Setting the adapter again and notifying makes the ListView redraw from the new contents.
        bookmarkListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the adapter's current items, which are the rows added by the last
        // updateBookmarkList call.
        Bookmark mark = adapter.getItem(position);
        fragment.moveBookmark(mark);
    }

    public void removeBookmark(Bookmark mark) {
        // Follows the same sequence as remove-all: remove through the fragment with the
        // application context, refresh from the fragment, then hide.
        fragment.removeBookmark(WNApplication.getAppContext(), mark);
        updateBookmarkList((ArrayList<Bookmark>) fragment.getBookmarks());
        fragment.hideControl();
    }
}
