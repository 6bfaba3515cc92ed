/*
 * Centered brightness dialog with a seek bar on the system's 0–255 scale that starts at the
 * current system brightness. Each progress change sets this dialog window's brightness and also
 * writes the value to system settings in manual mode. The close icon dismisses the dialog.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

public class LightControlDialog extends Dialog implements SeekBar.OnSeekBarChangeListener{
    private Context mContext;
    private SeekBar lightControl;
    private ImageView lcClose;

    public LightControlDialog(Context context) {
        super(context, R.style.vipCustomDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init(){

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.light_control_dialog_layout, null);//亮度调节对话框布局
        this.setContentView(view);

        lightControl = (SeekBar) view.findViewById(R.id.lc_light_seekBar);
        // The 0–255 range matches the system brightness setting, so values pass between the bar
        // and settings unconverted.
        lightControl.setMax(255);
        // If the setting can't be read, getSystemBrightness returns 0 and the bar starts at zero.
        // The listener is attached afterwards, so this initial value writes nothing back.
        lightControl.setProgress(getSystemBrightness());
        lightControl.setOnSeekBarChangeListener(this);

        lcClose = (ImageView) view.findViewById(R.id.lc_close);
        lcClose.setOnClickListener(new ClickListener());

        //获得窗口
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        mContext.getResources().getDisplayMetrics();
        p.width =WindowManager.LayoutParams.WRAP_CONTENT;   //宽度
        p.height=WindowManager.LayoutParams.WRAP_CONTENT;   //高度
        dialogWindow.setAttributes(p);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        // Called for user drags and for programmatic changes alike, so each step rewrites both the
        // window and the system setting.
        changeAppBrightness(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * -1 makes the window follow the system again; any other value becomes a 0–1 fraction with 0
     * or below raised to 1, so 128 gives about 0.50 and 0 gives 1/255, about 0.004. The raw value
     * is then saved to system settings.
     */
    public void changeAppBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);
        ContentResolver resolver = mContext.getContentResolver();
        saveBrightness(resolver, brightness);
    }

    /**
     * Switches brightness mode to manual (0) before writing the value, then notifies observers of
     * the brightness URI. Writing system settings needs the WRITE_SETTINGS permission.
     */
    public static void saveBrightness(ContentResolver resolver, int brightness) {
        Settings.System.putInt(resolver, "screen_brightness_mode", 0);
        final Uri uri = Settings.System
                .getUriFor("screen_brightness");
        Settings.System.putInt(resolver, "screen_brightness",
                brightness);
        resolver.notifyChange(uri, null);
    }

    private int getSystemBrightness() {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * Only the close icon is handled, and repeat clicks caught by MoreClickPreventUtil are
     * ignored.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            int viewId = view.getId();
            if (viewId == R.id.lc_close) {//关闭

                dismiss();

            }
        }
    }
}
