/*
 * Builds a floating popup with a row of three quality buttons and a row of start and pause
 * buttons, and links it to the shared SharePlus recorder. The constructor lays out the views first
 * and then registers start, stop, pause and resume adapters on the SharePlus singleton. Each
 * adapter is given this panel, so it can reach the package-private buttons and the isStarted and
 * isPaused flags. show and hide only display or dismiss the popup built in the constructor.
 */
package net.qualeren.sdk.shareplus;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class RecordControlPanel {

  static final String TAG = RecordControlPanel.class.getName();

  private Context context;

  private PopupWindow popupWindow;
  private LinearLayout rootLayout;
  private LinearLayout qualityRow;
  private LinearLayout controlRow;
  private Button svqButton;
  private Button hvqButton;
  private Button uvqButton;
  Button startButton;
  Button pauseButton;
  private Button stopButton;

  /**
   * Both flags start false and nothing in this class changes them, so their values come from other
   * classes in the package.
   */
  boolean isStarted = false;
  boolean isPaused = false;

  public RecordControlPanel(Context context) {
    this.context = context;

    buildLayout();
    registerRecorderListeners();
  }

  private void registerRecorderListeners() {
    SharePlus.getInstance().setOnStartListener(new StartListenerAdapter(this));
    SharePlus.getInstance().setOnStopListener(new StopListenerAdapter(this));
    SharePlus.getInstance().setOnPauseListener(new PauseListenerAdapter(this));
    SharePlus.getInstance().setOnResumeListener(new ResumeListenerAdapter(this));
  }

  public void show() {
    // The popup is placed against the right edge with a 10-pixel offset, then update moves it to
    // x=0, y=0 for that gravity and sizes it 300 by 160 pixels.
    popupWindow.showAtLocation(rootLayout, Gravity.RIGHT, 10, 10);
    popupWindow.update(0, 0, 300, 160);
  }

  public void hide() {
    popupWindow.dismiss();
  }

  private void buildLayout() {
    // The PopupWindow is created before its content and receives rootLayout only at the end,
    // through setContentView.
    popupWindow = new PopupWindow(this.context);
    rootLayout = new LinearLayout(this.context);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    rootLayout.setGravity(Gravity.CENTER);

    qualityRow = new LinearLayout(this.context);
    qualityRow.setOrientation(LinearLayout.HORIZONTAL);
    qualityRow.setGravity(Gravity.CENTER);

    controlRow = new LinearLayout(this.context);
    controlRow.setOrientation(LinearLayout.HORIZONTAL);
    controlRow.setGravity(Gravity.CENTER);

    // Quality buttons wrap their text, and each gets its own label and click listener.
    ViewGroup.LayoutParams qlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    svqButton = new Button(this.context);
    svqButton.setText("SVQ");
    svqButton.setGravity(Gravity.CENTER);
    svqButton.setOnClickListener(svqClickListener);
    qualityRow.addView(svqButton, qlp);

    hvqButton = new Button(this.context);
    hvqButton.setText("HVQ");
    hvqButton.setGravity(Gravity.CENTER);
    hvqButton.setOnClickListener(hvqClickListener);
    qualityRow.addView(hvqButton, qlp);

    uvqButton = new Button(this.context);
    uvqButton.setText("UVQ");
    uvqButton.setGravity(Gravity.CENTER);
    uvqButton.setOnClickListener(uvqClickListener);
    qualityRow.addView(uvqButton, qlp);

    ViewGroup.LayoutParams olp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    startButton = new Button(this.context);
    startButton.setText("Start");
    startButton.setOnClickListener(startClickListener);
    startButton.setGravity(Gravity.CENTER);
    controlRow.addView(startButton, olp);

    pauseButton = new Button(this.context);
    pauseButton.setText("Pause");
    pauseButton.setOnClickListener(pauseClickListener);
    pauseButton.setGravity(Gravity.CENTER);
    controlRow.addView(pauseButton, olp);

    // Both rows span the popup's width and are stacked top to bottom, with the quality row first
    // and the controls below it.
    ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    rootLayout.addView(qualityRow, rlp);
    rootLayout.addView(controlRow, rlp);

    popupWindow.setContentView(rootLayout);
  }

  /**
   * Field initialisers run before the constructor body, so these listeners already exist when
   * buildLayout attaches them, even though they are declared below it.
   */
  private View.OnClickListener startClickListener = new StartClickListener(this);

  private View.OnClickListener pauseClickListener = new PauseClickListener(this);

  private View.OnClickListener stopClickListener = new StopClickListener(this);

  private View.OnClickListener svqClickListener = new SvqClickListener(this);

  private View.OnClickListener hvqClickListener = new HvqClickListener(this);

  private View.OnClickListener uvqClickListener = new UvqClickListener(this);
}
