/*
 * A floating quick menu: a button that can be dragged up and down, and a grid of menu icons that
 * slides in from the button's position when it is tapped. Further taps page through the rows of
 * GRIDITEMS on one shared GridView, and a tap on the last page slides the grid back out. Each
 * GridAdapter draws its icons from live tab and preference state, so preference and tab callbacks
 * only need to call notifyDataSetChanged. Item taps go to the OnMenuClickListener. Views are found
 * in onFinishInflate, so showing, hiding and setMaxY only work after inflation, and the parent
 * must give RelativeLayout params.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.goddess.JKBrowserActivity;
import com.norteren.goddess.R;
import com.norteren.goddess.manager.BrowserTopViewManager;
import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.manager.SoundManager;
import com.norteren.goddess.manager.SoundType;
import com.norteren.goddess.utils.BrowserConstants.Menu;
import com.norteren.goddess.utils.JKUtils;
import com.norteren.goddess.webpage.Tab;
import com.norteren.goddess.webpage.TabManager;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.BasePreferences;
import com.norteren.mobile.browser.preferences.DefaultPreferences;
import com.norteren.mobile.browser.preferences.PrefsContants;

import java.util.ArrayList;
import java.util.List;

public class MenuPane extends FrameLayout implements BasePreferences.OnBasePreferencesChangeListener,TabManager.TabManagerListener{
	private static final int ColumnNum=5;
	// menu item ids shown on each page of the grid
	private static final int[][] GRIDITEMS={
		{Menu.MENU_HOME,Menu.MENU_BACKWARD,Menu.MENU_FORWARD,Menu.MENU_MULTI_WIN,Menu.MENU_GESTURE},
		{Menu.MENU_PRIVACY,Menu.MENU_NIGHT_MODE,Menu.MENU_SHARE,Menu.MENU_VOICE,Menu.MENU_SETTING}
	};
	/**
	 * The drag handle; its left edge sets both the grid's width and the x where the slide-in
	 * starts.
	 */
	private ImageView menuButton;
	/**
	 * True from showMenus until hideMenus; switchItems and handleBackKey branch on it.
	 */
	private boolean display=false;
	/**
	 * Which row of GRIDITEMS the grid currently shows; item clicks index into this row.
	 */
	private int currentIndex=0;
	/**
	 * Extra pixels added to the grid's width beyond the button's left edge, so the grid reaches
	 * under the button.
	 */
	private static final int OFFSET=30;
	private GridView[] mGridViews=new GridView[GRIDITEMS.length];
	/**
	 * One adapter per GRIDITEMS row, built in onFinishInflate; switchItems swaps them onto the
	 * single mGridView.
	 */
	private GridAdapter[] mGridAdapters=new GridAdapter[GRIDITEMS.length];
	private OnMenuClickListener mListener=null;
	/**
	 * Lowest bottom edge the pane may be dragged to, set through setMaxY.
	 */
	private int maxY=0;
	public void setOnMenuClickListener(OnMenuClickListener listener){
		mListener=listener;
	}

	/**
	 * Tells a drag of the menu button from a tap: a drag moves the whole pane vertically, and a
	 * tap pages or toggles the menu.
	 */
	class ButtonDragger implements OnTouchListener{
		int lastY;
		boolean moved=false;
		int moveY;
		public boolean onTouch(View v, MotionEvent event) {
			final int action=event.getAction();
			switch(action){
			case MotionEvent.ACTION_DOWN:
				moved=false;
				lastY=(int)event.getY();
				moveY=0;
				break;
			case MotionEvent.ACTION_MOVE:				
				int dy= (int)event.getY()-lastY;
				// Both edges move by the same dy, then are clamped together, which keeps the
				// height fixed. Example: top 100, height 80, maxY 400, dy 250 gives top 350 and
				// bottom 430, which is clamped to bottom 400 and top 320.
				int newBottom=MenuPane.this.getBottom()+dy;
				int newTop=MenuPane.this.getTop()+dy;
				if(newTop<0){
					newTop=0;
					newBottom=MenuPane.this.getHeight();
				}
				if(newBottom>maxY){
					newBottom=maxY;
					newTop=newBottom-MenuPane.this.getHeight();
				}
				// The shift is measured after clamping, so pushing against a limit does not count
				// as movement. A drag starts only once one step moves more than 20px; after that
				// every step is applied.
				int shift=Math.abs(newTop-MenuPane.this.getTop());
				if(moved||shift>20){
					moved=true;
					moveY+=shift;
					RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)MenuPane.this.getLayoutParams();
					// The margin is updated as well as calling layout(), so a later layout pass
					// keeps the new position instead of snapping back.
					lp.setMargins(0, newTop, 0, 0);
					MenuPane.this.layout(getLeft(), newTop, getRight(), newBottom);
				}
				lastY=(int)event.getY();
				break;
			case MotionEvent.ACTION_UP:
			    // A release that ends a drag does not toggle the menu; any other release is
			    // treated as a tap.
			    if(moved&&moveY>=20){
					break;
				}
				JKUtils.doMobEvent("menuPane_button", "click");
				switchItems();
				break;
			default:
				break;
			}
			// The event is never consumed here.
			return false;
		}

	}
	public MenuPane(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public MenuPane(Context context) {
		super(context);
		init(context);
	}
	private class OnGridItemClickListener implements AdapterView.OnItemClickListener{
		/**
		 * Clicks are ignored when no listener is set. Afterwards all pages are redrawn, so icons
		 * show any state the listener changed.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {					
			if(mListener!=null){
				JKMenuItem item=JKMenuItem.getMenuItem(GRIDITEMS[currentIndex][position]);
				mListener.onMenuClick(MenuPane.this, item);				
				refreshItems();
			}
		}
	}
	public static interface OnMenuClickListener{
		void onMenuClick(MenuPane menuPane,JKMenuItem item);
		void onMenuPaneHide(MenuPane menuPane);
	}
	private GridView mGridView;
	private View grid;
	private DefaultPreferences mSettings=null;
	/**
	 * Back always hides the menu here, whether or not it is showing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  {	
		boolean result=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			hideMenus();
			result=true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Returns whether the back press was used, so the caller can fall through when the menu is
	 * hidden.
	 */
	public boolean handleBackKey(){
		if(display){
			hideMenus();
			return true;
		}		
		return false;
	}
	public boolean isShow(){
		return display;
	}
	/**
	 * The grid slides right by its own width over 500ms and is set GONE only when the animation
	 * ends. The listener is told at once, before the slide finishes.
	 */
	public void hideMenus(){
		SoundManager.instance.play(SoundType.Collapse);
		display=false;
		TranslateAnimation outtran=buildTran(0, grid.getWidth(), 0, 0);
		mGridView.startAnimation(outtran);
		Animation anim=mGridView.getAnimation();
		// This listener takes the place of the one buildTran attached to the same animation.
		anim.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {				
			}
			public void onAnimationRepeat(Animation animation) {				
			}
			public void onAnimationEnd(Animation animation) {
				grid.setVisibility(View.GONE);
			}			
		});
		if(mListener!=null){
			mListener.onMenuPaneHide(MenuPane.this);
		}
	}
	private void refreshItems(){
		for(int i=0;i<mGridAdapters.length;i++){
			mGridAdapters[i].notifyDataSetChanged();
		}
	}
	public void switchItems(){
		if(isShow()){
			// With two rows: hidden, then a tap shows row 0; a tap shows row 1; the next tap wraps
			// the index to 0 and hides.
			currentIndex=(++currentIndex)%mGridAdapters.length;
			if(currentIndex==0){
				hideMenus();
			}else{
				mGridView.setAdapter(mGridAdapters[currentIndex]);
			}
		}else{
			// Opening always starts from the first row.
			currentIndex=0;
			mGridView.setAdapter(mGridAdapters[currentIndex]);
			showMenus();
		}
	}
	public void showMenus(){
		SoundManager.instance.play(SoundType.Expand);
		display=true;
		grid.setVisibility(View.VISIBLE);
		// The width runs from the pane's left to the button's left plus OFFSET. For example, pane
		// left 0 and button left 600 give 630px, and the slide starts 600px to the right.
		grid.getLayoutParams().width=(menuButton.getLeft()-getLeft()+OFFSET);			
		TranslateAnimation intran=buildTran(menuButton.getLeft(), 0, 0, 0);
		mGridView.startAnimation(intran);		
	}
	private JKBrowserActivity browser;
	/**
	 * The context must be a JKBrowserActivity, since it is cast directly; the pane registers
	 * itself for preference changes here.
	 */
	private void init(Context context) {	
		mSettings = JKControllers.getSettingController().getDefaultPreference();			
		mSettings.addOnBasePreferencesChangeListener(this);
		browser=(JKBrowserActivity) context;
	}
	@Override
	protected void onFinishInflate() {		
		super.onFinishInflate();					
		
		setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {				
				return false;
			}			
		});
		LayoutInflater inflater=LayoutInflater.from(getContext());
		// Adapter i is bound to GRIDITEMS row i.
		for(int i=0;i<mGridAdapters.length;i++){
			mGridAdapters[i]=new GridAdapter(getContext(), i);
		}
		mGridView=(GridView)findViewById(R.id.grid_view);
		mGridView.setOnItemClickListener(new OnGridItemClickListener());
		// swallow move events so the grid does not scroll
		mGridView.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction()==MotionEvent.ACTION_MOVE;
			}
		});
		grid=findViewById(R.id.grid);
		menuButton = (ImageView)findViewById(R.id.menu_button);	
		menuButton.setOnTouchListener(new ButtonDragger());
		menuButton.setClickable(true);
		setFocusedTitle(0);
	}
	private void setFocusedTitle(int i) {
	}

	/**
	 * Holds the JKMenuItems of one row. getView rereads state each time, so notifyDataSetChanged
	 * is the only way icons update.
	 */
	private class GridAdapter extends BaseAdapter{
		LayoutInflater mInflater=null;	
		private List<JKMenuItem> mMenuList=new ArrayList<JKMenuItem>();
		private int mIndex=0;
		public GridAdapter(Context context,int index) {
			mInflater=LayoutInflater.from(context);
			int len=GRIDITEMS[index].length;
			mIndex=index;
			for(int i=0;i<len;i++){
				mMenuList.add(JKMenuItem.getMenuItem(GRIDITEMS[index][i]));
			}
		}
		public int getCount() {
			return mMenuList.size();
		}
		public Object getItem(int position) {
			return mMenuList.get(position);
		}
		public long getItemId(int position) {				
			return position;
		}
		@Override
		public boolean isEnabled(int position) {
			// Items whose isEnable flag is false are not clickable in the grid.
			return mMenuList.get(position).isEnable;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.jk_toolbar_submenuitem_layout, mGridViews[mIndex], false);
			}		
			JKMenuItem entity=mMenuList.get(position);
			entity.setView(convertView);
			ImageView image=(ImageView)convertView.findViewById(R.id.image);
			image.setImageDrawable(entity.mDrawable);			
			TextView text=(TextView)convertView.findViewById(R.id.text);
			// The text is cleared for the other items because row views are recycled and may still
			// hold a tab count.
			if(entity.id==Menu.MENU_MULTI_WIN){
				text.setText(""+TabManager.getInstance().getTabs().size());
			}else{
				text.setText("");
			}
			// A state-dependent icon replaces mDrawable for the listed ids; any other id keeps
			// mDrawable.
			switch(entity.id){
				case Menu.MENU_BACKWARD:
					if(TabManager.getInstance().canGoBack()){
						image.setImageResource(R.drawable.quickmenu_back);
					}else{
						image.setImageResource(R.drawable.quickmenu_back_disabled);
					}				
				break;
				case Menu.MENU_FORWARD:
					if(TabManager.getInstance().canGoForward()){
						image.setImageResource(R.drawable.quickmenu_forward);
					}else{
						image.setImageResource(R.drawable.quickmenu_forward_disabled);
					}
				break;
				case Menu.MENU_HOME:
					// Home and share get the disabled look while the top view is in LOCAL_MODE.
					if(browser.getTopViewManager().mViewMode!=BrowserTopViewManager.LOCAL_MODE){
						image.setImageResource(R.drawable.quickmenu_home);
					}else{
						image.setImageResource(R.drawable.quickmenu_home_disabled);
					}
				break;					
				case Menu.MENU_UPDATE:
					if(mSettings.isAppHasNew()){						
						image.setImageResource(R.drawable.jk_menu_update_has_new);
					}else{
						image.setImageResource(R.drawable.jk_menu_checkupdate);
					}
					break;	
					
				case Menu.MENU_PLUGIN:
					if(mSettings.isExtensionHasNew()){						
						image.setImageResource(R.drawable.jk_menu_addon_has_new);
					}else{
						image.setImageResource(R.drawable.jk_menu_addon_normal);
					}
					
					break;	
				case Menu.MENU_SKIN:
					if(mSettings.isSkinHasNew()){	
						image.setImageResource(R.drawable.jk_menu_skin_hasnew);
					}else{
						image.setImageResource(R.drawable.jk_menu_skin_normal);
					}
					break;	
					
				case Menu.MENU_VOICE:
					if(mSettings.isMute()){						
						image.setImageResource(R.drawable.quickmenu_voice_off);
					}else{
						image.setImageResource(R.drawable.quickmenu_voice_on);
					}
					break;	
				case Menu.MENU_NIGHT_MODE:
					if(mSettings.isNightMode()){						
						image.setImageResource(R.drawable.quickmenu_light);
					}else{
						image.setImageResource(R.drawable.quickmenu_sun);
					}
					break;
				case Menu.MENU_PRIVACY:
					if(mSettings.isPrivacyModeOn()){						
						image.setImageResource(R.drawable.quickmenu_private);
					}else{
						image.setImageResource(R.drawable.quickmenu_unprivate);
					}
					break;	
				case Menu.MENU_SHARE:					
						if(browser.getTopViewManager().mViewMode!=BrowserTopViewManager.LOCAL_MODE){
							image.setImageResource(R.drawable.quickmenu_share);
						}else{
							image.setImageResource(R.drawable.quickmenu_share_disabled);
						}
					break;
				case Menu.MENU_IMAGE:		
					if(mSettings.isEnableImages()){						
						image.setImageResource(R.drawable.jk_menu_set_image_off);
					}else{
						image.setImageResource(R.drawable.jk_menu_set_image_on);
					}					
					break;
				case Menu.MENU_FULLSCREEN:						
					if(mSettings.isFullScreen()){	
						image.setImageResource(R.drawable.jk_menu_set_unfullscreen);
					}else{
						image.setImageResource(R.drawable.jk_menu_set_fullscreen);
					}							
					break;
			}			
			return convertView;
		}			
	}
	/**
	 * The arguments are fromX, toX, fromY and toY in pixels, animated over 500ms along the
	 * overshoot curve.
	 */
	public  TranslateAnimation buildTran(float in,float out,float top,float bottom){
		TranslateAnimation tran=new TranslateAnimation(in,out,top,bottom);
		tran.setDuration(500);
		tran.setInterpolator(new SlidingOvershootInterpolator());
		tran.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {				
			}
			public void onAnimationRepeat(Animation animation) {				
			}
			public void onAnimationEnd(Animation animation) {
				animation.setFillAfter(false);
			}			
		});
		return tran;
	}
	/**
	 * With u = t - 1 and tension T it returns u²((T+1)u + T) + 1, which gives 0 at t=0 and 1 at
	 * t=1 and rises past 1 just before the end. With T=1.3 at t=0.8 it gives about 1.034.
	 */
	private static class SlidingOvershootInterpolator implements Interpolator {
		private static final float DEFAULT_TENSION = 1.3f;
		private float mTension = DEFAULT_TENSION;
		public SlidingOvershootInterpolator() {
		}
		public void setDistance(int distance) {
			// Larger distances flatten the overshoot; a distance of zero or less keeps the default
			// tension.
			mTension = (distance > 0) ? (DEFAULT_TENSION/distance) : (DEFAULT_TENSION);
		}
		public void disableSettle() {
			// With zero tension the curve is u³ + 1, which never overshoots; at t=0.8 it gives
			// 0.992.
			mTension = 0.0f;
		}
		public float getInterpolation(float t) {            
			t = t - 1.0f;
			return (t * t * ((mTension + 1) * t + mTension) + 1.0f);
		}
	}	
	@Override
	public void onSharedPreferenceChanged(BasePreferences basePreferences,
			String key) {
		// Only keys that change an icon trigger a redraw; other keys are ignored.
		if(key.equals(PrefsContants.KEY_PRIVACY_MODE)||key.equals(PrefsContants.KEY_ENABLE_IMAGE)
				||key.equals(PrefsContants.KEY_NIGHTMODE)||key.equals(PrefsContants.KEY_FULLSCREEN)
				||key.equals(PrefsContants.APPHASNEW)||key.equals(PrefsContants.SKINHASNEW)
				||key.equals(PrefsContants.EXTENSIONHASNEW)){		
			for(int i=0;i<mGridAdapters.length;i++){
				mGridAdapters[i].notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onTitleChanged(TabManager tabManager, String title) {
		
	}
	/**
	 * Changes in URL, loading, history and tab redraw the pages, because back, forward, home,
	 * share and the tab count depend on them.
	 */
	@Override
	public void onUrlChanged(TabManager tabManager, String url) {		
		refreshItems();
	}
	@Override
	public void onProgressChanged(TabManager tabManager, int progress) {
		
	}
	@Override
	public void onCurrentTabLoadStart(TabManager tabManager,String url) {	
		refreshItems();		
	}
	@Override
	public void onCurrentTabLoadFinished(TabManager tabManager,Tab tab) {			
		refreshItems();
	}
	@Override
	public void onCurrentTabBackForwardChanged(TabManager tabManager) {
		refreshItems();
	}
	@Override
	public void onTabChanged(TabManager tabManager, Tab currentTab) {
		refreshItems();
	}
	@Override
	public void onReceiveFavIcon(TabManager tabManager, BitmapDrawable favIcon) {
		
	}
	@Override
	public void onWebIconChanged(TabManager tabManager, BitmapDrawable webIcon) {
		
	}
	@Override
	public void onTabWillClose(TabManager tabManager, Tab theClosedTab) {
		
	}
	@Override
	public void onNewTabCreated(TabManager tabManager,Tab newTab) {
		
	}
	/**
	 * Puts the pane's top one icon height above maxY, and maxY also becomes the drag limit.
	 * Example: maxY 1200 and an icon 96px high give a top margin of 1104.
	 */
	public void setMaxY(int maxY){
		this.maxY=maxY;
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)this.getLayoutParams();
		int iconHeight=menuButton.getDrawable().getIntrinsicHeight();
		lp.setMargins(0, maxY-iconHeight, 0, 0);
	}
	public int getMaxY(){
		return maxY;
	}

	
}
