/*
 * A Gallery whose touch handling goes through an optional GestureDetector set from outside, and
 * which acts only on what that detector reports.
 */
package com.syviria.dreambook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

public class OpearationGallery extends Gallery{  
	  
    private GestureDetector mGestureDetector = null;  
  
    public OpearationGallery(Context context) {  
        this(context, null);  
    }  
  
    public OpearationGallery(Context context, AttributeSet attrs) {  
        this(context, attrs, 0);  
    }  
  
    public OpearationGallery(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  
  
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
        // Without a detector the gallery never handles touches itself; with one,
        // the rest of the gesture is passed to the detector (it already saw the down).
        if (mGestureDetector != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }
            return mGestureDetector.onTouchEvent(event);
        }
        return false;  
    }  
  
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent event) {  
        // With no detector every event is intercepted, so the children get no touches. With a
        // detector, the event is intercepted only when the detector reports it handled it.
        boolean continueEvent = false;
        
        if (mGestureDetector != null) {  
            continueEvent = mGestureDetector.onTouchEvent(event);  
        } else {  
            continueEvent = true;  
        }  
        
        return continueEvent;
    }  
  
    /**
     * The detector can be swapped at any time, and null brings back the behaviour with no
     * detector.
     */
    public void setGestureDetector(GestureDetector gestureDetector) {  
        this.mGestureDetector = gestureDetector;  
    }  
}
