/*
 * Shows a two-step instruction image over its parent. Each click on the view advances a stage,
 * first swapping to the second image and then hiding the view.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norteren.goddess.R;

public class HowToView extends RelativeLayout {


	public HowToView(Context context) {
		super(context);
	}

	public HowToView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	ImageView image;
	int currentStage = 0;
	
	/**
	 * Runs from onFinishInflate because the child with id image exists only after inflation.
	 */
	private void init(){
		image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.how_to_1);
        setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextStage();
			}
		});
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
	
	public void setImage(int id){
		image.setImageResource(id);
	}

	public void nextStage(){
		// This uses a post-increment: stage 0 shows the second image, stage 1 hides the view, and
		// later clicks match no case.
		switch (currentStage++) {
		case 0:
			setImage(R.drawable.how_to_2);
			break;
		case 1:
			hide();
			break;
		}
	}
	
	public void hide(){
		setVisibility(View.GONE);
	}
}
