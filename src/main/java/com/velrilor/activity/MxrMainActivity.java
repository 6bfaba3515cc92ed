/*
 * A demo screen for the scanning library with buttons to scan, train, set bitmap size and go back.
 * Scan checks the camera and storage permissions, then opens MxrCaptureActivity and shows the
 * returned "extra_string" text. Train creates the markers file, counts the images under fileAll,
 * and sizes the marker array from that count. The create button parses width and height into
 * widthBitmap and heightBitmap.
 */
package com.velrilor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velrilor.R;
import com.velrilor.plug.OpencvUtils;
import com.velrilor.utils.FileUtils;
import com.velrilor.zbar.MxrCaptureActivity;

import java.util.List;

public class MxrMainActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for MxrCaptureActivity; onActivityResult only reacts to this code.
     */
    private static final int REQUEST_CODE_SCAN = 0x0;
    private static final int REQUEST_CODE_TAKE_PICTURE = 456;
    private Button btn_scan;
    private Button btn_train;
    private Button btn_book;
    private TextView tv_scanResult;
    private Button btn_create;
    ImageButton iv_back;
    EditText tv_width;
    EditText tv_height;
    EditText tv_size;

    FileUtils utls = new FileUtils();
    OpencvUtils opencvUtils = new OpencvUtils();

    String path = "";
    int[] marker;

    /**
     * Defaults used until the create button parses valid sizes.
     */
    int widthBitmap = 640;
    int heightBitmap = 480;
    String fileAll = "/testopencv";

    /**
     * Runs on the main thread. what 1 shows a success toast, what 2 a failure toast, and any other
     * value is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(MxrMainActivity.this, "训练成功------", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(MxrMainActivity.this, "训练失败------", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mxr_activity_main);

        btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_train = (Button) findViewById(R.id.btn_train);
        btn_book = (Button) findViewById(R.id.btn_book);
        tv_scanResult = (TextView) findViewById(R.id.tv_scanResult);
        btn_create = (Button) findViewById(R.id.btn_create);
        tv_width = (EditText) findViewById(R.id.tv_width);
        tv_height = (EditText) findViewById(R.id.tv_height);
        tv_size = (EditText) findViewById(R.id.tv_size);
        iv_back = (ImageButton) findViewById(R.id.iv_back);


        btn_scan.setOnClickListener(this);
        btn_train.setOnClickListener(this);
        btn_create.setOnClickListener(this);
        btn_book.setOnClickListener(this);
        iv_back.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Camera permission is requested first with code 1, then storage with code 2. When a
        // request is made the scan does not start in this tap; a later tap checks again.
        if (i == R.id.btn_scan) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        1);
                return;
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
            } else {
                goScan(1);
            }

        } else if (i == R.id.btn_train) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Training needs storage read access. It uses request code 3 and trains only when
                // access is already granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
            } else {
                train();
            }

        } else if (i == R.id.btn_create) {
            String width = tv_width.getText().toString().trim();
            String height = tv_height.getText().toString().trim();
            // Only width is checked for emptiness. Once width is filled, both fields must hold
            // integers or the click is ignored.
            if (!TextUtils.isEmpty(width)) {
                try {
                    // Width goes into a local first, so if height fails to parse neither field
                    // changes. For example, "800" and "" leave the size at 640x480.
                    int parsedWidth = Integer.valueOf(width);
                    heightBitmap = Integer.valueOf(height);
                    widthBitmap = parsedWidth;
                } catch (NumberFormatException e) {
                    return;
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {

                }
            }).start();

        } else if (i == R.id.btn_book) {


        } else if (i == R.id.iv_back) {
            finish();
        }

    }

    /**
     * Creates the markers file, lists image files from fileAll, and shows their count. The marker
     * array is then sized from that text: 12 images give "12" and an int[12], and no images give
     * an empty array. path is also reset to empty.
     */
    private void train() {
        //创建训练文件
        String train = "/markers.mxr";
        FileUtils.createFile(train);
        Log.i("onCreate: ", "初始化成功----");
        List<String> imageFileSD = FileUtils.getFileFromSD(fileAll);
        tv_size.setText("" + imageFileSD.size());
        marker = new int[Integer.valueOf(tv_size.getText().toString().trim())];
        path = "";


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 开始扫码
     */
    private void goScan(int scanType) {
        // scanType travels as the "type" extra, and the result returns under REQUEST_CODE_SCAN.
        startActivityForResult(new Intent(this, MxrCaptureActivity.class).putExtra("type", scanType), REQUEST_CODE_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only successful scans that carry data update the label. The text is read from the
        // "extra_string" extra.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getExtras().getString("extra_string");
                tv_scanResult.setText("扫描结果：" + content);
            }
        }
    }
}
