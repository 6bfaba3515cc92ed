/*
 * A dialog that the user cannot close with the back key or an outside tap.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

import com.syviria.dreambook.R;

public class MyDialog extends Dialog{  
	  
    /** 
     * 只有控件的style构造,我们在这里初始化样式, 
     * 以后可以直接new了. 
     * @param context 
     */
	public MyDialog(Context context) {  
        super(context);  
        // Only this constructor applies the custom animation and background; the themed one does
        // not.
        Window w = getWindow();  
        w.setWindowAnimations(R.style.pic_dialog);  
        w.setBackgroundDrawableResource(R.drawable.alpha);  
        setCanceledOnTouchOutside(false);  
    }  
  
    public MyDialog(Context context, int theme) {  
        super(context, theme);  
        setCanceledOnTouchOutside(false);  
    }  
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the dialog's default cancel never runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){  
			return true;  
		}
		return super.onKeyDown(keyCode, event);
	}
    
	
}
