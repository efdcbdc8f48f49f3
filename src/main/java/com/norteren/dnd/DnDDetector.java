/*
 * Turns a stream of MotionEvents into a drag-and-drop session between registered dragables and
 * dropables, and notifies observers around each phase. A touch down arms a delayed Handler
 * message, either for a long press or for a tap timeout. If the finger has not left the touch slop
 * when the message fires, the first dragable that accepts the down event becomes the source, and
 * only the dropables interested in that source take part. Moves then drive the source, an optional
 * overlay cursor window and those dropables, and restart a hold-hover timer; up drops on the first
 * dropable that claims the event, and cancel tears the session down. Timer callbacks run on the
 * thread that built the detector and work on the same fields as onEvent.
 */
package com.norteren.dnd;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.util.ArrayList;
import java.util.List;

/**
 * DnDDetector: A core class of Drag and Drop.
 * Data Flow:
 * onEvent
 *   ---> touchDown
 *   ---> touchMove
 *          ---> notifyWillDragging
 *          ---> onDragging
 *          ---> notifyDidDragging
 *   ---> touchUp
 *          ---> notifyWillDrop
 *          ---> onDrop
 *          ---> notifyDidDrop
 * */
public class DnDDetector {
	/**
	 * Long-press mode waits this plus TAP_TIME_OUT before checking for a drag; tap mode waits
	 * TAP_TIME_OUT alone.
	 */
	private static final int LONG_PRESS_TIME_OUT = ViewConfiguration.getLongPressTimeout();
	private static final int TAP_TIME_OUT = ViewConfiguration.getTapTimeout();
	
	/**
	 * Static, so all instances share it; each constructor overwrites it with the scaled slop of
	 * its own context, in pixels, compared against raw screen coordinates.
	 */
	private static int TOUCH_SLOP;

	/**
	 * Message codes for mHandler; removeMessages clears all three together.
	 */
	private static final int MSG_TAP_TIME_OUT = 0x01;
	private static final int MSG_LONG_PRESS = 0x02;
	private static final int MSG_HOLD_HOVER = 0x03;

	public static final int TRIGGER_TYPE_LONG_PRESS = 0x00;
	public static final int TRIGGER_TYPE_TAP_TIME_OUT = 0x01;

	/**
	 * Read only in touchDown, so a change takes effect at the next down.
	 */
	private int mTriggerType = TRIGGER_TYPE_LONG_PRESS;

	/**
	 * Private copy of the down event, taken with obtain in touchDown, that the timer message
	 * passes to judgeAndTriggerDragging; releaseEvent recycles it.
	 */
	private MotionEvent mDownEvent = null;
	/**
	 * Hold-hover anchor: the dragging position last moved to by more than TOUCH_SLOP from the
	 * previous anchor.
	 */
	private MotionEvent mHoldHoverEvent = null;
	
	private boolean mIsDragging;
	/**
	 * While true, MOVE, UP and CANCEL are ignored until the next ACTION_DOWN clears it.
	 */
	private boolean mStoppedBeforeNextTouchDown = false;
	private int mHoverHoldTimeOut = TAP_TIME_OUT;
	
	/**
	 * Overwritten from DraggingConfig whenever a drag starts, so a view set through
	 * setDragCursorView before the press is replaced.
	 */
	private View mCursorView = null;

	private int mCursorOffsetX = 0;
	private int mCursorOffsetY = 0;

	/**
	 * Non-null only while the cursor window is added; updateCursorPosition reads null as no
	 * cursor.
	 */
	private WindowManager.LayoutParams mCursorLayoutParams = null;
	private WindowManager mWm = null;

	private Object mDragData;//源可以设置个附加数据作为拖拽的数据，保存在这里
	private Object mUserInfo;//user info，可以用来区分不同的DnDDectector，保存在这里。

	private List<DnDObserver> mObservers = null;
	
	protected List<DnDDropable> mDropables = null;
	protected List<DnDDragable> mDragables = null;

