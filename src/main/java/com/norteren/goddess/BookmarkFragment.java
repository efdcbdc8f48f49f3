/*
 * Shows the user's bookmarks as one list: the files from getFileList, then every folder from
 * getFolderList. Tapping a folder splices its children in below it or takes them out again.
 * TaskLoadData reads everything through SyncManager and fills two shared structures:
 * mListBookmark, the rows the adapter shows, and mMapBookmark, which maps each folder to its
 * children. Long press opens a quick menu to delete, edit or open in the background. Dropping a
 * dragged row reorders it inside its folder or moves it into the folder above the drop point.
 * Edits run in activities started for result; edits, folder deletes and moves that succeed end in
 * a reload or an adapter refresh.
 */
package com.norteren.goddess;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.goddess.database.BookmarkDao;
import com.norteren.goddess.database.WebSiteIconDao;
import com.norteren.goddess.sync.BaseData;
import com.norteren.goddess.sync.BaseData.Bookmark;
import com.norteren.goddess.sync.BaseData.BookmarkFile;
import com.norteren.goddess.sync.BaseData.BookmarkFolder;
import com.norteren.goddess.sync.BaseData.FileType;
import com.norteren.goddess.sync.SyncManager;
import com.norteren.goddess.widget.QuickMenuView;
import com.norteren.goddess.widget.QuickMenuView.OnQuickMenuItemClickListener;
import com.norteren.goddess.widget.SortableListView;
import com.norteren.goddess.widget.SortableListView.DragListener;
import com.norteren.goddess.widget.SortableListView.DropListener;
import com.norteren.goddess.widget.SortableListView.OnExchangeViewListener;
import com.norteren.goddess.widget.SortableListView.RemoveListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkFragment extends BaseFragment {

    /**
     * All database reads and writes go through this; it is created in onCreate, so it exists
     * before onCreateView starts the first load.
     */
    private SyncManager mSyncManager;

    /**
     * Rows in display order, with an expanded folder's children placed right after it. List view
     * positions index this list directly, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Bookmark> mListBookmark = new ArrayList<Bookmark>();
    /**
     * Each folder's children as read at load time; used to expand and collapse a folder, to count
     * children in the delete dialog and to drop child rows on delete. Lookups depend on Bookmark's
     * equals and hashCode.
     */
    private HashMap<Bookmark, ArrayList<Bookmark>> mMapBookmark = new HashMap<Bookmark, ArrayList<Bookmark>>();
    private BookmarkAdapter mAdapter;
    /**
     * Kept so that loadData starts at most one load at a time and onDestroy can cancel an
     * unfinished one.
     */
    private TaskLoadData mTaskLoadData;
    private SortableListView mListView;

    /**
     * Cast in onCreate, so the fragment must sit in a JKBookmarkAndHistoryActivity or the cast
     * throws ClassCastException.
     */
    private JKBookmarkAndHistoryActivity mActivity;
    private TextView mBtnBack;
    private TextView mBtnNewFolder;
    private TextView mBtnClear;

    private View mViewListEmpty;
    /**
     * List index of the row last chosen for editing from the quick menu; onActivityResult reads it
     * only to log it.
     */
    private int editPosition;

    /**
     * Request codes let onActivityResult tell which started activity returned; ACTION_NEW_FOLDER
     * comes back through the same callback.
     */
    private static final int REQUEST_BOOKMARK_EDIT = 10;
    private static final int REQUEST_FOLDER_EDIT = 11;

    private static final int ACTION_NEW_FOLDER = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSyncManager = new SyncManager();
        mActivity = (JKBookmarkAndHistoryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.jk_bookmark_layout, container, false);

        mBtnBack = (TextView) view.findViewById(R.id.bookmark_btn_back);
        mBtnBack.setOnClickListener(mClickListener);

        mBtnNewFolder = (TextView) view.findViewById(R.id.bookmark_btn_newfolder);
        mBtnNewFolder.setOnClickListener(mClickListener);

        mBtnClear = (TextView) view.findViewById(R.id.bookmark_btn_clear);
        mBtnClear.setOnClickListener(mClickListener);

        mListView = (SortableListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnItemLongClickListener(mLongClickListener);

        // A fully transparent selector, so pressed rows show no highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setDragListener(new DragListener() {
            @Override
            public void drag(int from, int to) {

            }
        });
        // Only the drop is committed to data; while dragging, the exchange listener below only
        // changes the views.
        mListView.setDropListener(new DropListener() {
            @Override
            public void drop(int from, int to) {
                moveBookmark(from, to);
            }
        });
        mListView.setRemoveListener(new RemoveListener() {
            @Override
            public void remove(int which) {
            }
        });
        // While dragging, the list asks for row from to be drawn in row to's place. This copies
        // to's icon, handle, title and, for files, URL into from's view and hides to's view,
        // previewing the order without touching mListBookmark. Child views are indexed from the
        // first visible row: with first visible 5 and from 7, getChildAt(2) is used.
        mListView.setOnExchangeViewListener(new OnExchangeViewListener() {

            @Override
            public void onRequestExchange(int from, int to) {

                View fromV = mListView.getChildAt(from
                        - mListView.getFirstVisiblePosition());
                View toV = mListView.getChildAt(to
                        - mListView.getFirstVisiblePosition());

                // A row scrolled off screen has no child view, so getChildAt returns null and
                // nothing is previewed.
                if (fromV == null || toV == null) {
                    return;
                }

                ViewHolder toHolder = (ViewHolder) toV.getTag();
                ViewHolder fromHolder = (ViewHolder) fromV.getTag();

                // hide the target view
                toV.setVisibility(View.INVISIBLE);
                // The target's padding is copied so the preview keeps the target row's indent,
                // root or nested.
                int parentPadleft = toV.getPaddingLeft();
                int parentPadtop = toV.getPaddingTop();
                int parentPadright = toV.getPaddingRight();
                int parentPadBottom = toV.getPaddingBottom();

                // set text and UI, show the from view
                fromV.setPadding(parentPadleft, parentPadtop, parentPadright,
                        parentPadBottom);
                fromHolder.imageView.setImageDrawable(toHolder.imageView
                        .getDrawable());
                fromHolder.imageViewHandle.setImageDrawable(toHolder.imageViewHandle.getDrawable());
                fromHolder.tv1.setText(toHolder.tv1.getText());

                // getView tags the handle with true for files and false for folders; folders have
                // no URL line, so it is hidden.
                Boolean isFile = (Boolean) toHolder.imageViewHandle.getTag();
                if (isFile) {
                    fromHolder.tv2.setVisibility(View.VISIBLE);
                    fromHolder.tv2.setText(toHolder.tv2.getText());
                } else {
                    fromHolder.tv2.setVisibility(View.GONE);
                }
                fromV.setVisibility(View.VISIBLE);
            }
        });

        // The empty view is inflated without a parent and added to the list's own parent, so
        // setEmptyView can show it while the adapter has no rows.
        mViewListEmpty = inflater.inflate(R.layout.jk_listview_emptyview, null);
        mViewListEmpty.setVisibility(View.GONE);
        mViewListEmpty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup) mListView.getParent()).addView(mViewListEmpty);
        mListView.setEmptyView(mViewListEmpty);

        mAdapter = new BookmarkAdapter();
        mListView.setAdapter(mAdapter);

        // Sends an analytics event with mListBookmark's size as it is now, before loadData refills
        // it.
        MobclickAgent.onEvent(getActivity(), "bookmark_rootcount", mListView.getCount());
        loadData();

        return view;
    }

    /**
     * A call made while a load is still running is dropped, not queued. The argument to execute is
     * ignored by doInBackground.
     */
    private void loadData() {
        if (mTaskLoadData == null || mTaskLoadData.getStatus() == Status.FINISHED) {
            mTaskLoadData = new TaskLoadData();
            mTaskLoadData.execute("");
        }
    }

    /**
     * Builds the quick menu by type: folders get delete and edit, files also get open in
     * background. The menu is anchored to the row's view, found relative to the first visible
     * position. The switch cases follow the order of the string ids in each array.
     */
    private void showPopWindow(final Bookmark bookmark, final int position) {

        FileType fileType = bookmark.getType();

        if (fileType == FileType.DIR) {

            int[] idFolder = new int[]{R.string.delete,
                    R.string.edit};
            QuickMenuView quickMenuView = new QuickMenuView(getActivity(), idFolder,
                    new OnQuickMenuItemClickListener() {
                        @Override
                        public void onQuickMenuItemClick(int pos) {
                            switch (pos) {
                                case 0:
                                    // 删除
                                    deleteBookmark(bookmark);
                                    break;
                                case 1:
                                    // 编辑
                                    editPosition = position;
                                    editBookmark(bookmark);
                                    break;
                            }
                        }
                    });
            quickMenuView.show(mListView.getChildAt(position - mListView.getFirstVisiblePosition()));
        } else if (fileType == FileType.FILE) {

            int[] idFile = new int[]{R.string.delete,
                    R.string.edit, R.string.open_bg};
            QuickMenuView quickMenuView = new QuickMenuView(getActivity(), idFile,
                    new OnQuickMenuItemClickListener() {
                        @Override
                        public void onQuickMenuItemClick(int pos) {
                            switch (pos) {
                                case 0:
                                    // 删除
                                    deleteBookmark(bookmark);
                                    break;
                                case 1:
                                    // 编辑
                                    editPosition = position;
                                    editBookmark(bookmark);
                                    break;
                                case 2:
                                    // 后台打开
                                    Intent intent = new Intent("com.norteren.goddess.OPEN_URL_BACKGROUND");
                                    intent.putExtra("open_url", ((BookmarkFile) bookmark).getUrl());
                                    getActivity().sendBroadcast(intent);
                                    break;
                            }
                        }
                    });
            quickMenuView.show(mListView.getChildAt(position - mListView.getFirstVisiblePosition()));
        }
    }

    /**
     * from and to are indexes in mListBookmark. The drop target folder is the nearest folder row
     * at or above the drop point. Example: rows [a, D, c, d] with c and d in D; dragging 0 to 3
     * scans 3, 2, 1 and finds D. Dragging 3 to 1 scans only 0, finds no folder and keeps the
     * default-constructed folder.
     */
    private void moveBookmark(int from, int to) {

        // Folders stay where they are: the folder list is sorted by name, and a folder dropped
        // here would be moved into another folder or out of every list.
        if (mListBookmark.get(from).getType() == FileType.DIR) {
            mAdapter.notifyDataSetChanged();
            return;
        }

        // Used as the target when no folder row lies above the drop point; FolderAdapter's first
        // entry is also a default-constructed folder.
        BookmarkFolder folder = new BookmarkFolder();
        // Moving down, the scan starts at to, because the dragged row leaves from above it; moving
        // up it starts at to - 1, because the row at to is pushed down below the dropped item.
        int i = to > from ? to : to - 1;

        // find the folder the item is dropped into
        for (; i >= 0; i--) {
            if (mListBookmark.get(i).getType() == FileType.DIR) {
                folder = (BookmarkFolder) mListBookmark.get(i);
                break;
            }
        }

        Bookmark item = mListBookmark.get(from);
        folder.getName();

        // Same parent means the item only changes order inside its own folder. It takes the stored
        // position of the row it displaces, as positions may have gaps after deletes and moves.
        if (item.getParent().equals(folder.getDir())) {
            // local move
            mSyncManager.changeBookmarkPosition(item, mListBookmark.get(to).getPosition());
            mListBookmark.remove(item);
            mListBookmark.add(to, item);
            // The database shifted the neighbours' positions, so the rows are read again.
            loadData();
        } else {
            // The item goes last in the target folder: one past that folder's current child count.
            item.setPosition(mSyncManager.getCountByFolder(folder) + 1);
            int result = changeFolder(folder, item);
            // When the move fails, nothing is reloaded. Instead, each row from from to to gets its
            // normal handle back: the sort handle and visible URL for files, and the pack or
            // unpack icon, by expansion state, for folders. This undoes what the exchange preview
            // drew.
            if (result == BookmarkDao.BOOKMARK_FILE_EXIST || result == -1) {
                if (from < to) {
                    for (i = from; i <= to; i++) {
                        if (mListBookmark.get(i).getType() == FileType.FILE) {
                            ViewHolder vh = (ViewHolder) mListView
                                    .getChildAt(i - mListView.getFirstVisiblePosition()).getTag();
                            vh.imageViewHandle.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.jk_sort_handle_btn));
                            vh.tv2.setVisibility(View.VISIBLE);
                        } else {
                            if (((BookmarkFolder) mListBookmark.get(i)).isUnFolder()) {
                                ViewHolder vh = (ViewHolder) mListView
                                        .getChildAt(i - mListView.getFirstVisiblePosition()).getTag();
                                vh.imageViewHandle
                                        .setImageDrawable(getResources()
                                                .getDrawable(
                                                        R.drawable.jk_guide_category_title_status_pack));
                            } else {
                                ViewHolder vh = (ViewHolder) mListView
                                        .getChildAt(i - mListView.getFirstVisiblePosition()).getTag();
                                vh.imageViewHandle
                                        .setImageDrawable(getResources()
                                                .getDrawable(
                                                        R.drawable.jk_guide_category_title_status_unpack));
                            }
                        }
                    }
                } else if (to < from) {
                    // The same restore as above, for an upward drag, where the range runs from to
                    // up to from.
                    for (i = to; i <= from; i++) {
                        if (mListBookmark.get(i).getType() == FileType.FILE) {
                            ViewHolder vh = (ViewHolder) mListView
                                    .getChildAt(i - mListView.getFirstVisiblePosition()).getTag();
                            vh.imageViewHandle.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.jk_sort_handle_btn));
                            vh.tv2.setVisibility(View.VISIBLE);
                        } else {
                            if (((BookmarkFolder) mListBookmark.get(i)).isUnFolder()) {
                                ViewHolder vh = (ViewHolder) mListView
                                        .getChildAt(i - mListView.getFirstVisiblePosition()).getTag();
                                vh.imageViewHandle
                                        .setImageDrawable(getResources()
                                                .getDrawable(
                                                        R.drawable.jk_guide_category_title_status_pack));
                            } else {
                                ViewHolder vh = (ViewHolder) mListView
                                        .getChildAt(i - mListView.getFirstVisiblePosition()).getTag();
                                vh.imageViewHandle
                                        .setImageDrawable(getResources()
                                                .getDrawable(
                                                        R.drawable.jk_guide_category_title_status_unpack));
                            }
                        }
                    }
                }
            } else {
                // The move was stored, so the rows are read again to show the item under its new
                // folder.
                loadData();
            }
        }
        // Runs after every branch, including a failed move, so the list redraws from
        // mListBookmark.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Files are deleted at once; a result of -1 from SyncManager leaves the rows as they were.
     * Folders go through a confirmation dialog first. The history fragment in the same activity is
     * refreshed after a file delete.
     */
    private void deleteBookmark(final Bookmark bookmark) {
        if (bookmark instanceof BookmarkFile) {

            if (mSyncManager.deleteBookmark(bookmark, false) != -1) {
                mListBookmark.remove(bookmark);
                // a file inside a folder also leaves that folder's children, which expanding adds back
                for (ArrayList<Bookmark> children : mMapBookmark.values()) {
                    children.remove(bookmark);
                }
            }

            // Notified even when the delete failed, so any state the list view changed is redrawn
            // from the data.
            mAdapter.notifyDataSetChanged();
            ((JKBookmarkAndHistoryActivity) getActivity()).getHistoryFragment().refresh();

        } else {
            // 文件夹
            showDeleteFolderDialog((BookmarkFolder) bookmark);
        }

    }

    /**
     * The true flag is passed for folders, and the folder's cached child rows are taken out of the
     * display with it. removeAll ignores children that are not shown, so this works for a
     * collapsed folder too.
     */
    private void deleteBookmarkFolder(BookmarkFolder bookmark) {
        if (mSyncManager.deleteBookmark(bookmark, true) != -1) {
            mListBookmark.removeAll(mMapBookmark.get(bookmark));
            mListBookmark.remove(bookmark);
            mMapBookmark.remove(bookmark);
        }

        mAdapter.notifyDataSetChanged();
        ((JKBookmarkAndHistoryActivity) getActivity()).getHistoryFragment().refresh();
    }

    private void showDeleteFolderDialog(final BookmarkFolder bookmark) {

        // The message shows the folder name and its cached child count. The folder must be in
        // mMapBookmark, or get returns null and size() throws NullPointerException.
        String msg = getString(R.string.bm_delete_folder_confirm, bookmark.getName(), mMapBookmark.get(bookmark).size());

        // Reuses the delete-all dialog layout, with its tip text replaced by the folder message.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_all, null);
        TextView tvTip = (TextView) view.findViewById(R.id.dialog_tip_delete_all);
        tvTip.setText(msg);

        TextView tvOK = (TextView) view.findViewById(R.id.dialog_btn_delete_confirm);
        tvOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteBookmarkFolder(bookmark);
                dialog.cancel();
            }
        });

        TextView tvCancel = (TextView) view.findViewById(R.id.dialog_btn_delete_cancel);
        tvCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Picks the edit screen by type and passes the item as an extra; the request code tells
     * onActivityResult which screen returned.
     */
    private void editBookmark(Bookmark bookmark) {
        if (bookmark.getType() == BaseData.FileType.FILE) {
            Intent intent = new Intent("com.norteren.goddess.EDIT_BOOKMARK");
            intent.setClass(getActivity(), JKEditBookmarkActivity.class);
            intent.putExtra(JKEditBookmarkActivity.EXTRA_EDIT_BOOKMARK, bookmark);
            startActivityForResult(intent, REQUEST_BOOKMARK_EDIT);
        } else {
            Intent intent = new Intent("com.norteren.goddess.CREATE_FOLDER");
            intent.setClass(getActivity(), JKAddFolderActivity.class);
            intent.putExtra(JKAddFolderActivity.EXTRA_EDIT_FOLDER, bookmark);
            startActivityForResult(intent, REQUEST_FOLDER_EDIT);
        }
    }

    /**
     * Shows a list dialog of possible target folders; choosing one moves the row at position there
     * through changeFolder. position must still index the same row in mListBookmark when the
     * choice is made.
     */
    private void showChangeFolderDialog(final int position) {

        // Its list starts with a default-constructed folder, followed by the stored folders.
        final FolderAdapter adapter = new FolderAdapter();

        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                BookmarkFolder folder = adapter.getListFolder().get(which);

                Bookmark item = mListBookmark.get(position);

                changeFolder(folder, item);

                dialog.dismiss();

            }
        });

        AlertDialog dialog = ab.create();

        dialog.show();

    }

    /**
     * Returns -1 without touching the database, and without a toast, when the item already has
     * this parent. Otherwise it returns SyncManager's result and shows a toast for it.
     * moveBookmark treats -1 and BOOKMARK_FILE_EXIST as failures.
     */
    private int changeFolder(BookmarkFolder folder, Bookmark item) {

        String newParent = folder.getDir();

        int result = -1;

        if (!item.getParent().equals(newParent)) {

            result = mSyncManager.changeBookmarkParent(item, newParent);

            if (result == BookmarkDao.BOOKMARK_FILE_EXIST) {
                Toast.makeText(getActivity(), R.string.move_failed_exist, Toast.LENGTH_LONG).show();
            } else if (result == -1) {
                Toast.makeText(getActivity(), R.string.move_failed, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.move_success, Toast.LENGTH_LONG).show();
            }

        }

        return result;

    }

    /**
     * Children are looked up by the folder's dir string.
     */
    private ArrayList<Bookmark> getBookmarkListByFolder(Bookmark folder) {
        return mSyncManager.getBookmarkList(folder.getDir());
    }

    /**
     * Only RESULT_OK does anything; a cancelled screen leaves the list as it is. Every branch
     * reloads, and bookmark edits also refresh the history fragment, since it is shown in the same
     * activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTION_NEW_FOLDER) {
                loadData();
            } else if (requestCode == REQUEST_BOOKMARK_EDIT) {
                Bookmark bookmark = (Bookmark) data
                        .getSerializableExtra(JKEditBookmarkActivity.EXTRA_EDIT_BOOKMARK);
                JKLog.LOGE("editPosition:" + editPosition);
                loadData();

                ((JKBookmarkAndHistoryActivity) getActivity()).getHistoryFragment().refresh();
                mAdapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_FOLDER_EDIT) {
                loadData();
            }
        }
    }

    /**
     * 数据有更新操作时，调用此接口刷新数据
     */
    @Override
    public void refresh() {
        // execute runs onPreExecute at once on this thread, so when a new load starts, this notify
        // shows the cleared list until onPostExecute fills it again.
        loadData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returning true consumes the long press, so no item click follows it.
     */
    OnItemLongClickListener mLongClickListener = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, android.view.View view,
                                       int position, long id) {
            showPopWindow(mListBookmark.get(position), position);
            return true;
        }
    };

    /**
     * Files open through the host activity's onOpenUrl. A folder toggles only when the database
     * holds at least one child for it. Expanding inserts the cached children right after the
     * folder: [a, D, b] with children [c, d], a click at 1 gives [a, D, c, d, b]. Collapsing
     * removes them again.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {

            MobclickAgent.onEvent(getActivity(), "bookmark_listclick");

            if (mListBookmark.get(position) instanceof BaseData.BookmarkFile) {

                String url = ((BookmarkFile) mListBookmark.get(position)).getUrl();
                ((BaseActivity) getActivity()).onOpenUrl(url, false, true);

            } else {

                BookmarkFolder folder = (BookmarkFolder) mListBookmark.get(position);
                if (mSyncManager.getCountByFolder(folder) > 0) {
                    if (!folder.isUnFolder()) {
                        mListBookmark.addAll(position + 1, mMapBookmark.get(folder));
                        folder.setUnFolder(true);
                    } else {
                        folder.setUnFolder(false);
                        // removeAll drops every row equal to a child; since children follow their
                        // folder, the rows close up around it.
                        mListBookmark.removeAll(mMapBookmark.get(folder));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The three header buttons share one listener and are told apart by view identity.
            if (v == mBtnBack) {
                getActivity().finish();
            } else if (v == mBtnNewFolder) {
                Intent intent = new Intent("com.norteren.goddess.CREATE_FOLDER");
                intent.setClass(getActivity(), JKAddFolderActivity.class);
                startActivityForResult(intent, ACTION_NEW_FOLDER);
            } else if (v == mBtnClear) {
                showDeleteAllDialog();
            }
        }
    };

    /**
     * Same confirm and cancel layout as the folder delete; only confirm deletes, and both close
     * the dialog.
     */
    private void showDeleteAllDialog() {

        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_all, null);

        TextView tvOK = (TextView) view.findViewById(R.id.dialog_btn_delete_confirm);
        tvOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteAllBookmark();
                dialog.cancel();
            }
        });

        TextView tvCancel = (TextView) view.findViewById(R.id.dialog_btn_delete_cancel);
        tvCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Deletes every bookmark through SyncManager, then calls the host activity's refresh; this
     * method does not reload the list itself.
     */
    private void deleteAllBookmark() {
        mSyncManager.deleteAll();
        mActivity.refresh();
    }

    /**
     * Set as each row's tag so the exchange listener and moveBookmark can reach the row's views.
     * imageViewHandle's own tag holds the file flag.
     */
    private class ViewHolder {
        ImageView imageView;

        ImageView imageViewHandle;

        TextView tv1;
        TextView tv2;
    }

    /**
     * Reads mListBookmark directly, so it always shows the shared list. Site icons come from
     * WebSiteIconDao, looked up per row.
     */
    class BookmarkAdapter extends BaseAdapter {

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        WebSiteIconDao webIconDao = new WebSiteIconDao();

        public BookmarkAdapter() {
        }

        @Override
        public int getCount() {
            return mListBookmark.size();
        }

        @Override
        public Object getItem(int position) {
            return mListBookmark.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is only the position; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is ignored and a new row is inflated each time, so every row gets a
            // fresh holder tag.
            View view = inflater.inflate(R.layout.jk_base_listitem_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.imageview);
            holder.imageViewHandle = (ImageView) view.findViewById(R.id.sort_handle);
            holder.tv1 = (TextView) view.findViewById(R.id.text1);
            holder.tv2 = (TextView) view.findViewById(R.id.text2);
            view.setTag(holder);

            Bookmark bookmark = mListBookmark.get(position);

            if (bookmark.getType() == FileType.FILE) {

                // The icon is found by the file's icon id and host; with no stored bitmap, the
                // default web icon is shown.
                Bitmap bmp = webIconDao.getWebIcon(((BookmarkFile) bookmark).getIconId(), ((BookmarkFile) bookmark).getHost());
                if (bmp != null) {
                    holder.imageView.setImageBitmap(bmp);
                } else {
                    holder.imageView.setImageResource(R.drawable.default_web_icon);
                }
                holder.imageViewHandle.setTag(true);

            } else {
                holder.imageViewHandle.setTag(false);

                // isUnFolder is set to true when the click handler inserts the children, so true
                // means expanded and shows the pack icon.
                if (((BookmarkFolder) bookmark).isUnFolder()) {
                    holder.imageViewHandle.setImageResource(R.drawable.jk_guide_category_title_status_pack);
                } else {
                    holder.imageViewHandle.setImageResource(R.drawable.jk_guide_category_title_status_unpack);
                }
                holder.imageView.setImageResource(R.drawable.bookmark_iv_folder);

            }

            if (bookmark.getType() == FileType.FILE) {
                holder.tv1.setText(((BookmarkFile) bookmark).getName());
                holder.tv2.setText(((BookmarkFile) bookmark).getUrl());
            } else {
                holder.tv1.setText(((BookmarkFolder) bookmark).getName());
                holder.tv2.setVisibility(View.GONE);
            }

            // items at the root level are not indented: root files have parent "//", root folders "/"
            if (bookmark.getParent().equals("//") || bookmark.getParent().equals("/")) {
                // setPadding takes pixels; nested rows are indented 40 instead of 10 on the left.
                view.setPadding(10, 10, 10, 10);
            } else {
                view.setPadding(40, 10, 10, 10);
            }

            return view;
        }

    }

    /**
     * Holds the move targets for showChangeFolderDialog. Each row is a plain TextView showing the
     * folder's dir. getItem returns only the position, so the click handler reads the folder from
     * getListFolder.
     */
    class FolderAdapter extends BaseAdapter {

        private ArrayList<BookmarkFolder> listFolder = new ArrayList<BookmarkFolder>();

        public FolderAdapter() {
            listFolder.add(new BookmarkFolder());
            listFolder.addAll(mSyncManager.getFolderList());
        }

        public ArrayList<BookmarkFolder> getListFolder() {
            return listFolder;
        }

        @Override
        public int getCount() {
            // The list is created with the field and never set to null, so this returns its size.
            return listFolder == null ? 0 : listFolder.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView tv = new TextView(getActivity());
            tv.setText(listFolder.get(position).getDir());

            return tv;

        }
    }

    /**
     * Cancels an unfinished load so onPostExecute does not run against a destroyed fragment;
     * cancel(true) also interrupts the worker thread.
     */
    @Override
    public void onDestroy() {

        if (mTaskLoadData != null && mTaskLoadData.getStatus() != Status.FINISHED) {
            mTaskLoadData.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Reads all bookmarks off the main thread. The shown list is cleared in onPreExecute and
     * filled in onPostExecute, both on the main thread.
     */
    class TaskLoadData extends AsyncTask<String, Void, Integer> {

        // Filled on the worker thread; the adapter's list and map take them only in onPostExecute.
        private ArrayList<Bookmark> mLoaded = new ArrayList<Bookmark>();
        /**
         * Each folder mapped to its children; copied into mMapBookmark in onPostExecute.
         */
        private HashMap<Bookmark, ArrayList<Bookmark>> mLoadedMap = new HashMap<Bookmark, ArrayList<Bookmark>>();

        @Override
        protected void onPreExecute() {
            // Clears the shown rows before the background read starts, so stale rows and positions
            // are never shown. mMapBookmark is not cleared; putAll later replaces the entries of
            // equal folders.
            mListBookmark.clear();
            mAdapter.notifyDataSetChanged();
            mActivity.showProgress(getString(R.string.bm_msg_loading));
        }

        @Override
        protected Integer doInBackground(String... params) {

            // 获取所有文件
            ArrayList<BaseData.BookmarkFile> listFile = mSyncManager
                    .getFileList();
            mLoaded.addAll(listFile);

            // 获取所有文件夹
            ArrayList<BaseData.BookmarkFolder> listFolder = mSyncManager
                    .getFolderList();
            for (int i = 0; i < listFolder.size(); i++) {
                BaseData.BookmarkFolder item = listFolder.get(i);

                // After a load every folder is collapsed, which matches the list: it holds no
                // children yet.
                item.setUnFolder(false);

                // One child query is run for each folder.
                mLoadedMap.put(item, getBookmarkListByFolder(item));
                mLoaded.add(item);
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mActivity.dismissProgress();
            // The loaded rows are appended to mListBookmark, which onPreExecute emptied.
            mListBookmark.addAll(mLoaded);
            mMapBookmark.putAll(mLoadedMap);
            // A new adapter is set instead of calling notify, so the list binds again from the
            // start.
            mAdapter = new BookmarkAdapter();
            mListView.setAdapter(mAdapter);
        }

    }
}
