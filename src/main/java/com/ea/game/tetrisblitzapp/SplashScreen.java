/*
 * Shows a splash image that fills the window by adding a custom View to a given FrameLayout, and
 * removes it again in CloseSplashScreen. The view draws one of two bitmap resources, picked by the
 * canvas's height-to-width ratio and stretched over the whole canvas.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Timer;

public class SplashScreen {

    private Activity m_Activity;
    private View m_SplashView;
    private FrameLayout m_FrameLayout;
    private Timer LifeCicleTimer;

    public SplashScreen()
    {

    }

    /**
     * The view is added here, so the splash shows as soon as the layout does. CloseSplashScreen
     * relies on this constructor, since the no-argument one leaves the layout null.
     */
    public SplashScreen(Activity Activity, FrameLayout FrameLayout )
    {
        this.m_Activity = Activity;
        m_SplashView = new ImageView(m_Activity);
        m_FrameLayout = FrameLayout;
        m_FrameLayout.addView( m_SplashView );
    }

    public void CloseSplashScreen()
    {
        m_FrameLayout.removeView(m_SplashView);
    }

    private static class ImageView extends View
    {
        private final Bitmap mBitmap;
        private final Bitmap mTabBitmap;
        private final float  tabAspectRatio = 1.45f;

        public ImageView(Context context)
        {
            super(context);
            setFocusable(true);
            mBitmap = BitmapFactory.decodeResource(getResources(), TetrisR.drawable.splash_screen);
            mTabBitmap = BitmapFactory.decodeResource(getResources(), TetrisR.drawable.splash_screen_tab);
        }

        @Override protected void onDraw(Canvas canvas) {
            int iWidth = canvas.getWidth();
            int iHeight = canvas.getHeight();

            Bitmap pBitmap;
            // Ratios up to 1.45 use the tab image. A 1536x2048 canvas gives 1.33 and gets the tab
            // image; a 1080x1920 canvas gives 1.78 and gets the regular one.
            if( (float)iHeight / (float)iWidth <= tabAspectRatio )
            {
                pBitmap = mTabBitmap;
            }
            else
            {
                pBitmap = mBitmap;
            }


            // The source is the whole bitmap and the target the whole canvas, so the image is
            // scaled without keeping its aspect ratio.
            canvas.drawBitmap(pBitmap, new Rect(0, 0, pBitmap.getWidth(), pBitmap.getHeight()), new Rect(0, 0, iWidth, iHeight), null);
        }
    }
}
