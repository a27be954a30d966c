/*
 * Shows a wait dialog with no dimming behind it; its content is a semi-transparent background
 * image with a spinning cursor image on top, both loaded from app assets. onCreate reads the
 * screen density from the main activity and registers a show listener. The view tree and the
 * rotation are built inside that listener, so they are rebuilt on each show.
 */
package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.io.IOException;
import java.io.InputStream;

public class AMWaitCursorView extends ProgressDialog{

    private AMWaitCursorView mThis;
    private float mDensity;

    public AMWaitCursorView(Context context) {
        super(context);
    }

    public AMWaitCursorView(Context context, int theme) {
        super(context, theme);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mThis = this;
        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        mThis.getWindow().getAttributes().dimAmount = 0.0f;

        DisplayMetrics dm = new DisplayMetrics();
        MobServiceApp.Instance().getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Density scales the background image's pixel size in the show listener; at density 2.0 a
        // 60-pixel-wide image gets a 120-pixel-wide slot.
        mDensity = dm.density;

        mThis.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Activity mainActivity = MobServiceApp.Instance().getMainActivity();
                Context context = mThis.getContext();

                ImageView bkView = new ImageView(context);
                ImageView waitcursorView = new ImageView(context);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                AssetManager assetManager;
                try {
                    assetManager = mainActivity.getAssets();
                    InputStream is = assetManager.open("images/waitcursorbk.png");
                    Bitmap bitmapbk = BitmapFactory.decodeStream(is);
                    is.close();
                    bkView.setImageBitmap(bitmapbk);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        // An image alpha of 100 out of 255 makes the background partly
                        // transparent. The call needs API 16, so older devices show it opaque.
                        bkView.setImageAlpha(100);
                    }
                    // Both views share these params, so the cursor image is laid out at the
                    // background's scaled size. If opening the background asset fails, both views
                    // stay wrap-content.
                    params.width = (int) (bitmapbk.getWidth() * mDensity);
                    params.height = (int) (bitmapbk.getHeight() * mDensity);

                    is = assetManager.open("images/waitcursor.png");
                    waitcursorView.setImageBitmap(BitmapFactory.decodeStream(is));
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                RelativeLayout rl = new RelativeLayout(context);
                rl.setGravity(Gravity.CENTER);
                rl.addView(bkView, params);
                // Added second, so it is drawn on top of the background.
                rl.addView(waitcursorView, params);
                mThis.setContentView(rl);

                // Rotates about the view's centre, one full turn every 3000 ms, repeating without
                // end at constant speed.
                Animation anim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setDuration(3000);
                anim.setInterpolator(new LinearInterpolator());
                waitcursorView.setAnimation(anim);
            }
        });
    }


}
