/*
 * Draws one guide category as a grid of text cells and turns touches on those cells into actions.
 * A category holds either a flat list of sites, wrapped into rows, or subcategories, each getting
 * one row with its bracketed name in column 0 and its sites after it. Cell height comes from font
 * metrics in init, and cell width is the content width divided by the column count, set in
 * setCategory and onLayout. A GestureDetector drives the touch handling: onDown stores the touched
 * cell's index, a single tap opens that site's url through the hosting BaseActivity, and a long
 * press shows a quick menu. The cell index row * columns + column is shared by hit-testing,
 * drawing and positionToItem, so all three must agree on the column count.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.norteren.goddess.BaseActivity;
import com.norteren.goddess.JKLog;
import com.norteren.goddess.R;
import com.norteren.goddess.model.GuideCategory;
import com.norteren.goddess.model.GuideSite;

import java.util.List;

public class GuideCategoryView extends View {
	
	/**
	 * Set and cleared by the attach and detach callbacks; onTouchEvent ignores every event while
	 * this is false.
	 */
	private boolean            mAttached = false;
	private GuideCategory      mCategory;	
	/**
	 * Columns per row. It stays at 5 until calNumberofCols sees a category with sites or
	 * subcategories.
	 */
	private int                mCellNumberofCols = 5;
	private Paint              mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float              mTextSize = 18f;
	private float              mCellPaddingVertical = 4f;
	private int                mCellHeight;
	private int                mCellWidth;
	/**
	 * Total height from calHeight; onMeasure reports it whatever height spec it gets.
	 */
	private int                mHeight = 0;
	private float              mPathWidth;
	private PathEffect         mPathEffect;
	private int                mPathColor = Color.BLUE;
	private int                mCategoryColor = Color.WHITE;
	private int                mHighLightBgColor = Color.BLUE;
	private int                mCellTextColor = Color.WHITE;
	/**
	 * -1 means no cell is selected. Otherwise it is row * columns + column, and in subcategory
	 * mode column 0 is the name cell.
	 */
	private int                mSelectItemIndex = -1;
	
	class GuideGestureListener implements GestureDetector.OnGestureListener {
	    /**
	     * Returns true only when the point hits a cell, so the detector keeps following the
	     * gesture only for real cells.
	     */
	    public boolean onDown(MotionEvent e) {
	    	boolean ret = false;
        	if (mCategory == null) {return ret;}
	    	int x = (int) e.getX();	    	
	    	int y = (int) e.getY();
	    	mSelectItemIndex = pointToItemIndex(x, y);
	    	if (mSelectItemIndex >= 0) {
	    		invalidate();
	    		ret = true;
	    	}
	    	return ret;
	    }

	    public void onShowPress(MotionEvent e) {}

	    /**
	     * In subcategory mode a column-0 tap hits the name cell and only clears the selection.
	     * Other taps resolve the site and open its url through the context, which must be a
	     * BaseActivity.
	     */
	    public boolean onSingleTapUp(MotionEvent e) {
	    	boolean ret = true;
	    	if (mSelectItemIndex < 0) {return false;}
	    	if (!(mSelectItemIndex % mCellNumberofCols == 0 && mCategory.hasSubCategory())) {
	    		GuideSite si = positionToItem();
	    		BaseActivity ac = (BaseActivity) getContext();
				ac.onOpenUrl(si.url, false, false);
	    	}	    	
	    	mSelectItemIndex = -1;
	    	invalidate();
	    	return ret;
	    }

	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	        return false;
	    }

	    /**
	     * For a subcategory name cell, url and title stay null, so the check below returns before
	     * any menu is shown.
	     */
	    public void onLongPress(MotionEvent e) {
	    	if (mSelectItemIndex == -1) {
	    		return;
	    	}
	    	String title = null;
	    	final String url;
	    	if (mSelectItemIndex % mCellNumberofCols == 0 && mCategory.hasSubCategory()) {
	    		GuideCategory cate = mCategory.mSubCategorys.get(mSelectItemIndex / mCellNumberofCols);
	    		url = null;
	    	} else {
	    		GuideSite si = positionToItem();
	    		url = si.url;
	    		title = si.title;
	    	}	    	
	    	if (url == null || title == null) {return;}
	    	final String fTitle = title;
	    	final String fUrl = url;
		    QuickMenuView qmv = new QuickMenuView(getContext(), 
		    		R.array.url_opeartion, 
		    		new QuickMenuView.OnQuickMenuItemClickListener() {
					
					@Override
					public void onQuickMenuItemClick(int position) {
										
						BaseActivity ac = (BaseActivity) getContext();
						// Each menu position maps to one action on the hosting activity; unknown
						// positions do nothing.
						switch(position) {
							case 0:
								ac.onOpenUrl(fUrl, false, false);				
								break;
							case 1:
								ac.onOpenUrl(fUrl, true, true);
								break;
							case 2:
								ac.onShareWebSite(fTitle, fUrl);
								break;
							case 3:
								ac.onCreateBookmark(fTitle, fUrl);
								break;
							default:
								break;
						}											
					}
		    	});
		    qmv.show();
	    }

	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        return false;
	    }
	}

    private GestureDetector.OnGestureListener mGestureListener = new GuideGestureListener();
    private GestureDetector     mGestureDetector = new GestureDetector(mGestureListener);
	
	
    @Override
    protected void onAttachedToWindow() {
    	mAttached = true;
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
    	mAttached = false;
        JKLog.LOGD("detach");
        super.onDetachedFromWindow();
    }

	public GuideCategoryView(Context context) {
		this(context, null);
	}

	public GuideCategoryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuideCategoryView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	public void setOnGuideItemClickObserver(OnGuideItemClickObserver obs) {
		
	}

	
	/**
	 * Cell height is twice the vertical padding, plus the rounded-up text height, plus twice the
	 * offset dimension. For example, padding 4, text height 21 and offset 3 give 4*2 + 21 + 3*2 =
	 * 35.
	 */
	private void init(Context context) {
		Resources res = context.getResources();
		mTextSize = res.getDimension(R.dimen.guide_content_font_size);
		mPaint.setTextSize(mTextSize);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		mCellHeight = (int) (mCellPaddingVertical * 2 + Math.ceil(fm.descent - fm.ascent));
		mCellHeight += res.getDimension(R.dimen.guide_text_height_offset) * 2;
		
		float initialOffset = 0;
		// The dash geometry scales with cell height: a cell of 38 gives 32, so a dash is stamped
		// every 4 px and the stroke is 2 px wide.
		int pathDashWidth = mCellHeight - 6;
		mPathEffect = new PathDashPathEffect(makePathDash(), pathDashWidth / 8f, initialOffset,
                PathDashPathEffect.Style.ROTATE);
		mPathWidth = pathDashWidth / 16f;
		
		setBackgroundColor(res.getColor(android.R.color.white));
		
		mPathColor = res.getColor(R.color.guide_cell_grid_color);
		mCategoryColor = res.getColor(R.color.guide_category_subcategory_color);
		mCellTextColor = res.getColor(R.color.user_light_black);
		mHighLightBgColor = res.getColor(R.color.guide_site_highlight_color);
	}
	
    /**
     * A 4 by 2 rectangle centred on the line. PathDashPathEffect stamps it along each grid line,
     * and ROTATE turns it to follow the line's direction.
     */
    private static Path makePathDash() {
        Path p = new Path();
        p.moveTo(0, 1);
        p.lineTo(4, 1);
        p.lineTo(4, -1);
        p.lineTo(0, -1);
        return p;
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * Stays 0 until setCategory is given a non-null category.
	 */
	public int getCategoryHeight() {return mHeight;}

	
	/**
	 * Recomputes columns, cell width (onLayout does so only when the size changes) and height, then
	 * measures at the current width so getCategoryHeight() and the layout match the new data.
	 */
	public void setCategory(GuideCategory category) {
		mCategory = category;
		calNumberofCols();
		// Before the first layout getWidth() is 0, so the width stays unusable until onLayout
		// recomputes it.
		mCellWidth = (int) ((float)(getWidth() - getPaddingLeft() - getPaddingRight()) / mCellNumberofCols);
		mHeight = calHeight();
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
		measure(widthSpec, heightSpec);
		requestLayout();
	}

	private void calNumberofCols() {
		// A null or empty category keeps the previous column count.
		if (mCategory == null || !(mCategory.hasSites() || mCategory.hasSubCategory())) {
			return;
		}
		
		// Flat site lists get 4 columns.
		if (mCategory.hasSites()) {
			int c = mCategory.mSites.size();
			mCellNumberofCols = 4;
			for (int i = 0; i < c; i++) {
				GuideSite si = mCategory.mSites.get(i);
				if (si.title.length() > 3) {
					mCellNumberofCols = 4;
					break;
				}
			}
		} else if (!mCategory.hasSubCategory()){
			mCellNumberofCols = 4;	
		} else {
			// One name column plus the longest site list. For example, subcategories with 3, 5 and
			// 2 sites give 6 columns.
			List<GuideCategory> subCategories = mCategory.mSubCategorys;
			int len = subCategories.size();
			int max = subCategories.get(0).mSites.size();			
			for (int i = 0; i < len; i++) {
				int c = subCategories.get(i).mSites.size();
				if (max < c) {
					max = c;
				}
			}
			mCellNumberofCols = max + 1;
		}
	}
	
	/**
	 * Rows times cell height plus vertical padding. For example, 3 rows of 40 with 10 px top and
	 * bottom padding give 140.
	 */
	private int calHeight() {
		if (mCategory == null) {
			return 0;
		}
		
		int height = mCellHeight * row() + 
				         getPaddingTop() + getPaddingBottom();
		return height;
	}	
	
	
	/**
	 * Subcategories take precedence, with one row each. Flat lists use ceiling division: 9 sites
	 * in 4 columns give 2 rows plus 1 for the remainder, so 3. A category with neither gives 0.
	 */
	final int row() {
		int row = 0;
		if (mCategory.hasSubCategory()) {
			row = mCategory.mSubCategorys.size();
		} else if (mCategory.hasSites()) {
			int total = mCategory.mSites.size();
			row = total / mCellNumberofCols;
			if (total % mCellNumberofCols != 0) {
				row++;
			}
		}			
		return row;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		if (mCategory == null) {
			return;
		}
		
		
		int startx = getPaddingLeft();
		int rows = row();		
		int starty = getPaddingTop(); 
		
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int y = getPaddingTop();
		mPaint.setColor(mPathColor);
		mPaint.setStrokeWidth(mPathWidth);
		mPaint.setPathEffect(mPathEffect);
		//draw horizontal line
		for (int i = 1; i < rows; i++) {
			canvas.drawLine(startx + 6, starty + mCellHeight * i + 2, startx + width - 6, y + mCellHeight * i, mPaint);
		}
		//draw vertical line
		for (int i = 0; i < rows; i++) {
			for (int j = 1; j < mCellNumberofCols; j++) {
				canvas.drawLine(startx + mCellWidth * j, starty + mCellHeight * i + 3, startx + mCellWidth * j, y + mCellHeight * (i + 1) - 3, mPaint);
			}
		}
		mPaint.setPathEffect(null);
		
		//draw bg
		if (mCategory.hasSites()) {
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < mCellNumberofCols; j++) {					
					if (mCellNumberofCols * i + j == mSelectItemIndex) {
						canvas.drawBitmap(focusedBG, mCellWidth * j, mCellHeight * i, null);
					} else {
						canvas.drawBitmap(normalBG, mCellWidth * j, mCellHeight * i, null);
					}
				}
			}
			drawSites(canvas);
		} else {
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < mCellNumberofCols; j++) {					
					// The j != 0 test keeps a subcategory name cell from ever getting the focused
					// background.
					if (mCellNumberofCols * i + j == mSelectItemIndex && j != 0) {
						canvas.drawBitmap(focusedBG, mCellWidth * j, mCellHeight * i, null);
					} else {
						canvas.drawBitmap(normalBG, mCellWidth * j, mCellHeight * i, null);
					}
				}
			}
			drawCategories(canvas);
		}
		
		
	}
	
	/**
	 * Text is centred horizontally in each cell. The baseline sits at the cell centre plus (bottom
	 * - top) / 2 - bottom. For example, top -20 and bottom 5 put it 7 px below the centre, which
	 * centres the glyph box vertically. The cursor wraps to the next row after every cols sites.
	 */
	private void drawSites(Canvas canvas) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int startx = x + mCellWidth / 2;
		int starty = y;	
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		starty = starty + mCellHeight / 2 + (int)((fm.bottom - fm.top) / 2 - fm.bottom);
		
		int drawx = startx;
		int drawy = starty;
		int cols = mCellNumberofCols;
		int count = mCategory.mSites.size();
		mPaint.setTextAlign(Paint.Align.CENTER);
		for(int i = 0; i < count; i++) {
			GuideSite si = mCategory.mSites.get(i);
			if (i == mSelectItemIndex) {
				drawSelect(canvas, i, x, y);
			}
			mPaint.setColor(mCellTextColor);
			canvas.drawText(si.title, drawx, drawy, mPaint);
			drawx = drawx + mCellWidth;
			if ((i + 1) % cols == 0) {
				drawx = startx;
				drawy = drawy + mCellHeight;
			}
		}
	}
	
	/**
	 * Each subcategory fills one row: its bracketed name in category colour, then its sites. Site
	 * j gets index i * cols + j + 1, the same index pointToItemIndex produces for that cell.
	 */
	private void drawCategories(Canvas canvas) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int startx = x + mCellWidth / 2;
		int starty = y;	
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		starty = starty + mCellHeight / 2 + (int)((fm.bottom - fm.top) / 2 - fm.bottom);
		
		int drawx = startx;
		int drawy = starty;
		int cols = mCellNumberofCols;
		int count = mCategory.mSubCategorys.size();
		mPaint.setTextAlign(Paint.Align.CENTER);
		for(int i = 0; i < count; i++) {
			GuideCategory cate = mCategory.mSubCategorys.get(i);
			int tmpIndex = i * cols;
			if (tmpIndex == mSelectItemIndex) {
				drawSelect(canvas, tmpIndex, x, y);
			}
			
			mPaint.setColor(mCategoryColor);
			canvas.drawText("[" + cate.mName + "]", drawx, drawy, mPaint);
			drawx = drawx + mCellWidth;
			int c = cate.mSites.size();			
			for (int j = 0; j < c ; j++) {
				tmpIndex = i * cols + j + 1;
				if (tmpIndex == mSelectItemIndex) {
					drawSelect(canvas, tmpIndex, x, y);
				}
				
				mPaint.setColor(mCellTextColor);
				GuideSite si = cate.mSites.get(j);
				canvas.drawText(si.title, drawx, drawy, mPaint);
				drawx = drawx + mCellWidth;
			}
			drawy = drawy + mCellHeight;
			drawx = startx;
		}
	}	
	

	
	/**
	 * Only switches the paint to the highlight colour; the highlighted look itself comes from
	 * focusedBG in onDraw.
	 */
	private void drawSelect(Canvas canvas, int selectIndex, int x, int y) {
		mPaint.setColor(mHighLightBgColor);
	}
	
	private static Bitmap normalBG;
	private static Bitmap focusedBG;
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cell width is recomputed only when the bounds change.
		if (changed) {			
			int width = right - left - getPaddingLeft() - getPaddingRight();
			mCellWidth = (int) ((float)width / mCellNumberofCols);
			//init bg
			if (mCellWidth > 0 && normalBG == null) {
				float padding = getContext().getResources().getDimension(R.dimen.guide_text_padding);
			    Drawable normalDrawable = getResources().getDrawable(android.R.color.transparent);
			    normalDrawable.setBounds(0, 0, (int)(mCellWidth + padding), (int)(mCellHeight + padding));
			    normalBG = Bitmap.createBitmap(mCellWidth, mCellHeight, Bitmap.Config.ARGB_8888);
			    Canvas normalCanvas = new Canvas(normalBG);
			    normalDrawable.draw(normalCanvas);
			    
			    Drawable focusedDrawable = getResources().getDrawable(R.drawable.user_third_login_focused);
			    focusedDrawable.setBounds(0, 0, (int)(mCellWidth + padding), (int)(mCellHeight + padding));
			    focusedBG = Bitmap.createBitmap(mCellWidth, mCellHeight, Bitmap.Config.ARGB_8888);
			    Canvas focusedCanvas = new Canvas(focusedBG);
			    focusedDrawable.draw(focusedCanvas);
			}			
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is always mHeight. Width is the spec size in every mode, so an UNSPECIFIED spec
		// of size 0 yields width 0.
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}
	
	private int measureHeight(int measureSpec) {
		return mHeight;
	}
	
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else {
			result = specSize;
		}
		return result;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mAttached) {
			return false;
		}
		
		boolean handle = false;
		int action = event.getAction();
		// Any exception from the gesture callbacks is logged and the event is treated as
		// unhandled.
		try {
			handle = mGestureDetector.onTouchEvent(event);
		} catch (Exception e) {
			JKLog.LOGW("err: " + e.toString());
		}
		if (handle) {
			return true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mSelectItemIndex = -1;
			invalidate();
		}
		return false;
	}
	
	
	/**
	 * Integer division maps the point to a cell, and both cell sizes must be above zero. For
	 * example, with no padding and 100x40 cells, point (250, 90) gives row 2, column 2, which is
	 * index 12 with 5 columns. In flat mode the index must be below the site count. In subcategory
	 * mode the column may go up to the row's site count, because column 0 is the name.
	 */
	private int pointToItemIndex(int x, int y) {
		int starty = getPaddingTop();
		int startx = getPaddingLeft();
		int row = (y - starty) / mCellHeight;
		int col = (x - startx) / mCellWidth;
		
		int r = row();
		int index = -1;
		if (row >= r) {
			return index;
		} else {
			index = mCellNumberofCols * row + col;
			//verify index
			if (mCategory.hasSites()) {
				int total = mCategory.mSites.size();
				if (!(col < mCellNumberofCols && index < total)) {
					index = -1;
				}
			} else {
				int s = mCategory.mSubCategorys.get(row).mSites.size();
				if (!(col <= s)) {
					index = -1;
				}
			}
		}
		return index;
	}
	
	/**
	 * In subcategory mode the row is index / columns and the site is index % columns - 1. For
	 * example, 6 columns and index 14 give row 2, site 1. A column-0 index would give site -1, so
	 * callers screen it out first.
	 */
	private GuideSite positionToItem() {
		GuideSite si;
		if (mCategory.hasSubCategory()) {
			si = mCategory.mSubCategorys.
					get(mSelectItemIndex / mCellNumberofCols).
						mSites.get(mSelectItemIndex % mCellNumberofCols - 1);
		} else {
			si = mCategory.mSites.get(mSelectItemIndex);
		}
		return si;
	}
	
	

	
	/**
	 * Callbacks for a click on a subcategory or on a single site.
	 */
	public interface OnGuideItemClickObserver {
		public void onGuideCategoryClick(GuideCategoryView view, GuideCategory category);
		public void onGuideItemClick(GuideCategoryView view, GuideSite site);
	}
}
