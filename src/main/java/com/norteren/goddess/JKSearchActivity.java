/*
 * Runs the search screen, where the user types a query or web address, sees live suggestions and
 * opens the result in the browser. Each text change flows through the TextWatcher: onTextChanged
 * rebuilds local suggestions from bookmarks, history, guide sites and past searches, and
 * afterTextChanged picks URL or search mode and starts a SearchSuggestionTask for remote
 * suggestions or hot words. The category views, the engine popup and the action bar all update
 * mCurSelCategoryIndex and mEngineIndex, which together pick a SearchEngine from the shared
 * AllSearchEngines table. startBrowserActivity is the single exit: in search mode it turns the
 * text into an engine URL and records it as search history, then opens it and finishes.
 */
package com.norteren.goddess;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.goddess.core.SearchSuggestionTask;
import com.norteren.goddess.database.BookmarkDao;
import com.norteren.goddess.database.HistoryDao;
import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.download.DownloadMgr;
import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.model.DetailedURL;
import com.norteren.goddess.model.SearchEngine;
import com.norteren.goddess.model.SearchHistoryItem;
import com.norteren.goddess.utils.BrowserConstants;
import com.norteren.goddess.utils.UrlUtils;
import com.norteren.goddess.widget.ActionBarLayout;
import com.norteren.goddess.widget.SearchCategoryLayout;
import com.norteren.goddess.widget.SearchSuggestionItemLayout;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.DefaultPreferences;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JKSearchActivity extends BaseActivity implements  ActionBarLayout.ActionBarListener{

	public static final boolean DEBUG_MODE = false;
	private static int 			mDefaultEngine = 0;
	/**
	 * One minute in milliseconds (1*60*1000 = 60000), used both as the age after which cached hot
	 * words are refetched and as the delay of the hot-word timer.
	 */
	private static final long GETHOTWORDDELAY=1*60*1000;
	/**
	 * Levels for mStateDrawable that pick the go-button image per mode; URLLEVEL (15) also caps
	 * how many items the search-history loops add to the suggestion list.
	 */
	private static final int SEARCHLEVEL=5,URLLEVEL=15;
	/**
	 * Limits matched bookmark/history/guide entries: the loops break once the pre-increment count
	 * exceeds 3, so at most four such matches are listed.
	 */
	private static final int MAX_SUGGESTION_COUNT = 3;
	public static int   MAX_SUGGESTION_GUIDE=5;
	public static int   MAX_SUGGESTION_HISTORY=5;
	public static int   MAX_SUGGESTION_BOOKMARK=5;
	private ImageView mJk_menu_voice; 
	public static final int MSG_CATEGORY_SEL = 10;
	private LinearLayout     mSearchEngineLayout; //搜索引擎选择按钮
	private ImageView mSearch_logo;
	private ImageView mSearch_go;
	private ImageView mExpand;					//前往浏览的按钮
	private static long mLastHotwordUpdateTime;
	/**
	 * Cached once per process from JKDatabase: the outer list is indexed by category (0 to 3) and
	 * each inner list by engine index.
	 */
	private static ArrayList<List<SearchEngine>> AllSearchEngines = null;
	/**
	 * Static, so the parsed hot words persist across activity instances and are only parsed from
	 * preferences when this list is empty.
	 */
	private static List<SearchSuggestionItemLayout> mHotwordLayouts=new ArrayList<SearchSuggestionItemLayout>();
	private SearchSuggestionTask searchSuggestionTask;
	/**
	 * Static and created only once per process, so at most one delayed hot-word refresh is ever
	 * scheduled.
	 */
	private static Timer mGetHotwordTimer;
	private ActionBarLayout mActionBar;
	
	/**
	 * Go-button image whose level is switched between SEARCHLEVEL and URLLEVEL by setAsSearchMode
	 * and setAsUrlMode.
	 */
	private LevelListDrawable mStateDrawable;
	private InputMethodManager mInputMethodManager;
	private EditText mTextView;
	private View mSearchTopbar;
	/**
	 * Address beginnings offered as completions when the typed text is the start of one of them.
	 */
	private final String[]PREFIX={"www.","wap.","http://","3g."};
	/**
	 * Domain endings appended to the typed text as address completions.
	 */
	private final String[]SUFFIX={"com","net","cn"};

	private List<DetailedURL> mBookmarkURLs;
	private List<DetailedURL> mHistoryURLs;
	private List<DetailedURL> mGuidesiteURLs;
	private List<DetailedURL> mSearchHistoryURLs;
	
	private List<SearchCategoryLayout> view_categories;

	/**
	 * INPUT_NOT_CHINESE has the same value (1) as INPUT_URL, so the screen starts in URL mode
	 * until setAsSearchMode or setAsUrlMode runs; INPUT_KEYWORDS and INPUT_CHINESE likewise share
	 * 2.
	 */
	private int mInputMode = INPUT_NOT_CHINESE;
	private static final int INPUT_NOTHING = 0;
	private static final int INPUT_KEYWORDS = 2;


	private ListView mListView;
	private static final int REQUEST_CODE_SPEECH_RECOGNIZE = 1;
	private static final int INPUT_URL = 1;
	private static final int INPUT_CHINESE = 2;

	private static final int INPUT_NOT_CHINESE = 1;

	private Drawable mUrlIcon;
	private Handler				mHandler = null;
	
	/**
	 * Indexes both view_categories and the outer list of AllSearchEngines, so it must stay between
	 * 0 and 3.
	 */
	private int                 mCurSelCategoryIndex = 0;				// 当前选择的分类的id
	/**
	 * True while the latest user action was a category or engine choice rather than typing; when
	 * set, submitting forces search mode even if the text looks like a URL.
	 */
	private boolean				mIsLastUserOperationChooseEngine = true; //上一次用户操作是否为切换搜索引擎
	private PopupWindow mPopupWindow;
	public static final String START_VOICE = "startvoice";

	public void setLastHotwordUpdateTime(long lastHotwordUpdateTime) {
		// Writes the static field, so the new time is seen by every instance of this activity.
		this.mLastHotwordUpdateTime = lastHotwordUpdateTime;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.jk_search_layout);
		
		initialIDs();
		MobclickAgent.onEvent(this, "search_pv");
		
		mActionBar.setActionBarListener(this);
		
		initial();
		reloadEngines();
		Intent intent = getIntent();
		
		//获取从其余页面跳入该搜索页面的intent,并将其中的关键词放入输入框中
		String query = intent.getStringExtra(SearchManager.QUERY);
		// A query that is already a web page address is not shown, so the box starts empty;
		// setting the text also fires mUrlTextWatcher, which picks the mode and builds the
		// suggestions.
		mTextView.setText(UrlUtils.isWebPageURL(query) ? "" : query);
		
		//选中输入框内全部字串
	     mTextView.setSelection(0, mTextView.getText().length()); 
	     //设置输入框类型
	     mTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
	     //设置输入法动作为前往
	     mTextView.setImeOptions(EditorInfo.IME_ACTION_GO);
	     //对输入框需要监听的事件进行事件监听
	     mTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	         @Override
	         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	             // Submits on the keyboard's go, done or send action and also on a hardware Enter
	             // key, so every way of confirming opens the browser.
	             if (actionId == EditorInfo.IME_ACTION_GO 
	             		||actionId == EditorInfo.IME_ACTION_DONE 
	             		||actionId == EditorInfo.IME_ACTION_SEND
	                     || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	            	 startBrowserActivity();
	                 return true;
	             }
	             return false;
	         }
	     });
		 
		//初始化输入管理器
		mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		//显示系统输入窗
		showImm();
		//是否需要直接开始语音识别
		if (intent.getBooleanExtra(START_VOICE, false)) {
			startSpeechRecognizeActivity();
		}
		//载入近一段时间引爆的“热词”
		if(mHotwordLayouts.size()==0){
			DefaultPreferences defaultPreferences=JKControllers.getSettingController().getDefaultPreference();
			
			mLastHotwordUpdateTime=defaultPreferences.getHotwordUpdateTime();
			String jsonString=defaultPreferences.getHotwordContent();
				if (jsonString != null) {
					try {
						JSONObject root = new JSONObject(jsonString);
						
						// Expects the JSON shape success.recordList[].name; a missing key or a
						// malformed string throws and is only logged, leaving the list as filled
						// so far.
						JSONArray recordList = root.getJSONObject("success").getJSONArray("recordList");
						if (recordList.length() > 0) {
							for (int i = 0; i < recordList.length(); i++) {
								JSONObject record = (JSONObject) recordList.get(i);
								String name = record.getString("name");
								DetailedURL detailedURL= new DetailedURL();
								detailedURL.setTitle(name);
								// Type 4 marks a hot word: it has a title but no URL, so tapping
								// it only puts the title into the input box.
								detailedURL.setType(4);
								// Built with the application context rather than this activity,
								// since the layouts are held in a static list.
								SearchSuggestionItemLayout searchSuggestionItemLayout=new SearchSuggestionItemLayout(getApplicationContext(), null);
								searchSuggestionItemLayout.setDetailedURL(detailedURL);
								mHotwordLayouts.add(searchSuggestionItemLayout); 
							}
						}
					} catch (JSONException e) {
						JKLog.LOGE(e.getMessage());
					} catch (Exception e) {
						JKLog.LOGE(e.getMessage());
					}
					
				}	
		}
		
	}

	/**
	 * Binds the views and click listeners; it must run before initial(), which reads
	 * view_categories, mListView and mTextView.
	 */
	private void initialIDs(){
		mActionBar=(ActionBarLayout) findViewById(R.id.actionbar);
		mSearchTopbar=findViewById(R.id.search_topbar);
		
		mSearchEngineLayout=(LinearLayout)mSearchTopbar.findViewById(R.id.jk_searchengine_layout);
		mSearchEngineLayout.setOnClickListener(mOnClickListener);

		mSearch_logo=(ImageView)mSearchTopbar.findViewById(R.id.search_icon_view);
		Animation searchlogo= AnimationUtils.loadAnimation(this, R.anim.jk_searchlogo_rotate_in);
		mSearch_logo.startAnimation(searchlogo);
		
		mExpand=(ImageView)findViewById(R.id.web_action_view);
		mSearch_go=(ImageView)mSearchTopbar.findViewById(R.id.jk_search_btn);
		mSearch_go.setOnClickListener(mOnClickListener);
		
	    mJk_menu_voice=(ImageView)mSearchTopbar.findViewById(R.id.jk_menu_voice);
	    mJk_menu_voice.setOnClickListener(mOnClickListener);
		
		mTextView = (EditText) mSearchTopbar.findViewById(R.id.jk_search_text);
		mListView = (ListView) findViewById(R.id.listView_search_suggestions);
		
		// The four category views get types 0 to 3 matching their position in this list, which is
		// the index used for mCurSelCategoryIndex; category 0 starts selected to match its initial
		// value.
		view_categories=new ArrayList<SearchCategoryLayout>(4);
		SearchCategoryLayout searchCategoryLayout=(SearchCategoryLayout) findViewById(R.id.searchCategoryLayout_search_0);
		searchCategoryLayout.setType(0);
		searchCategoryLayout.setSelected(true);
		view_categories.add(searchCategoryLayout);
		
		searchCategoryLayout=(SearchCategoryLayout) findViewById(R.id.searchCategoryLayout_search_1);
		searchCategoryLayout.setType(1);
		view_categories.add(searchCategoryLayout);
		searchCategoryLayout=(SearchCategoryLayout) findViewById(R.id.searchCategoryLayout_search_2);
		searchCategoryLayout.setType(2);
		view_categories.add(searchCategoryLayout);
		searchCategoryLayout=(SearchCategoryLayout) findViewById(R.id.searchCategoryLayout_search_3);
		searchCategoryLayout.setType(3);
		view_categories.add(searchCategoryLayout);
		
		mStateDrawable = (LevelListDrawable) getResources().getDrawable(R.drawable.jk_actionbar_searchgo);
		mSearch_go.setImageDrawable(mStateDrawable);
	}
	
	 //返回该返回对话框中的选中的文字内容
	 ArrayList<String> mSpeechMatches;

	 //语音识别的点击响应函数
	 DialogInterface.OnClickListener mOnClickListener_SpeechMatch= new DialogInterface.OnClickListener(){
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
			 mTextView.setText(mSpeechMatches.get(which));
			 mTextView.setSelection(mTextView.getText().length());
		  }
	  };
	 
	/**
	 * Sets up category handling, the engine table, list listeners, the text watcher and the first
	 * suggestion list; reloadEngines must follow, since setAsSearchMode reads
	 * drawable_searchEngines.
	 */
	void initial() {
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// arg1 is the newly chosen category, used directly as an index into
					// view_categories and AllSearchEngines.
					case MSG_CATEGORY_SEL:{
						mIsLastUserOperationChooseEngine = true;
						// At this point drawable_searchEngines and mEngineIndex still belong to
						// the previous category, since reloadEngines runs only below.
						setAsSearchMode();
						int newSel = msg.arg1;
						
						// Choosing the already selected category does nothing beyond the mode
						// change above.
						if (mCurSelCategoryIndex != newSel) {
							view_categories.get(mCurSelCategoryIndex).setSelected(false);
							view_categories.get(newSel).setSelected(true);
							
							mCurSelCategoryIndex = newSel;
							reloadEngines();
						
							if ( mIsLastUserOperationChooseEngine )
								setAsSearchMode();
							
							showDefaultEngine();
						}
						
					} break;
					
					default:   break;
				}
				super.handleMessage(msg);
			}
		};
		
		// Every category view gets the same handler so a tap there can be delivered as
		// MSG_CATEGORY_SEL.
		for (SearchCategoryLayout scl : view_categories)
			scl.setOnClickHandler(mHandler);
		
		// Loaded only on first use and then shared through the static field.
		if (AllSearchEngines == null)
			AllSearchEngines = JKDatabase.getInstance().getAllEngines();

		
		mListView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list hides the keyboard; returning false lets the list still
				// scroll and handle item clicks.
				hideImm();
				return false;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DetailedURL dUrl = ((SearchSuggestionItemLayout)view).getDetailedUrl();
				// Type 3 is a past search (or the raw Chinese query offered in
				// doSuggestionInputChinese), so it is searched at once instead of only being
				// copied into the box.
				if ( dUrl.getType() == 3 ) {
					mTextView.setText(dUrl.getTitle());
					setAsSearchMode();
					startBrowserActivity();
				}
				else {
					// Items with a URL (bookmarks, history, guide sites, address completions)
					// switch to URL mode; items without one, such as hot words, put just their
					// title into the box.
					if ( dUrl.getUrl() != null && !dUrl.getUrl().equals("") ) {
						mTextView.setText(dUrl.getUrl());
						setAsUrlMode();
					} else {
						mTextView.setText(dUrl.getTitle());
					}
				}
								
				MobclickAgent.onEvent(JKSearchActivity.this, "search_listclick");
				mTextView.setSelection(mTextView.getText().length());
			}

		});
				
		mTextView.setEnabled(true);
		mTextView.addTextChangedListener(mUrlTextWatcher);
		mTextView.setOnFocusChangeListener(mFocusChangeListener);
		
		mListView.post(new Runnable() {
			@Override
			public void run() {
			}
		});

		// Wrapped with Collections.synchronizedList so each single call on it is locked while the
		// list is shared with the suggestion tasks.
		suggestionItemLayouts=Collections.synchronizedList(new ArrayList<SearchSuggestionItemLayout>());
		// Candidates must be loaded before doSuggestions, which reads the four candidate lists.
		loadAllCandidates();
		doSuggestions();
		
		adapter_searchSuggestion=new SearchSuggestionAdapter();
		mListView.setAdapter(adapter_searchSuggestion);
		showDefaultEngine();

	}
	
	/**
	 * Reads the stored default engine for the current category, finds its icon by resource name
	 * and shows it as the action bar home icon.
	 */
	void showDefaultEngine() {
			mEngineIndex=JKControllers.getSettingController().getDefaultPreference().getDefaultSearchEngineType(mCurSelCategoryIndex);
			int imgID = getResources().getIdentifier(AllSearchEngines.get(mCurSelCategoryIndex).get(mEngineIndex).getIcon(), "drawable", getPackageName()); 
			Drawable drawable = getResources().getDrawable(imgID);
			mActionBar.setActionBarHome(drawable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_SPEECH_RECOGNIZE:
				if (resultCode == RESULT_OK) {
					mSpeechMatches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// Only a successful result is shown; a cancelled recognition leaves the input
					// box unchanged.
					getSpeakResultAlertDialog(this, mSpeechMatches.toArray(new String[mSpeechMatches.size()]));
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	DialogInterface.OnClickListener mOnClickListener_DownVoice= new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Offered from the dialog shown when no speech recognizer can be started, and
			// downloads a voice search package.
			DownloadMgr.getInstance().createDownload(System.getProperty("goddess.portal", "https://update.example") + "/br/update/GoogleVoiceSearch.apk",null,null, false, true, true);
		}
	};
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                        case R.id.jk_search_btn:
                        	// In URL mode only a go event is logged; in search mode the event
                        	// label is picked from the category and engine index.
                        	if (mInputMode == INPUT_URL ) {
                        		MobclickAgent.onEvent(JKSearchActivity.this, "search_goclick"); 
                        	} else {
                        		switch (mCurSelCategoryIndex) {
								case 0: {
									if (mEngineIndex == 0)
										MobclickAgent.onEvent(JKSearchActivity.this, "search_searchclick", "jike");
									else if (mEngineIndex == 1)
										MobclickAgent.onEvent(JKSearchActivity.this, "search_searchclick", "baidu");
									else if (mEngineIndex == 2)
										MobclickAgent.onEvent(JKSearchActivity.this, "search_searchclick", "google");
								} break; // 网页
								case 1: {
									if (mEngineIndex == 0)
										MobclickAgent.onEvent(JKSearchActivity.this, "search_searchclick", "jike news");
									else if (mEngineIndex == 1)
										MobclickAgent.onEvent(JKSearchActivity.this, "search_searchclick", "baidu news");
								} break; // 新闻
								case 2: {
									if (mEngineIndex == 0)
										MobclickAgent.onEvent(JKSearchActivity.this, "search_searchclick", "taobao");
									else if (mEngineIndex == 1)
										MobclickAgent.onEvent(JKSearchActivity.this, "search_searchclick", "jingdong");
								} break; // 购物
								case 3: {
									if (mEngineIndex == 0)
										MobclickAgent.onEvent(JKSearchActivity.this, "search_searchclick", "jike image");
									else if (mEngineIndex == 1)
										MobclickAgent.onEvent(JKSearchActivity.this, "search_searchclick", "baidu image");
								} break; // 图片
								default:
									break;
								}
                        	}
                             
                             // After an engine or category choice the text is searched even if it
                             // looks like a URL.
                             if ( mIsLastUserOperationChooseEngine )
                            	 setAsSearchMode();
                             
                             startBrowserActivity();
                             break;
                        
                        case R.id.jk_searchengine_layout:
                        	// Opens the engine list as a drop-down under the engine selector;
                        	// showType 3 makes MoreActionAdapter enable only items in
                        	// STATE_ENABLE.
                        	showWindowList(3, mSearchEngineLayout);
                        	break;
                        		
                        case R.id.jk_menu_voice:
                        	MobclickAgent.onEvent(JKSearchActivity.this, "search_voiceclick");
                        	startSpeechRecognizeActivity();
                        	break;
                        
                        default:   break;
                }
        }
	};
	
	 /**
	  * Android calls beforeTextChanged, onTextChanged and afterTextChanged in that order for each
	  * edit, so local suggestions are rebuilt before the remote task is started.
	  */
	 private TextWatcher mUrlTextWatcher = new TextWatcher() {
		 
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	//对输入框的输入状态改变进行调整
		    	doSuggestions();
		    	// Typing clears the engine-choice flag, so a URL-looking text is then opened as an
		    	// address.
		    	mIsLastUserOperationChooseEngine = false;
		    }
	    	
		    @Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    	// Sets the mode from the text as it was before the edit; afterTextChanged sets it
		    	// again from the new text.
		    	String text = s.toString().toLowerCase();
		    	//判断输入内容是否为URL地址
		    	if (UrlUtils.isUrl(text) == true)					      //当前输入状态是url模式
		    		setAsUrlMode();
				else
					setAsSearchMode();
				
			}
		    
		    @Override
	        public void afterTextChanged(final Editable s) {
	        	final String text = s.toString().toLowerCase();
	        	
	    		// Cancels a still running task so an older request does not act on the list after
	    		// the text has changed.
	    		if ( searchSuggestionTask != null && !searchSuggestionTask.isCancelled() )
	    			searchSuggestionTask.cancel(true);
	        		    		
	    		boolean isUrl = UrlUtils.isUrl(text);	        		    		
	    		if (isUrl) {
	    			setAsUrlMode();
	    		} else {
	    			if ( text == null || text.length() == 0 ) {// this is input nothing state
	    				long currentTime=System.currentTimeMillis();
	    				// With the box empty, hot words are fetched again only when none are
	    				// cached or the cache is older than 60000 ms; otherwise the cached ones
	    				// are shown at once.
	    				if( mHotwordLayouts.size()==0 || (currentTime-mLastHotwordUpdateTime)>GETHOTWORDDELAY){	
	    					searchSuggestionTask=new SearchSuggestionTask(JKSearchActivity.this, suggestionItemLayouts,adapter_searchSuggestion,mTextView);
	    					searchSuggestionTask.execute(text);
	    					
		    				// Timer.schedule with a single delay runs the refresh once, after a
		    				// minute, and the task gets a fresh list so the visible suggestions
		    				// are not touched.
		    				if ( mGetHotwordTimer == null)	{
		    					mGetHotwordTimer=new Timer();
		    					mGetHotwordTimer.schedule(new TimerTask(){
		    						public void run(){
		    							searchSuggestionTask=new SearchSuggestionTask(JKSearchActivity.this, new ArrayList<SearchSuggestionItemLayout>(),adapter_searchSuggestion,mTextView);
		    	    					searchSuggestionTask.execute(text);
		    						}
		    					}, GETHOTWORDDELAY);
		    				}
		    			} else {
	    					doSuggestionInputNothing();
	    				}
	    			} else {
    					// Non-empty text that is not a URL asks the task for suggestions, using
    					// the list and adapter that doSuggestions just rebuilt in onTextChanged.
    					searchSuggestionTask=new SearchSuggestionTask(JKSearchActivity.this, suggestionItemLayouts,adapter_searchSuggestion,mTextView);
    					searchSuggestionTask.execute(text);
	    			}

    				setAsSearchMode();
	    		}
			}
	 };
	 
	 private View.OnFocusChangeListener mFocusChangeListener=new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus selects the whole text so the next keystroke replaces it.
			if  (hasFocus)
				mTextView.selectAll();
		}
	 };
		
     /**
      * Builds the candidate lists once per creation: guide sites, bookmarks (type 1), distinct
      * history (type 2, URL from column 0 and title from column 1) and past searches (type 3,
      * title only). The same DetailedURL objects are then reused on every keystroke.
      */
     private void loadAllCandidates() {
        
        mBookmarkURLs=new ArrayList<DetailedURL>();
        mHistoryURLs=new ArrayList<DetailedURL>();
        mSearchHistoryURLs=new ArrayList<DetailedURL>();
        mGuidesiteURLs=new ArrayList<DetailedURL>();
        
        mGuidesiteURLs.addAll(JKDatabase.getInstance().getAllGuideSites());
        
		// Each cursor is closed right after it is read, so the two queries do not hold cursors
		// open at the same time.
		Cursor cursor = new BookmarkDao().getBookmarkCursor();
		if (cursor.moveToFirst()) {					
		      do {
		    	  DetailedURL durl=new DetailedURL();
		    	  durl.setTitle(cursor.getString(cursor.getColumnIndex("name")));
		    	  durl.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		    	  durl.setType(1);
		    	  mBookmarkURLs.add(durl);
		      } while (cursor.moveToNext());
		}
		cursor.close();
		cursor = new HistoryDao().getDistinctHistoryCursor();
		 if (cursor.moveToFirst()) {
			    do {
			    	DetailedURL durl=new DetailedURL();
			    	durl.setTitle(cursor.getString(1));
			    	durl.setUrl(cursor.getString(0));
			    	durl.setType(2);
			    	mHistoryURLs.add(durl);
			    } while (cursor.moveToNext());
		 }
		 cursor.close();

		List<SearchHistoryItem> userSearchHistory=JKDatabase.getInstance().getAllSearchHistoryItem();
		for(SearchHistoryItem item:userSearchHistory){
			DetailedURL dUrl=new DetailedURL();
			dUrl.setTitle(item.getText());
			dUrl.setType(3);
			mSearchHistoryURLs.add(dUrl);
		}
    } 
     
	List<SearchSuggestionItemLayout> suggestionItemLayouts;
	public List<SearchSuggestionItemLayout> getHotwordLayouts(){
		return mHotwordLayouts;
	}
	
	/**
	 * Returns the prepared SearchSuggestionItemLayout views directly and ignores convertView,
	 * since each row is already a complete view.
	 */
	public class SearchSuggestionAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return suggestionItemLayouts.size();
		}
		@Override
		public Object getItem(int position) {
			return suggestionItemLayouts.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return suggestionItemLayouts.get(position);
		}
	};	
	private SearchSuggestionAdapter adapter_searchSuggestion;
	
	/**
	 * Rebuilds the local suggestion list from the current text and installs a new adapter each
	 * time, so adapter_searchSuggestion always points to the adapter of the latest rebuild.
	 */
	private void doSuggestions() {
		int inputJudge;
		String text = mTextView.getText().toString().toLowerCase();
		// Clearing first means an empty box leaves the list empty here; hot words are added
		// afterwards by afterTextChanged.
		suggestionItemLayouts.clear();
		
		if (text.length() == 0)
			inputJudge = INPUT_NOTHING;
		else {
			// Only the first character decides the language path: "ab中" takes the non-Chinese path
			// and "中ab" the Chinese one.
			String firstChar=text.substring(0, 1);  
			//如果输出的是中文
			Pattern pattern=Pattern.compile ("[\u4e00-\u9fa5]");
			Matcher matcher=pattern.matcher(firstChar);
			if(matcher.matches()){
				inputJudge = INPUT_CHINESE;
			}else{
				inputJudge = INPUT_NOT_CHINESE;
			}
		}
		
		if(inputJudge!=INPUT_NOTHING){
			List<DetailedURL> searchURLs=new ArrayList<DetailedURL>();					//保存待搜索的抽象
			searchURLs.addAll(mBookmarkURLs);
			searchURLs.addAll(mHistoryURLs);
			searchURLs.addAll(mGuidesiteURLs);
			// Past searches are not merged in here: they have no URL and are matched by title in
			// each branch.
			repetitionElimination(searchURLs);
			if(inputJudge==INPUT_NOT_CHINESE){															//添加输入建议
				doSuggestionInputNotChinese(text, searchURLs);
			}else if(inputJudge==INPUT_CHINESE){
				doSuggestionInputChinese(text,searchURLs);
			}
		}
		adapter_searchSuggestion = new SearchSuggestionAdapter();
		mListView.setAdapter(adapter_searchSuggestion);
	}
	
	//输入框调整为无内容状态
	private void doSuggestionInputNothing(){
		// Shows the cached hot words and refreshes the current adapter, which doSuggestions set up
		// for the empty text just before.
		suggestionItemLayouts.clear();
		suggestionItemLayouts.addAll(mHotwordLayouts);
		adapter_searchSuggestion.notifyDataSetChanged();
	}
	//输入框调整为非中文
	private void doSuggestionInputNotChinese(String text,List<DetailedURL> searchURLs){
		int cnt = 0;
        boolean need;
        boolean flag=false;																		//标志用户输入的是否为前缀
		for (String pre:PREFIX){
				if (text.equals(pre)) {
					flag=true;
					break;
				}
		}
		if(!flag){
			for (String pre:PREFIX){															//添加www等前缀头
				if(pre.startsWith(text)){
					SearchSuggestionItemLayout ss=new SearchSuggestionItemLayout(this, null);
					DetailedURL dUrl=new DetailedURL();
					dUrl.setType(5);
					dUrl.setUrl(pre);
					ss.setDetailedURL(dUrl);
					suggestionItemLayouts.add(ss);
				}
			}	
		}
		for (Iterator<DetailedURL> urlIterator = searchURLs.iterator(); urlIterator.hasNext(); ) {
			DetailedURL dUrl=urlIterator.next();
			// The same objects were highlighted on earlier keystrokes, and setUrl/setTitle below
			// replace their text with spanned copies, so the old formatting is cleared first.
			dUrl.clearFormat();
			need = false;
			int ind = dUrl.getUrl().toString().indexOf(text);
			if (ind != -1) {
				SpannableStringBuilder builder = new SpannableStringBuilder(dUrl.getUrl());			//加入英文url
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), ind,
						text.length() + ind, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				dUrl.setUrl(builder);
				need = true;
				// The count only rises on URL matches and the break comes before this entry is
				// added, so the fifth URL match ends the loop.
				if ( cnt++ > MAX_SUGGESTION_COUNT ) {
					break;
				}
			}

			// An entry whose URL does not match can still be listed through its title; such
			// entries do not count toward the limit.
			ind = dUrl.getTitle().toString().indexOf(text);
			if (ind != -1) {
				SpannableStringBuilder builder = new SpannableStringBuilder(dUrl.getTitle());
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), ind,
						text.length() + ind, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				dUrl.setTitle(builder);
				need = true;
			}
			if (need) {
				SearchSuggestionItemLayout lay=new SearchSuggestionItemLayout(this, null);
				lay.setDetailedURL(dUrl);
				suggestionItemLayouts.add(lay);
			}
		}
		// Suffix completions are offered only while the text has neither ".cn" nor ".net": "abc"
		// gives abc.com, abc.net and abc.cn, and "abc." gives the same without a doubled dot.
		if (!text.contains(".cn") && !text.contains(".net")) {  //              添加cn和net
			if ((!text.endsWith(".com"))&&(!text.endsWith(".com."))){
				for (String sufString:SUFFIX){
					SearchSuggestionItemLayout ss=new SearchSuggestionItemLayout(this, null);
					DetailedURL dUrl=new DetailedURL();
					dUrl.setType(5);
					if(text.endsWith(".")){
						dUrl.setUrl(text+sufString);
					}else{
						dUrl.setUrl(text + "." + sufString);
					}
					ss.setDetailedURL(dUrl);
					suggestionItemLayouts.add(ss);
				}
			}else{
				SearchSuggestionItemLayout ss=new SearchSuggestionItemLayout(this,null);
				DetailedURL dUrl=new DetailedURL();
				dUrl.setType(5);
				if(text.endsWith(".")){
					dUrl.setUrl(text+"cn");
				}else{
					dUrl.setUrl(text + ".cn");
				}
				ss.setDetailedURL(dUrl);
				suggestionItemLayouts.add(ss);
			}
		}
		for (Iterator<DetailedURL> urlIterator = mSearchHistoryURLs.iterator(); urlIterator.hasNext(); ) {			//普通搜索建议
			DetailedURL dUrl=urlIterator.next();
			// Past searches are added only while the whole list holds fewer than 15 items.
			if(suggestionItemLayouts.size()>=URLLEVEL){
				break;
			}
			dUrl.clearFormat();
			need = false;
			
			int ind = dUrl.getTitle().toString().indexOf(text);
			if (ind != -1) {
				SpannableStringBuilder builder = new SpannableStringBuilder(dUrl.getTitle());
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), ind,
						text.length() + ind, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				dUrl.setTitle(builder);
				need = true;
			}
			if (need) {
				SearchSuggestionItemLayout lay=new SearchSuggestionItemLayout(this,null);
				lay.setDetailedURL(dUrl);
				suggestionItemLayouts.add(lay);
			}
		}
		
	}
	
	//输入内容为中文
	private void doSuggestionInputChinese(String text,List<DetailedURL> searchURLs){
		int cnt = 0;
        boolean need;
        
        for (Iterator<DetailedURL> urlIterator = mSearchHistoryURLs.iterator(); urlIterator.hasNext(); ) {			//普通搜索建议
			DetailedURL dUrl=urlIterator.next();
			if(suggestionItemLayouts.size()>=URLLEVEL){
				break;
			}
			dUrl.clearFormat();
			need = false;
			
			int ind = dUrl.getTitle().toString().indexOf(text);
			if (ind != -1) {
				SpannableStringBuilder builder = new SpannableStringBuilder(dUrl.getTitle());
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), ind,
						text.length() + ind, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				dUrl.setTitle(builder);
				need = true;
			}
			if (need) {
				SearchSuggestionItemLayout lay=new SearchSuggestionItemLayout(this,null);
				lay.setDetailedURL(dUrl);
				suggestionItemLayouts.add(lay);
				cnt++;
			}
		}
        // cnt counts only matched past searches at this point; the raw-text item does not raise
        // it, so the URL loop below starts from the same count.
        if(cnt==0){
        	 SearchSuggestionItemLayout ss=new SearchSuggestionItemLayout(this,null);
			 DetailedURL dUrl=new DetailedURL();
			 dUrl.setType(3);
			 dUrl.setTitle(text);
			 ss.setDetailedURL(dUrl);
        	 suggestionItemLayouts.add(ss); 
        }
		
		for (Iterator<DetailedURL> urlIterator = searchURLs.iterator(); urlIterator.hasNext(); ) {
			DetailedURL dUrl=urlIterator.next();
			dUrl.clearFormat();
			need = false;
			int ind = dUrl.getUrl().toString().indexOf(text);
			// Only the title decides a match in this path, since Chinese text is looked for in
			// page titles.
			ind = dUrl.getTitle().toString().indexOf(text);
			if (ind != -1) {
				SpannableStringBuilder builder = new SpannableStringBuilder(dUrl.getTitle());
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), ind,
						text.length() + ind, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				dUrl.setTitle(builder);
				need = true;
				// Shares the count with the past-search matches, so if four past searches matched,
				// the first title match here ends the loop before it is added.
				if (cnt++ > MAX_SUGGESTION_COUNT) {
					break;
				}
			}
			if (need) {
				SearchSuggestionItemLayout lay=new SearchSuggestionItemLayout(this,null);
				lay.setDetailedURL(dUrl);
				suggestionItemLayouts.add(lay);
			}
		}

	}
	
	//去除URL中的部分前后缀，形成一个formatuRL，通过formaturl的对比实现只取一次
	private void repetitionElimination(List<DetailedURL> searchURLs){
		for (int i = 0; i < searchURLs.size(); i++) {
			for (int j = searchURLs.size() - 1; j > i; j--) {
				String s1 = searchURLs.get(j).getUrl().toString().replace("http:", "").replace("/", "");
				String s2 =searchURLs.get(i).getUrl().toString().replace("http:", "").replace("/", "");
				if (s1.equals(s2))
					searchURLs.remove(j);
			}
		}
	}
	
	//设置为输入网址模式
	private void setAsUrlMode() {
		// Only acts on a mode change, so repeated calls while typing a URL leave the drawable
		// alone.
		if (mInputMode != INPUT_URL) {
			mStateDrawable.setLevel(URLLEVEL);
			mInputMode = INPUT_URL;
		}
	}
	
	//设置为搜索模式
	private void setAsSearchMode() {
		String currentUrl = mTextView.getText().toString();
		// Keeps URL mode while the text still parses as a URL; the home icon comes from
		// drawable_searchEngines, so reloadEngines must have filled it for mEngineIndex.
		if ((currentUrl== null ||(!UrlUtils.isUrl(currentUrl))) && mInputMode != INPUT_KEYWORDS) {
			mStateDrawable.setLevel(SEARCHLEVEL);
			mActionBar.setHomeIcon(drawable_searchEngines.get(mEngineIndex));
			mInputMode = INPUT_KEYWORDS;
		}
	}
		
	private ArrayList<Drawable> drawable_searchEngines = new ArrayList<Drawable>();
	
	/**
	 * Rebuilds the engine icons and action bar menu items for the current category, then restores
	 * the stored default engine for it and shows that engine's logo.
	 */
	void reloadEngines() {
		List<JKMenuItem> items=new ArrayList<JKMenuItem>();
		drawable_searchEngines.clear();
		List<SearchEngine> curCategory = AllSearchEngines.get(mCurSelCategoryIndex);
		for (SearchEngine se : curCategory) {			
					int imgID = getResources().getIdentifier(se.getIcon(), "drawable", getPackageName()); 
					Drawable drawable = getResources().getDrawable(imgID);
					drawable_searchEngines.add(drawable);
					JKMenuItem item=new JKMenuItem(BrowserConstants.ACTIONBAR_SEARCH_ENGINE, drawable,se.getName());
					items.add(item);
		}
		mActionBar.setHomeList(items);
		
		mEngineIndex = JKControllers.getSettingController().getDefaultPreference().getDefaultSearchEngineType(mCurSelCategoryIndex);
		int imgID = getResources().getIdentifier(AllSearchEngines.get(mCurSelCategoryIndex).get(mEngineIndex).getIcon(), "drawable", getPackageName()); 
		mSearch_logo.setImageResource(imgID);
	}

	/**
	 * Does nothing once the activity is finishing, so a second submit cannot open the page twice.
	 */
	private void startBrowserActivity() {
		if (!isFinishing()) {		
			String text = mTextView.getText().toString(); //获取当前文本输入框中的内容
			if (text == null || text.length() == 0) {
				Toast.makeText(this, R.string.input_empty_message, Toast.LENGTH_SHORT).show();
			}
			else {	
				// In search mode the text is saved to search history and turned into the search
				// URL of the chosen engine; otherwise it is opened as typed.
				if (mInputMode == INPUT_KEYWORDS) {
					//如果当前为搜索模式
					SearchEngine curEngine = AllSearchEngines.get(mCurSelCategoryIndex).get(mEngineIndex);
					JKDatabase.getInstance().insertSearchHistory(text);
					text = curEngine.getSearchURL(text);
				}
				super.onOpenUrl(text, false, false);
				// The screen closes after handing off the URL, so this activity is only a step on
				// the way to the browser.
				finish();
			}
		}
	}
	private void startSpeechRecognizeActivity() { 
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM); 
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.search_voiceTitle)); 
		// startActivityForResult throws when no activity handles speech recognition; the dialog
		// then offers the download handled by mOnClickListener_DownVoice.
		try {
			startActivityForResult(intent, REQUEST_CODE_SPEECH_RECOGNIZE); 
		} catch (Exception e) {
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.search_MSG_speechNotSupport))
			.setPositiveButton( getString(R.string.confirm),
				mOnClickListener_DownVoice)
			.setNegativeButton(R.string.cancel, null)
			.show();
			
			if ( DEBUG_MODE ) 
				e.printStackTrace();
		}
						
		
	}

    private int 		mEngineIndex	= 0;
    int		mIID = 0;
	@Override
	public void onMenuClicked(JKMenuItem item, int index) {
		switch (item.id) {
			case BrowserConstants.ACTIONBAR_INPUT_CONFIRM:{
				if (mIsLastUserOperationChooseEngine)
					setAsSearchMode();
				
				startBrowserActivity();
				
			} break;
			
			case BrowserConstants.ACTIONBAR_INPUT_VOICE: {
				startSpeechRecognizeActivity();
			} break;

			case BrowserConstants.ACTIONBAR_SEARCH_ENGINE: {
				if (item.id == BrowserConstants.ACTIONBAR_SEARCH_ENGINE) {
					mEngineIndex=index;
					mIsLastUserOperationChooseEngine = true;
					JKControllers.getSettingController().getDefaultPreference().setDefaultSearchEngineType(mCurSelCategoryIndex, index);
	                setAsSearchMode();
				}
			} break;
			
			default:break;
		}
	}
	@Override
	public void onMoreTitleClicked(int index) {
	}

	private void showImm() {
		mTextView.requestFocus();
		mInputMethodManager.showSoftInput(mTextView, InputMethodManager.SHOW_IMPLICIT);
	}
	
	private void hideImm() {
		// getCurrentFocus() is used for the window token, so this relies on some view having focus
		// when the list is touched.
		mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void restartImm() {
		if (mInputMethodManager != null) {
			mInputMethodManager.restartInput(mTextView);
		}
	}
		/**
		 * Builds a fresh ListView and PopupWindow on each call; mPopupWindow is overwritten so
		 * ItemClickListener dismisses the most recent one.
		 */
		public void showWindowList(int showType,View anchorView) {
		ListView listView = new ListView(getApplicationContext());
		listView.setAdapter(new MoreActionAdapter(getApplicationContext(),
				showType));
		listView.setOnItemClickListener(new ItemClickListener(showType));
		listView.setSelector(getResources().getDrawable(
				R.drawable.transparent_drawable));
		listView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.topbar_popupwindow_bg));
		listView.setDivider(getResources().getDrawable(
				R.drawable.divider_pop_listview));
		listView.setDividerHeight(1);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setCacheColorHint(Color.TRANSPARENT);

		int width = (int) getResources().getDimension(R.dimen.actionbar_list_width);
		
		mPopupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);

		// A background drawable is set so the popup can be dismissed by touches outside it and by
		// the back key.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAsDropDown(anchorView, -6, 0);
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * Lists the action bar home items, which reloadEngines filled with the current category's
	 * engines, so popup position equals engine index.
	 */
	public class MoreActionAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int type;
		public MoreActionAdapter(Context context, int type) {
			super();
			mInflater = LayoutInflater.from(context);
			this.type = type;
		}

		@Override
		public int getCount() {
			return mActionBar.getHomeItems().size();
		}

		@Override
		public Object getItem(int position) {
			return mActionBar.getHomeItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			if (type == 1)
				return true;
			JKMenuItem item = (JKMenuItem) getItem(position);

			return item.mStates == JKMenuItem.STATE_ENABLE;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JKMenuItem item = mActionBar.getHomeItems().get(position);
			TextView textView;
			
			// Reuses convertView only when it is already a TextView and restyles it fully, since a
			// reused row keeps its old text, icon and padding.
			if (convertView == null || !(convertView instanceof TextView)) {
				textView = new TextView(getApplicationContext());
			} else {
				textView = (TextView) convertView;
			}
			textView.setBackgroundResource(R.drawable.trans_drawable);
			textView.setTextColor(getResources().getColor(
					R.color.user_light_blue));
			textView.setTextSize(18);
			textView.setPadding(6, 6, 6, 6);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			
			textView.setText(item.mText);
			if (item.mDrawable != null) {
				// setCompoundDrawables draws using the drawable's bounds, so they are set to its
				// intrinsic size first or the icon would not show.
				item.mDrawable.setBounds(0, 0,
						item.mDrawable.getIntrinsicWidth(),
						item.mDrawable.getIntrinsicHeight());
					textView.setCompoundDrawables(item.mDrawable, null,
							null, null);
			}
			
			return textView;
		}

	}
	
	/**
	 * Applies an engine picked from the popup: logs the choice for category 0, switches to search
	 * mode, shows the engine logo, refocuses the input and stores the index as the category's
	 * default.
	 */
	public class ItemClickListener implements AdapterView.OnItemClickListener {

		private int mShowType;

		public ItemClickListener(int mShowType) {
			super();
			this.mShowType = mShowType;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
			
			if (mCurSelCategoryIndex == 0) {
				switch (position) {
				case 0:
					MobclickAgent.onEvent(JKSearchActivity.this, "search_defaultengine", "jike");
					break;
				case 1:
					MobclickAgent.onEvent(JKSearchActivity.this, "search_defaultengine", "baidu");
					break;
				case 2:
					MobclickAgent.onEvent(JKSearchActivity.this, "search_defaultengine", "google");
					break;

				default:
					break;
				}
			}
			
			mIsLastUserOperationChooseEngine = true;
            // Runs before mEngineIndex changes below, so if the mode switches here the home icon
            // shows the previous engine.
            setAsSearchMode();
			
			mSearch_logo.setImageDrawable(mActionBar.getHomeItems().get(position).mDrawable);
			mEngineIndex=position;
			mTextView.selectAll();
			mTextView.requestFocus();
		
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's visibility rather than forcing it open, so the
			// result depends on whether it was showing.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);            

			JKControllers.getSettingController().getDefaultPreference().setDefaultSearchEngineType(mCurSelCategoryIndex,mEngineIndex);
		}
	}
}
