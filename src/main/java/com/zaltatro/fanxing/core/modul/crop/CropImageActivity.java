package com.zaltatro.fanxing.core.modul.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.widget.crop.ImageItem;

/**
 * Crops the picture given as the intent's data to the aspect aspectX:aspectY (the centre part;
 * freeCrop or 0 keeps the whole picture), scaled to outputX x outputY when "scale" is set, and
 * shows it. "确定" returns RESULT_OK with the cropped bitmap in extra "data" and the source in
 * the result's data; "取消" returns RESULT_CANCELED.
 */
public class CropImageActivity extends BaseUIActivity {

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("裁剪图片");
        final Uri source = getIntent().getData();
        cropped = source == null ? null : crop(new ImageItem(getContentResolver(), source).getBitmap(true));

        FrameLayout root = new FrameLayout(this);
        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (cropped != null) {
            preview.setImageBitmap(cropped);
        }
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText("取消");
        Button ok = new Button(this);
        ok.setText("确定");
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropped == null) {
                    ToastUtils2.makeTextToast(CropImageActivity.this, "图片读取失败");
                    setResult(Activity.RESULT_CANCELED);
                } else {
                    // "inline-data": the picture is in extra "data", as the caller reads it.
                    Intent result = new Intent("inline-data");
                    result.setData(source);
                    result.putExtra("data", cropped);
                    setResult(Activity.RESULT_OK, result);
                }
                finish();
            }
        });
        if (cropped == null) {
            ToastUtils2.makeTextToast(this, "图片读取失败");
        }
    }

    private Bitmap crop(Bitmap src) {
        if (src == null) {
            return null;
        }
        Intent in = getIntent();
        String path = in.getStringExtra("EXTRA_SELECTION_PATH");
        int degrees = BitmapUtil.getRotateDegree(path != null ? path : (in.getData() != null ? in.getData().getPath() : null));
        Bitmap bitmap = BitmapUtil.rotate(src, degrees);
        int aspectX = in.getIntExtra("aspectX", 0);
        int aspectY = in.getIntExtra("aspectY", 0);
        boolean freeCrop = in.getBooleanExtra("freeCrop", false);
        if (!freeCrop && aspectX > 0 && aspectY > 0) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int cw = w;
            int ch = w * aspectY / aspectX;
            if (ch > h) {
                ch = h;
                cw = h * aspectX / aspectY;
            }
            bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        }
        int outX = in.getIntExtra("outputX", 0);
        int outY = in.getIntExtra("outputY", 0);
        if (in.getBooleanExtra("scale", false) && outX > 0 && outY > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, outX, outY, true);
        }
        return bitmap;
    }
}
