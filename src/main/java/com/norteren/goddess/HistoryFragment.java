/*
 * Shows the browsing history as an expandable list with three groups, whose titles come from
 * string resources and also serve as keys into a map of item lists. onCreateView builds the views
 * and the adapter, then loadData starts a TaskLoadData that reads each group from HistoryDao off
 * the main thread. Its onPostExecute puts the lists into the map and then updates the adapter, the
 * Clear button and the first group's expansion. Tapping a row's star adds or removes a bookmark
 * and refreshes the bookmark fragment; long-pressing offers delete or open-in-background; tapping
 * a row opens its URL. onCreate must run before onCreateView, because every adapter lookup indexes
 * KEY.
 */
package com.norteren.goddess;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.goddess.database.BookmarkDao;
import com.norteren.goddess.database.HistoryDao;
import com.norteren.goddess.model.HistoryItem;
import com.norteren.goddess.sync.BaseData;
import com.norteren.goddess.widget.QuickMenuView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryFragment extends BaseFragment {

	private TextView mBtnClear;
	
	private TextView mBtnBack;
	
	private ExpandableListView mListView;

	private AdapterHistory mAdapterHistory;

	private HistoryDao mHistoryDao;

	private View mView_ListEmpty;

	/**
	 * Group titles in display order: index 0 today, 1 yesterday, 2 later. Group position n in the
	 * adapter always maps to KEY[n], so the HashMap's own iteration order never matters.
	 */
	private String[] KEY;

	/**
	 * Filled only in onPostExecute; until the first load finishes it is empty, so getGroupCount
	 * returns 0 and no group is drawn.
	 */
	private HashMap<String, ArrayList<HistoryItem>> mMapHistory;

	private ArrayList<HistoryItem> mListHistoryToday;

	private ArrayList<HistoryItem> mListHistoryYesterday;

	private ArrayList<HistoryItem> mListHistoryLater;

	/**
	 * The load in flight, kept so that a new load or onDestroy can cancel it.
	 */
	private TaskLoadData mTaskLoadData;

	/**
	 * Shared by the Back and Clear buttons; Back closes the hosting activity, not just this
	 * fragment.
	 */
	OnClickListener mClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			if (v == mBtnBack) {
				getActivity().finish();
			} else if (v == mBtnClear) {
				showDeleteAllDialog();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KEY = new String[] { getString(R.string.history_today),
				getString(R.string.history_yesterday),
				getString(R.string.history_later) };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jk_history_layout, container,
				false);
		mListView = (ExpandableListView) view.findViewById(R.id.history_listview);
		
		mListView.setOnItemLongClickListener(mItemLongClickListener);
		mListView.setOnChildClickListener(mChildClickListener);
		
		mHistoryDao = new HistoryDao();

		// The empty view is added beside the list in the same parent. BaseExpandableListAdapter
		// counts as empty only when it has no groups, so this shows before the first load fills
		// the map, not when all three groups are empty.
		mView_ListEmpty = inflater.inflate(
				R.layout.jk_listview_emptyview, null);
		mView_ListEmpty.setVisibility(View.GONE);
		mView_ListEmpty.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		((ViewGroup) mListView.getParent()).addView(mView_ListEmpty);

		mListView.setEmptyView(mView_ListEmpty);
		
		mBtnBack = (TextView) view.findViewById(R.id.history_btn_back);
		mBtnBack.setOnClickListener(mClickListener);
		
		mBtnClear = (TextView) view.findViewById(R.id.history_btn_clear);
		mBtnClear.setOnClickListener(mClickListener);

		// initialData must run before loadData, because onPostExecute writes into the map and
		// notifies the adapter that initialData creates.
		initialData();
		loadData();
		return view;
	}

	public void initialData() {
		mMapHistory = new HashMap<String, ArrayList<HistoryItem>>();
		
		mAdapterHistory = new AdapterHistory();
		mListView.setAdapter(mAdapterHistory);
	}

	/**
	 * Clear stays disabled for the whole load, and onPostExecute re-enables it only if some group
	 * has entries. A still-running task is cancelled first; AsyncTask then skips that task's
	 * onPostExecute, so an older read cannot overwrite newer results.
	 */
	private void loadData() {
		mBtnClear.setEnabled(false);
		if (mTaskLoadData != null
				&& mTaskLoadData.getStatus() != AsyncTask.Status.FINISHED) {
			mTaskLoadData.cancel(true);
		}
		mTaskLoadData = new TaskLoadData();
		// doInBackground ignores the string argument.
		mTaskLoadData.execute("");
	}

	class TaskLoadData extends AsyncTask<String, Void, Integer> {

		// Read on the worker thread; the map the adapter reads takes them only in onPostExecute.
		private ArrayList<HistoryItem> today, yesterday, later;

		@Override
		protected Integer doInBackground(String... params) {

			today = mHistoryDao.getHistoryList(HistoryDao.HISTORY_SCOPE_TODAY);
			yesterday = mHistoryDao.getHistoryList(HistoryDao.HISTORY_SCOPE_YESTERDAY);
			later = mHistoryDao.getHistoryList(HistoryDao.HISTORY_SCOPE_LATER);

			return 0;
		}

		/**
		 * Runs on the main thread, so the map and the adapter change only here, never from
		 * doInBackground.
		 */
		protected void onPostExecute(Integer result) {
			mListHistoryToday = today;
			mMapHistory.put(KEY[0], mListHistoryToday);

			mListHistoryYesterday = yesterday;
			mMapHistory.put(KEY[1], mListHistoryYesterday);

			mListHistoryLater = later;
			mMapHistory.put(KEY[2], mListHistoryLater);

			// Each group's list is replaced outright, so a reload reflects exactly what the three
			// queries returned.
			mAdapterHistory.notifyDataSetChanged();

			// Clear is enabled when any group has entries.
			if(mListHistoryToday.size() + mListHistoryYesterday.size() + mListHistoryLater.size() > 0){
				mBtnClear.setBackgroundResource(R.drawable.bottom_button_bg);
				mBtnClear.setEnabled(true);
				// The animated expandGroup overload is used only above API 14. Build.VERSION.SDK
				// is a string, and a failure to parse it is caught here and only logged.
				try {
					if (Integer.valueOf(Build.VERSION.SDK).intValue() > 14) {
						mListView.expandGroup(0, true);
					} else {
						mListView.expandGroup(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Clear is still disabled from loadData, so with no entries this only greys it
				// out.
				mBtnClear.setBackgroundColor(Color.GRAY);
			}
			
		}

	}

	/**
	 * One holder type serves both row kinds: for group rows, ivFav holds the expand arrow and tv2
	 * stays null.
	 */
	class Holder {
		ImageView imageView;
		TextView tv1;
		TextView tv2;
		ImageView ivFav;
	}

	class AdapterHistory extends BaseExpandableListAdapter {

		LayoutInflater inflater;
		BookmarkDao bookmarkDao;

		public AdapterHistory() {
			inflater = LayoutInflater.from(getActivity());
			bookmarkDao = new BookmarkDao();
		}

		public Object getChild(int groupPosition, int childPosition) {
			// Looks up the group's list by its title; this works only after onPostExecute has put
			// all three keys, since until then get returns null.
			return mMapHistory.get(KEY[groupPosition]).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			// IDs are just positions and hasStableIds is false, so they carry no identity across
			// reloads.
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(
						R.layout.jk_history_listitem_layout, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageview);
				holder.ivFav = (ImageView) convertView
						.findViewById(R.id.history_favorite);
				holder.tv1 = (TextView) convertView.findViewById(R.id.text1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final HistoryItem item = mMapHistory.get(KEY[groupPosition]).get(
					childPosition);
			// The item is stored on tv1 so the long-click listener can recover which entry a
			// recycled row now shows; group rows never get this tag.
			holder.tv1.setTag(R.string.history_tag_key_1, item);
			holder.tv1.setText(item.getTitle());
			holder.tv2.setText(item.getUrl());
			if (item.isBookmark()) {
				holder.ivFav.setImageResource(R.drawable.jk_favorite_on);
			} else {
				holder.ivFav.setImageResource(R.drawable.jk_favorite_off);
			}
			// A new listener is bound on every call and captures the item now shown, so a recycled
			// row never toggles the bookmark of an entry it showed earlier.
			holder.ivFav.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (item.isBookmark()) {
						// The in-memory flag flips only when the DAO reports success, keeping the
						// star in step with the bookmark table. The cast that follows requires the
						// host to be a JKBookmarkAndHistoryActivity, whose bookmark fragment is
						// then refreshed.
						if (bookmarkDao.deleteBookmark(item.getUrl())) {
							item.setIsBookmark(false);
							AdapterHistory.this.notifyDataSetInvalidated();
							((JKBookmarkAndHistoryActivity)getActivity()).getBookmarkFragment().refresh();
						}
					} else {
						// The history title fills both the title and the name of the new bookmark,
						// and a positive insert result counts as success.
						BaseData.BookmarkFile bookmark = new BaseData.BookmarkFile();
						bookmark.setTitle(item.getTitle());
						bookmark.setName(item.getTitle());
						bookmark.setUrl(item.getUrl());
						if (bookmarkDao.insertBookmark(bookmark, null, true) > 0) {
							item.setIsBookmark(true);
							AdapterHistory.this.notifyDataSetInvalidated();
							((JKBookmarkAndHistoryActivity)getActivity()).getBookmarkFragment().refresh();
							Toast.makeText(getActivity(),
									R.string.bm_add_2_shortcut_success,
									Toast.LENGTH_LONG).show();
						}
					}
				}

			});
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return mMapHistory.get(KEY[groupPosition]).size();
		}

		public Object getGroup(int groupPosition) {
			return mMapHistory.get(KEY[groupPosition]);
		}

		public int getGroupCount() {
			// Three after the first load and zero before it, since the map only ever receives the
			// three KEY entries.
			return mMapHistory.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(
						R.layout.jk_history_time_listitem_layout, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageview);
				holder.ivFav = (ImageView) convertView
						.findViewById(R.id.history_expand);
				holder.tv1 = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			// An empty group always shows the collapsed arrow, even if the list reports it as
			// expanded.
			if (mMapHistory.get(KEY[groupPosition]).size() > 0) {
				if (isExpanded) {
					holder.ivFav
							.setImageResource(R.drawable.jk_guide_category_title_status_pack);
				} else {
					holder.ivFav
							.setImageResource(R.drawable.jk_guide_category_title_status_unpack);
				}
			}else {
				holder.ivFav
						.setImageResource(R.drawable.jk_guide_category_title_status_unpack);
			}
			holder.tv1.setText(KEY[groupPosition]);

			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Deletes on the calling thread, then rereads all groups, which also recomputes the Clear
	 * button.
	 */
	private void deleteAllHistory() {
		mHistoryDao.deleteAllItems();
		loadData();
	}

	/**
	 * OK deletes everything and closes the dialog; Cancel only closes it, so nothing is deleted
	 * unless OK is tapped.
	 */
	private void showDeleteAllDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		final View view = (LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_delete_all, null));

		TextView tvTitle = (TextView) view
				.findViewById(R.id.dialog_title_delete_all);
		tvTitle.setText(R.string.history_title_delete_all);

		TextView tvTip = (TextView) view.findViewById(R.id.dialog_tip_delete_all);
		tvTip.setText(R.string.history_tip_delete_all);

		TextView tvOK = (TextView) view
				.findViewById(R.id.dialog_btn_delete_confirm);
		tvOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				deleteAllHistory();
				dialog.cancel();
			}
		});

		TextView tvCancel = (TextView) view
				.findViewById(R.id.dialog_btn_delete_cancel);
		tvCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * The database delete by URL runs first. Only if it reports a removed row does the in-memory
	 * copy drop the first entry with the same URL, searching today, then yesterday, then later;
	 * the caller then notifies the adapter.
	 */
	private void deleteHistoryItem(HistoryItem item) {
		if (mHistoryDao.deleteSingleHistoryItem(item.getUrl()) > 0) {
			for (int i = 0; i < mMapHistory.size(); i++) {
				ArrayList<HistoryItem> list = mMapHistory.get(KEY[i]);
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getUrl().equals(item.getUrl())) {
						list.remove(j);
						return;
					}
				}
			}
		}
	}

	AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Group header rows have a Holder but no stored item, so the null check keeps a
			// long-press on a header from opening the menu. Returning true consumes the press.
			Holder holder = (Holder) view.getTag();
			final HistoryItem item = (HistoryItem) holder.tv1
					.getTag(R.string.history_tag_key_1);
			if (item != null) {
				showPopWindow(item, position);
			}
			return true;
		}
	};

	/**
	 * Show long click popup window
	 * 
	 * @param item
	 *            : history item the menu acts on
	 * 
	 * @param position
	 *            : list position of the long-clicked row, used as anchor
	 */
	private void showPopWindow(final HistoryItem item, int position) {
		// Menu indices follow this array: 0 deletes, 1 opens in the background.
		final int[] IDs = new int[] { R.string.delete, R.string.open_bg};

		final QuickMenuView quickMenuView = new QuickMenuView(getActivity(), IDs,
				new QuickMenuView.OnQuickMenuItemClickListener() {

					@Override
					public void onQuickMenuItemClick(int position) {
						switch (position) {
						case 0:
							deleteHistoryItem(item);
							mAdapterHistory.notifyDataSetChanged();
							break;
						case 1:
							// Opening in the background is done by broadcast, with the URL in the
							// open_url extra.
							Intent intent = new Intent("com.norteren.goddess.OPEN_URL_BACKGROUND");
							intent.putExtra("open_url", item.getUrl());
							getActivity().sendBroadcast(intent);
							break;
						default:
							break;
						}
					}
				});
		// position is the flat list position, so subtracting the first visible position gives the
		// on-screen row to anchor the menu to.
		quickMenuView.show(mListView.getChildAt(position - mListView.getFirstVisiblePosition()));
	}

	ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Logs an analytics event, then opens the URL through the hosting BaseActivity.
			MobclickAgent.onEvent(getActivity(), "history_listclick");
			final String url = mMapHistory.get(KEY[groupPosition]).get(childPosition).getUrl();
			((BaseActivity)getActivity()).onOpenUrl(url, false, true);
			return true;
		}
	};


	/**
	 * Public entry point that reloads all three groups from the database.
	 */
	public void refresh() {
		loadData();
	}

	/**
	 * Cancels an unfinished load so that its onPostExecute does not touch views after the fragment
	 * is destroyed.
	 */
	public void onDestroy() {
		if (mTaskLoadData != null
				&& mTaskLoadData.getStatus() != AsyncTask.Status.FINISHED) {
			mTaskLoadData.cancel(true);
		}
		super.onDestroy();
	}

}
