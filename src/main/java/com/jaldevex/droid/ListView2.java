/*
 * A ListView that asks its parents not to intercept touches on press and release, and can zero its
 * cache color hint.
 */
package com.jaldevex.droid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListView2 extends ListView {

	public ListView2(Context context) {
		super(context);
	}
	public ListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
			// Both ACTION_DOWN and ACTION_UP make the same request; other actions go straight to
			// ListView's own handling.
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
				super.requestDisallowInterceptTouchEvent(true);
			else if (ev.getAction() == MotionEvent.ACTION_UP)
				super.requestDisallowInterceptTouchEvent(true);			
			return super.onTouchEvent(ev);			
	}
	public void clearColorHint() {
		super.setCacheColorHint(0);
	}

}
