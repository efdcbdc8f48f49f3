/*
 * Builds a scrolling list of collapsible guide categories, with one inflated title row per
 * GuideCategory, and reports picks to an OnGuideItemOpenObserver. setGuideCategoryList stores the
 * list and rebuilds every row through showCategoryList. Each header click toggles the row's arrow
 * drawable and shows or hides its content through onTitlePacked and onTitleUnPacked. Rows and
 * their GuideCategoryView get their list index as id, which onGuideItemClick uses to look the
 * category up in mGuides. setAsEdit turns on edit mode, which blocks header toggling, and
 * setAsUnEdit turns it off.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norteren.goddess.R;
import com.norteren.goddess.manager.JKGuideManager;
import com.norteren.goddess.model.GuideCategory;
import com.norteren.goddess.model.GuideSite;

import java.util.List;

public class GuideNavView extends ScrollView implements GuideCategoryView.OnGuideItemClickObserver {
    /**
     * onGuideItemClick maps a GuideCategoryView id back to its category through this list, so it
     * must be the list the rows were built from.
     */
    private List<GuideCategory> mGuides = null;

    private LinearLayout mLayout = null;

    private OnGuideItemOpenObserver mGuideItemObserver = null;
    
    /**
     * Loaded once in init. The toggle tells a row's state by comparing the arrow's drawable
     * instance with mUnPackedDrawable, so these exact objects must be the ones set on the arrows.
     */
    private Drawable mPackedDrawable;
    private Drawable mUnPackedDrawable;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            
        	if(!mEditMode)
        	{
            // The header's tag is the whole inflated row, set in showCategoryList, so the arrow
            // lookup and the Boolean flag below act on the row rather than the header.
            View root = (View) v.getTag();
            ImageView iv = (ImageView) root.findViewById(R.id.imageview);
           
            // An arrow showing the unpacked instance means the row is open, so this click closes
            // it. Any other drawable, including one the layout set, counts as closed, and the
            // click opens the row.
            boolean isClose = iv.getDrawable() == mUnPackedDrawable;
            iv.setImageDrawable(isClose ? mPackedDrawable : mUnPackedDrawable);
            root.setTag(Boolean.valueOf(isClose));
            if (isClose) {
                onTitlePacked(root);
            } else {
                onTitleUnPacked(root);
            }
        }
        }
    };
    
	private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				
				return false;
			}
			};
    private View.OnClickListener delClickListener = new View.OnClickListener() {
        
		public void onClick(final View v) {
		}
		};
	
	private boolean mEditMode = false;
	
	/**
	 * Rows with an index below this, the first three, start expanded when the list is built.
	 */
	public static final int MIN_GUIDE_CATEGORY_NUM = 3;
	
    /**
     * Listener
     */   
    public interface OnGuideItemOpenObserver { 
        abstract void onGuideItemOpen(final GuideCategory category, final GuideSite item); 
    }
   

    public GuideNavView(Context context) {
        super(context);
        init();
    }

    public GuideNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideNavView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnGuideItemOpenObserver(OnGuideItemOpenObserver obs) {
        mGuideItemObserver = obs;
    }

    
    /**
     * A null list clears all rows; otherwise every row is rebuilt from scratch.
     */
    public void setGuideCategoryList(List<GuideCategory> guides) {
        mGuides = guides;
        if (guides == null) {
            mLayout.removeAllViews();
        } else {
            showCategoryList(guides);
        }
    }

    private void init() {
        mPackedDrawable = this.getResources().getDrawable(R.drawable.guide_arrow_normal);
        mUnPackedDrawable = this.getResources().getDrawable(R.drawable.guide_arrow_focused);
        mPackedDrawable.setBounds(0,0, mPackedDrawable.getIntrinsicWidth(), mPackedDrawable.getIntrinsicHeight());
        mUnPackedDrawable.setBounds(0,0, mUnPackedDrawable.getIntrinsicWidth(), mUnPackedDrawable.getIntrinsicHeight());
        
        Context context = getContext();
        
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(mLayout, param);
        
        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
    }
    
    JKGuideManager mJkGuideManager;

    public void setManager(JKGuideManager jkGuideManager){
    	mJkGuideManager = jkGuideManager;
    }
    
    void showCategoryList(List<GuideCategory> guides) {
        int size = guides.size();

        mLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < size; i++) {
            GuideCategory category = guides.get(i);
            View v = inflater.inflate(R.layout.jk_guide_title, null);
            v.setId(i);

            RelativeLayout root = (RelativeLayout) v.findViewById(R.id.guide_category);
            root.setOnClickListener(mClickListener);
            root.setTag(v);
            
            // For the first three rows, the header click runs once before the arrow is set below,
            // which opens the row and writes its tag.
            if(i < MIN_GUIDE_CATEGORY_NUM){
            	mClickListener.onClick(root);
            }
            
            TextView tv = (TextView) v.findViewById(R.id.textview);
            tv.setText(category.mName);

            ImageView iv = (ImageView)v.findViewById(R.id.imageview);
            
            iv.setImageDrawable(mPackedDrawable);
            iv.setTag(category);

            GuideCategoryView guideView = (GuideCategoryView) v.findViewById(R.id.guideview);
            // This id is the same index as the row id. onGuideItemClick passes it to mGuides.get,
            // so for the third category, id 2 returns mGuides.get(2).
            guideView.setId(i);
            guideView.setCategory(category);
            guideView.setOnGuideItemClickObserver(this);
            guideView.setBackgroundResource(android.R.color.white);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            mLayout.addView(v, param);
            
            // After the row is in mLayout, the first three rows get the unpacked arrow back, so
            // that a later header click packs them, and their content is shown.
            if(i < MIN_GUIDE_CATEGORY_NUM) {
            	iv.setImageDrawable(mUnPackedDrawable);
                onTitleUnPacked(v);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Packing removes child 1 of the row from layout and hides child 2 while keeping its space.
     */
    public void onTitlePacked(View view) {
        ((ViewGroup)view).getChildAt(1).setVisibility(View.GONE);
        ((ViewGroup)view).getChildAt(2).setVisibility(View.INVISIBLE);
    }

    public void onTitleUnPacked(View view) {
        // Read before posting, the row's top within mLayout is the scroll offset that brings this
        // row's header to the top of the view.
        final int top = view.getTop();

        ((ViewGroup)view).getChildAt(1).setVisibility(View.VISIBLE);
        ((ViewGroup)view).getChildAt(2).setVisibility(View.VISIBLE);
        
        // Scroll to the expanded title on the next pass of the message queue.
        post(new Runnable() {
            public void run() {
                smoothScrollTo(0, top);
            }
        });
    }

    public void onGuideItemClick(GuideCategoryView view, GuideSite item) {
        int position = view.getId();
        if (mGuideItemObserver != null) {
            mGuideItemObserver.onGuideItemOpen(mGuides.get(position), item);
        }
    }

    public void onGuideCategoryClick(GuideCategoryView view, GuideCategory category) {
        if (mGuideItemObserver != null) {
            // A category click is reported as an open with a null site.
            mGuideItemObserver.onGuideItemOpen(category, null);
        }
    }

    public void setFirstLast(View view, boolean first, boolean last) {
    }
    
    /**
     * Moves arrow clicks to delClickListener on every row, while mEditMode stops header toggling.
     */
    public void setAsEdit(){
    	mEditMode = true;
        
        int size = mLayout.getChildCount();
        for (int i = 0; i < size; i++) {
        	
            View child = mLayout.getChildAt(i);
            ImageView  expandView = (ImageView)child.findViewById(R.id.imageview);
            expandView.setOnClickListener(delClickListener);
        }
    	
    }
    
    /**
     * Sets every arrow to a fixed pack resource and removes its click listener. That drawable is
     * neither mPackedDrawable nor mUnPackedDrawable, so a later header click treats each row as
     * closed and opens it.
     */
    public void setAsUnEdit(){
    	mEditMode = false;
    	
    	int size = mLayout.getChildCount();
        for (int i = 0; i < size; i++) {
        	
            View child = mLayout.getChildAt(i);
            
            ImageView  cancelView = (ImageView)child.findViewById(R.id.imageview);
            cancelView.setImageResource(R.drawable.jk_guide_category_title_status_pack);
            cancelView.setOnClickListener(null);
        }
    }
    
    public boolean isEditMode(){
    	return mEditMode;
    }
}