	/**
	 * Rebuilt for each drag from the dropables whose isDragableInterested accepted the source;
	 * only these get dragging, drop-end and cancel callbacks. Null between drags.
	 */
	private List<DnDDropable> mInterestedDropables = null;

	private DnDDragable mSourceDragable = null;//拖动的源；
	private DnDDropable mTargetDropable = null;//拖动的目标；
	private Context mContext;

	public DnDDetector( Context context ){
		mContext = context;
		TOUCH_SLOP = ViewConfiguration.get(context).getScaledTouchSlop();
		mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The no-arg Handler binds to the Looper of the constructing thread, so the detector has
		// to be built on a thread that has one, and timer callbacks run there.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch( msg.what ){
				case MSG_TAP_TIME_OUT:
				case MSG_LONG_PRESS:
					// Both triggers share this path; they differ only in the delay chosen in
					// touchDown.
					if( judgeAndTriggerDragging( mDownEvent ) == false ){//执行拖拽事件
						//如果没有拖拽，就停止探测
						stopDetectBeforeNextTouchDown();
					}

					break;
					
				// Fires only after the finger has stayed within TOUCH_SLOP of mHoldHoverEvent for
				// mHoverHoldTimeOut; it is sent once per anchor, not repeated.
				case MSG_HOLD_HOVER:
					notifyWillHoldHover( mHoldHoverEvent );
					notifyDidHoldHover( mHoldHoverEvent );
					break;
				}
			}
		};//end of Handler
	}

	
	/**
	 * Assigned in the constructor; field initializers run before the constructor body, so this
	 * null does not overwrite it.
	 */
	private Handler mHandler = null;
	
	
	
	public void setTriggerType( int triggerType ){
		mTriggerType = triggerType;
	}
	
	
	public int getTriggerType(){
		return mTriggerType;
	}
	
	
	public void setHoldHoverTimeOut( int timeOut ){
		mHoverHoldTimeOut = timeOut;
	}
	
	
	public int getHoldHoverTimeOut(){
		return mHoverHoldTimeOut;
	}
	
	
	public View getDragCursorView(){
		return mCursorView;
	}
	
	
	public void setDragCursorView( View cursorView ){
		mCursorView = cursorView;
	}
	
	
	public int getCursorOffsetX(){
		return mCursorOffsetX;
	}
	
	
	public int getCursorOffsetY(){
		return mCursorOffsetY;
	}
	
	
	/**
	 * Replaced at the next drag start by the DraggingConfig offsets, or by zero when the config is
	 * null.
	 */
	public void setCursorOffset( int cursorOffsetX, int cursorOffsetY ){
		mCursorOffsetX = cursorOffsetX;
		mCursorOffsetY = cursorOffsetY;
	}
	
	
	public void registerDragable( DnDDragable dragable ){
		if( mDragables == null ){
			mDragables = new ArrayList<DnDDragable>();
		}
		mDragables.add( dragable );
	}
	
	
	public void unregisterDragable( DnDDragable dragable ){
		if( mDragables != null ){
			mDragables.remove( dragable );
		}
	}
	
	
	public void registerDropable( DnDDropable dropable ){
		if( mDropables == null ){
			mDropables = new ArrayList<DnDDropable>( 2 );
		}
		mDropables.add( dropable );
	}
	
	
	public void unregisterDropable( DnDDropable dropable ){
		if( mDropables != null ){
			mDropables.remove( dropable );
		}
	}
	
	
	public void registerObserver( DnDObserver obs ){
		if( mObservers == null ){
			mObservers = new ArrayList<DnDObserver>( 2 );
		}
		mObservers.add( obs );
	}
	
	
	public void unregisterObserver( DnDObserver obs ){
		if( mObservers != null ){
			mObservers.remove( obs );
		}
	}
	
	
	public void unRegisterObserver( DnDObserver obs ){
		if( mObservers != null ){
			mObservers.remove( obs );
		}
	}

	
	//判断view的动作是否是拖拽的起始动作，点击或者长按
	public boolean onEvent( MotionEvent ev ){
		boolean consumed = false;
		
		// getAction is compared unmasked, so pointer actions and any other value return false.
		// ACTION_DOWN is handled even after detection stopped, which is what re-arms it.
		switch( ev.getAction() ){
		case MotionEvent.ACTION_DOWN:
			consumed = touchDown( ev );
			break;
			
		case MotionEvent.ACTION_UP:
			if( mStoppedBeforeNextTouchDown == false ){
				consumed = touchUp( ev );
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			if( mStoppedBeforeNextTouchDown == false ){
				consumed = touchMove( ev );
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
			if( mStoppedBeforeNextTouchDown == false ){
				consumed = touchCancel( ev );
			}
			break;
		}

		return consumed;
	}


	
	
	public boolean isDragging(){
		return mIsDragging;
	}


	
	
	/**
	 * True once this gesture's outcome is settled: either a drag started or detection was given up
	 * until the next down.
	 */
	public boolean isDetectConfirmed(){
		return mIsDragging || mStoppedBeforeNextTouchDown;
	}
	

	
	/**
	 * forceCancel runs the full cancel callbacks for an active drag before both flags are cleared.
	 */
	public void reset(){
		if( mIsDragging ){
			forceCancel();
		}
		
		mIsDragging = false;
		mStoppedBeforeNextTouchDown = false;
	}
	
	
	/**
	 * The fields are nulled after recycling so no later path reads a recycled event.
	 */
	private void releaseEvent(){
		if( mDownEvent != null ){
			mDownEvent.recycle();
			mDownEvent = null;
		}
		if( mHoldHoverEvent != null ){
			mHoldHoverEvent.recycle();
			mHoldHoverEvent = null;
		}
	}
	

	
	
	public DnDDragable getSourceDragable(){
		return mSourceDragable;
	}
	

	
	public DnDDropable getTargetDropable(){
		return mTargetDropable;
	}


	
	
	public Context getContext(){
		return mContext;
	}


	
	
	public Object getDragData(){
		return mDragData;
	}

	
	public void setDragData( Object data ){
		mDragData = data;
	}
	

	
	public Object getUserInfo(){
		return mUserInfo;
	}
	
	
	public void setUserInfo( Object info ){
		mUserInfo = info;
	}
	
	
	/**
	 * Passes a null event, so every cancel callback gets null and onCancelDragging gets
	 * forceCancel true.
	 */
	public void forceCancel(){
		if( mIsDragging == true ){
			doCancel( null );
		}
	}
	
	
	/**
	 * Leaves pending messages in place; touchMove follows it with removeMessages.
	 */
	public void stopDetectBeforeNextTouchDown(){
		mStoppedBeforeNextTouchDown = true;
		mIsDragging = false;
	}


	protected void onCancelDragging( boolean forceCancel, MotionEvent ev ){
		if( mCursorView != null ){
			destroyCursor();
		}
		// The source is told first, then the interested dropables, after the cursor window is
		// removed.
		mSourceDragable.onDragCancel( this, ev );
		
		if( mInterestedDropables != null ){
			int size = mInterestedDropables.size();
			DnDDropable droper;
			for( int i=0; i<size; i++ ){
				droper = mInterestedDropables.get( i );
				droper.onDragCancel( this, ev );
			}
		}
	}
	
	
	protected void onDraggingStart( int triggerType, MotionEvent ev ){
		// Every registered dragable hears the start, not just the source; mDragables is non-empty
		// here because judgeAndTriggerDragging throws otherwise.
		int size = mDragables.size();
		DnDDragable dragable;
		for( int i=0; i<size; i++ ){
			dragable = mDragables.get( i );
			dragable.onDraggingStart( this, ev );
		}
		
		if( mDropables != null ){
			int sizeDrop = mDropables.size();
			mInterestedDropables = new ArrayList<DnDDropable>();
			DnDDropable droper;
			for( int i=0; i<sizeDrop; i++ ){
				droper = mDropables.get( i );
				if( droper.isDragableInterested( mSourceDragable ) ){
					mInterestedDropables.add( droper );
				}
			}
			
			int sizeInterested = mInterestedDropables.size();
			for( int i=0; i<sizeInterested; i++ ){
				droper = mInterestedDropables.get( i );
				droper.onDraggingStart( this, ev, mSourceDragable );
			}
		}
	}
	
	
	protected void onDrop( MotionEvent ev ){
		if( mCursorView != null ){
			destroyCursor();
		}
		
		// With no dropables or no source this returns before any drop callback: no onDropFailed,
		// no onDnDNoAvailableTarget and no onDropEnd.
		if( mDropables == null || mDropables.size() == 0
				|| mSourceDragable == null ){
			return ;
		}
		
		boolean success = false;
		DnDDropable droper = null;
		int i, size;
		
		if( mInterestedDropables != null ){
			size = mInterestedDropables.size();
			
			// Only the first dropable whose shouldTriggerDropByEvent is true gets onDrop; later
			// ones are not asked even if it refuses.
			for( i=0; i<size; i++ ){
				droper = mInterestedDropables.get( i );
				//第二遍判断
				if( droper.shouldTriggerDropByEvent( this, ev, mSourceDragable ) ){
					if( droper.onDrop( this, ev, mSourceDragable, mDragData ) ){
						mSourceDragable.onDropSuccess( this, ev, droper );
						mTargetDropable = droper;//目标的控件，
						success = true;
					}
					else{
						// A refused drop reaches the source twice: here with fromRejected true,
						// then below with false, followed by the no-target notice.
						mSourceDragable.onDropFailed( this, ev, true );//将源控件的状态回归,放下动作被拒绝
						success = false;
					}
					
					break;
				}
				
			}
		}
		
		// Also reached when no interested dropable claimed the event or mInterestedDropables is
		// null.
		if( success == false ){
			mSourceDragable.onDropFailed( this, ev, false );
			notifyNoAvailableTarget( ev );
		}
		
		
		// Every interested dropable gets onDropEnd whatever the outcome, after the success or
		// failure callbacks.
		if( mInterestedDropables != null ){
			size = mInterestedDropables.size();
			
			for( i=0; i<size; i++ ){
				droper = mInterestedDropables.get( i );
				droper.onDropEnd( this, ev, mSourceDragable );
			}
		}
	}
	
	
	/**
	 * Order for each move: the source, then the cursor window, then the interested dropables.
	 */
	protected void onDragging( MotionEvent ev ){
		//event
		mSourceDragable.onDragging( this, ev );
		//cursor
		updateCursorPosition( ev );
		
		if( mInterestedDropables != null ){
			int size = mInterestedDropables.size();
			DnDDropable droper;
			for( int i=0; i<size; i++ ){
				droper = mInterestedDropables.get( i );
				droper.onDragging( this, ev );
			}
		}
	}
	
	
	private boolean touchDown( MotionEvent ev ){
		// A down that arrives while a drag is still active drops that drag at the new down
		// position before detection restarts.
		if( mIsDragging == true ){//上一次拖拽没有正常结束，先按抬起处理
			Log.e( "DnDDetector", "eroror when touch down" );
			touchUp( ev );
			mIsDragging = false;
		}
		
		// Cancels the previous gesture's timers and recycles its copies before taking a fresh
		// copy, because the framework reuses MotionEvent objects after dispatch.
		removeMessages();
		mDownEvent = MotionEvent.obtain( ev );
		mStoppedBeforeNextTouchDown = false;
		mIsDragging = false;
		if( mTriggerType == TRIGGER_TYPE_LONG_PRESS ){
			// For example, with a long-press timeout of 500 ms and a tap timeout of 100 ms, the
			// drag check runs 600 ms after the down.
			mHandler.sendEmptyMessageDelayed( MSG_LONG_PRESS, LONG_PRESS_TIME_OUT + TAP_TIME_OUT );
		}
		else if( mTriggerType == TRIGGER_TYPE_TAP_TIME_OUT ){
			mHandler.sendEmptyMessageDelayed( MSG_TAP_TIME_OUT, TAP_TIME_OUT );
		}
		
		return false;
	}
	
	
	private boolean touchMove( MotionEvent ev ){
		boolean consumed = false;
		int curX = (int) ev.getRawX();
		int curY = (int) ev.getRawY();
		
		if( mIsDragging == true ){
			
			notifyWillDragging( ev );
			
			onDragging( ev );
			
			notifyDidDragging( ev );
			
			// On the first dragging move the anchor is this event, so the distance is zero and no
			// hover timer starts until the finger leaves the slop square.
			if( mHoldHoverEvent == null ){
				mHoldHoverEvent = MotionEvent.obtain( ev );
			}
			int lastX = (int) mHoldHoverEvent.getRawX();
			int lastY = (int) mHoldHoverEvent.getRawY();
			// Compared per axis, a square rather than a circle: with slop 8, moving from (100,200)
			// to (109,200) gives 9 > 8 and restarts the timer, while (108,208) does not.
			if( Math.abs( lastX - curX ) > TOUCH_SLOP
					|| Math.abs( lastY - curY ) > TOUCH_SLOP ){
				
				mHandler.removeMessages( MSG_HOLD_HOVER );
				if( mHoldHoverEvent != null ){
					mHoldHoverEvent.recycle();
					mHoldHoverEvent = null;
				}
				mHoldHoverEvent = MotionEvent.obtain( ev );
				
				mHandler.sendEmptyMessageDelayed( MSG_HOLD_HOVER, mHoverHoldTimeOut );
			}
			
			consumed = true;
		}
		else{
			//not dragging yet, but moving, invoke auto cancel.
			int downX = (int) mDownEvent.getRawX();
			int downY = (int) mDownEvent.getRawY();
			// Leaving the slop square around the down point before the timer fires gives up
			// detection, for example slop 8, down (100,200), move (109,200). removeMessages then
			// cancels the pending trigger.
			if( Math.abs( downX - curX ) > TOUCH_SLOP
					|| Math.abs( downY - curY ) > TOUCH_SLOP ){
				//All event will be discard
				stopDetectBeforeNextTouchDown();
				//and return false
				removeMessages();//主动停止拖拽
			}
		}
		
		return consumed;
	}


	/**
	 * @param ev
	 * @return
	 * 找到第一个愿意由该事件触发拖拽的Dragable并开始拖拽
	 */
	private boolean judgeAndTriggerDragging( MotionEvent ev ){
		boolean consumed = true;
		
		if( mDragables == null || mDragables.size() == 0 ){
			throw new RuntimeException( "DnDDetector should have at lease one Dragable" ); 
		}
		
		int size, i;
		size = mDragables.size();
		DnDDragable dragable;
		// The first dragable in registration order that accepts the event wins.
		for( i=0; i<size; i++ ){
			dragable = mDragables.get( i );
			//判断拖拽
			if( dragable.shouldTriggerDraggingByEvent( this, ev, mDropables ) ){//去拖拽，触发拖拽事件
				DraggingConfig conf = dragable.getDraggingConfig( this, ev );//配置拖拽
				mSourceDragable = dragable;//源
				
				// A null config clears data, cursor and offsets so nothing carries over from an
				// earlier drag or setter.
				if( conf != null ){
					mDragData = conf.mDraggingData;//数据
					mCursorView = conf.mCursorView;//arrow view
					mCursorOffsetX = conf.mCursorOffsetX;
					mCursorOffsetY = conf.mCursorOffsetY;
				}
				else{
					mDragData = null;
					mCursorView = null;
					mCursorOffsetX = 0;
					mCursorOffsetY = 0;
				}
				
				notifyWillStart( ev );
				//拖拽事件
				mIsDragging = true;
				// mIsDragging is set first, so these callbacks see isDragging() true; the cursor
				// window is added only after dragables and dropables are told.
				onDraggingStart( mTriggerType, ev );
				
				if( mCursorView != null ){
					//show draggable view
					showDraggingCursor( (int) ev.getRawX(), (int) ev.getRawY() );
				}
				
				notifyDidStart( ev );
				
				return consumed;
			}
		}
		
		//没有可用的拖拽，拖拽源
		stopDetectBeforeNextTouchDown();
		// Detection is already stopped here, so the rest of this gesture is ignored.
		notifyNoAvailableSource( ev );
		
		consumed = false;//消息没有被消耗
		
		return consumed;
	}
	
	private boolean touchCancel( MotionEvent ev ){
		boolean consumed = false;
		
		// Cancels a pending trigger so a cancelled gesture cannot start a drag later.
		removeMessages();
		
		if( mIsDragging == false ){
			consumed = false;
		}
		else{
			doCancel( ev );
			
			consumed = true;
		}
		
		return consumed;
	}


	/**
	 * @param ev
	 * 取消拖拽
	 */
	private void doCancel( MotionEvent ev ){
		removeMessages();
		
		notifyWillCancel( ev );
		
		// forceCancel is true only when reached from forceCancel, the one caller that passes a
		// null event.
		onCancelDragging( ev == null, ev );
		
		mIsDragging = false;
		
		notifyDidCancel( ev );
		
		// Cleared after notifyDidCancel so observers can still read source and target during the
		// callbacks.
		mSourceDragable = null;
		mTargetDropable = null;
		mInterestedDropables = null;
	}
	
	
	private boolean touchUp( MotionEvent ev ){
		boolean consumed = false;
		// Timers go first so a pending trigger or hover cannot fire after the finger lifts.
		removeMessages();
		if( mIsDragging == true ){
			notifyWillDrop( ev );
			onDrop( ev );
			notifyDidDrop( ev );
			mIsDragging = false;
			
			//release resource and reference
			mTargetDropable = null;
			// Cleared after notifyDidDrop, so observers can read getTargetDropable in
			// onDnDDidDrop; it stays null when no dropable accepted.
			mSourceDragable = null;
			mDragData = null;
			mInterestedDropables = null;
			
			consumed = true;
		}
		
		return consumed;
	}
	

	/**
	 * 删除handler中所有黏贴拖拽的消息队列
	 */
	private void removeMessages(){
		// Also recycles mDownEvent and mHoldHoverEvent through releaseEvent.
		mHandler.removeMessages( MSG_LONG_PRESS );
		mHandler.removeMessages( MSG_HOLD_HOVER );
		mHandler.removeMessages( MSG_TAP_TIME_OUT );
		
		releaseEvent();//释放资源
	}
	
	
	private void showDraggingCursor( int curX, int curY ){
		mCursorLayoutParams = new LayoutParams();
		
		mCursorLayoutParams.width = LayoutParams.WRAP_CONTENT; 
		mCursorLayoutParams.height = LayoutParams.WRAP_CONTENT;
		// FLAG_NOT_FOCUSABLE keeps the cursor window from taking key focus, and
		// FLAG_LAYOUT_IN_SCREEN lets x and y act as screen coordinates, matching the raw
		// coordinates used here.
		mCursorLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_KEEP_SCREEN_ON
		 | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		mCursorLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;//左上角位置
		// The cursor's top-left sits up and left of the finger by the offset: touch (300,400) with
		// offset (20,30) puts it at (280,370).
		mCursorLayoutParams.x = curX - mCursorOffsetX;//偏移光标的位置
		mCursorLayoutParams.y = curY - mCursorOffsetY;
		mCursorLayoutParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
		
		mWm.addView( mCursorView, mCursorLayoutParams );//光标至于view区域的上层,光标状态
	}
	
	
	private void updateCursorPosition( MotionEvent ev ){
		if( mCursorLayoutParams == null ){
			//no cursor shown for this dragging
			return;
		}
		int curX = (int) ev.getRawX();
		int curY = (int) ev.getRawY();
		
		mCursorLayoutParams.x = curX - mCursorOffsetX;
		mCursorLayoutParams.y = curY - mCursorOffsetY;
		
		mWm.updateViewLayout( mCursorView, mCursorLayoutParams );
	}
	
	
	private void destroyCursor(){
		// Nulling both lets onDrop and onCancelDragging skip removal when no window exists.
		mWm.removeView( mCursorView );
		mCursorLayoutParams = null;
		mCursorView = null;
	}
	
	
	//////////////////////////////////////////////////////////
	//						notification
	//////////////////////////////////////////////////////////
	
	private void notifyWillStart( MotionEvent ev ){
		// Each notify helper calls observers in registration order and does nothing when none were
		// registered.
		if( mObservers != null ){
			for( DnDObserver obs : mObservers ){
				obs.onDnDWillStart( this, ev );
			}
		}
	}
	
	
	private void notifyDidStart( MotionEvent ev ){
		if( mObservers != null ){
			for( DnDObserver obs : mObservers ){
				obs.onDnDDidStart( this, ev );
			}
		}
	}

	
	private void notifyWillDragging( MotionEvent ev ){
		if( mObservers != null ){
			for( DnDObserver obs : mObservers ){
				obs.onDnDWillDragging( this, ev );
			}
		}
	}
	
	
	private void notifyDidDragging( MotionEvent ev ){
		if( mObservers != null ){
			for( DnDObserver obs : mObservers ){
				obs.onDnDDidDragging( this, ev );
			}
		}
	}
	
	
	private void notifyWillHoldHover( MotionEvent ev ){
		if( mObservers != null ){
			for( DnDObserver obs : mObservers ){
				obs.onDnDWillHoldHover( this, ev );
			}
		}
	}
	
	
	private void notifyDidHoldHover( MotionEvent ev ){
		if( mObservers != null ){
			for( DnDObserver obs : mObservers ){
				obs.onDnDDidHoldHover( this, ev );
			}
		}
	}
	
	
	private void notifyWillCancel( MotionEvent ev ){
		if( mObservers != null ){
			for( DnDObserver obs : mObservers ){
				// Each observer gets onDnDWillEnd before onDnDWillCancel, and onDnDDidCancel
				// before onDnDDidEnd, so the End pair wraps the cancel for that observer before
				// the next one is called.
				obs.onDnDWillEnd( this, ev );
				obs.onDnDWillCancel( this, ev );
			}
		}
	}
	
	
	private void notifyDidCancel( MotionEvent ev ){
		if( mObservers != null ){
			for( DnDObserver obs : mObservers ){
				obs.onDnDDidCancel( this, ev );
				obs.onDnDDidEnd( this, ev );
			}
		}
	}
	
	
	private void notifyWillDrop( MotionEvent ev ){
		if( mObservers != null ){
			for( DnDObserver obs : mObservers ){
				// Same wrapping as for cancel: End surrounds Drop for each observer in turn.
				obs.onDnDWillEnd( this, ev );
				obs.onDnDWillDrop( this, ev );
			}
		}
	}
	
	
	private void notifyDidDrop( MotionEvent ev ){
		if( mObservers != null ){
			for( DnDObserver obs : mObservers ){
				obs.onDnDDidDrop( this, ev );
				obs.onDnDDidEnd( this, ev );
			}
		}
	}
	
	
	private void notifyNoAvailableTarget( MotionEvent ev ){
		if( mObservers != null ){
			for( DnDObserver obs : mObservers ){
				obs.onDnDNoAvailableTarget( this, ev );
			}
		}
	}
	
	
	private void notifyNoAvailableSource( MotionEvent ev ){
		if( mObservers != null ){
			for( DnDObserver obs : mObservers ){
				obs.onDnDNoAvailableSource( this, ev );
			}
		}
	}
	
	////////////////////////////////////////////////////////////
	//
	//		interface for outside of Library
	//
	////////////////////////////////////////////////////////////
	
	public static class DraggingConfig{
		public Object mDraggingData;//data carried by the dragging
		public View mCursorView;//dragging cursor view
		
		public int mCursorOffsetX;//x offset of the cursor view from the touch point
		public int mCursorOffsetY;//y offset of the cursor view from the touch point
	}
}
