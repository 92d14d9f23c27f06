/*
 * A custom View draws a rounded thumb at pixel offset mY with the current Y value written inside
 * it, and turns touches into a position percentage posted to a Handler. Each touch goes through
 * Sb_Send_Param, which stores the offset, recomputes the track height mYMax and sends message 304.
 * setYValue with a range maps a value back to an offset, but only once mYMax is non-zero, after a
 * first touch or a landscape draw. setParam must supply the thumb width and bottom margin, since
 * IconSizeX starts at 0.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.utility.LogUtil;

public class GraphVirtScrollbar extends View {
    private Handler mHandler;
    private Paint mPaintRect;

    private Paint mPaintText;

    /**
     * mY is the thumb's top edge in pixels and mYMax the usable track height (view height minus
     * Y_Margine); mYMax stays 0 until Sb_Send_Param runs.
     */
    private int mY, mYMax;
    private int IconSizeX ;
    private final int IconSizeY = 40;
    private int Y_Margine = 0;

    private Context mContext;

    private double Y_Val;
    /**
     * Sentinel for both mY and Y_Val meaning no position or value yet; with it Y_Val draws as
     * empty text.
     */
    private final int DefYVal = 100000;

    public GraphVirtScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
        mPaintRect = new Paint();

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaintRect.setColor(App.getAppColor(R.color.graph_vscroll_background));
        mPaintRect.setStrokeWidth(0);
        mPaintRect.setStyle(Paint.Style.FILL);

        mPaintText.setColor(App.getAppColor(R.color.graph_vscroll_text));

        mY = 0;
        this.mY = this.DefYVal;
        Y_Val = this.DefYVal;
        mYMax = 0;
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);


        // A negative mY comes from setYValue for an out-of-range value; this frame draws nothing
        // and mY is reset to 0.
        if (mY < 0) {
            mY = 0;
            return;
        }else if (mY == this.DefYVal) {
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                float height = 0.1f;
                Sb_Send_Param(height);
            }
        }else if(mY > (getHeight() - Y_Margine)){
            float height = getHeight() - Y_Margine;
            mY = (int)height;
        }

        // draw Rect
        canvas.drawRoundRect(new RectF(0, mY, IconSizeX, mY + IconSizeY), 20, 20, mPaintRect);

        // draw text
        float txt_x = IconSizeX / 2;

        String str = "";
        if (Y_Val != DefYVal) {
            str = String.format("%.1f", this.Y_Val);
        }

        // Longer text gets a smaller sp size: "12.3" uses 10, "123.4" uses 9, "-123.4" uses 8.
        int tstSz = 10;
        if (str.length() <= 4) {
            tstSz = 10;
        }else if (str.length() <= 5) {
            tstSz = 9;
        }else {
            tstSz = 8;
        }
        mPaintText.setTextSize(toDimensionTextSize(getContext(), tstSz));
        Paint.FontMetrics fm = mPaintText.getFontMetrics();
        float width = mPaintText.measureText(str);
        txt_x -= (width / 2);

        // ascent is negative, so subtracting half of ascent plus descent centres the text
        // vertically in the 40 px thumb.
        float txt_y = mY + (IconSizeY/2 - (fm.ascent + fm.descent)/2);
        canvas.drawText(str, txt_x, txt_y, mPaintText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:

                // Down, move and up all reposition the thumb and report the new percentage.
                Sb_Send_Param(y);
                invalidate();
                break;
        }
        return true;
    }


    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setParam(int _Ypos, int _width){
        this.Y_Margine = _Ypos;
        this.IconSizeX = _width;
    }

    public void setYValue( double _yVal){
        this.Y_Val = _yVal;
        this.invalidate();
    }

    public void setYValue( double _yVal, double yMin, double yMax){
        this.Y_Val = _yVal;
        if(mYMax != 0) {
            // ypos is 1 at yMin and 0 at yMax; yMin 0, yMax 50, value 10 and mYMax 400 give ypos
            // 0.8 and mY 320.
            double ypos = 1 - (_yVal - yMin) / (yMax - yMin);
            mY = (int)(mYMax * ypos) ;
            LogUtil.d(String.format("yVal=%.1f mY=%d",_yVal,mY));
            // Values below yMin are forced to -1 so the next draw hides the thumb instead of
            // clamping it to the bottom.
            if ( ypos > 1){
                mY = -1;
            }
        }
        this.invalidate();
    }

    /**
     * With mYMax 500, a touch at 250 gives 50%, sent as arg1 500; the percentage is clamped to
     * 0..100, so arg1 stays within 0..1000.
     */
    private void Sb_Send_Param( final float _y ){
        mY = (int)_y;

        mYMax = getHeight() - Y_Margine;

        if (mHandler != null) {
            float y = (_y / mYMax) * 100.0f;
            if (y < 0) {
                y = 0;
            } else if (y > 100) {
                mY = mYMax;
                y = 100.0f;
            }

            Message msgP = new Message();
            msgP.what = 304;
            msgP.arg1 = (int) (y * 10);
            mHandler.sendMessage(msgP);
        }
    }

    /**
     * Converts an sp size to pixels, falling back to system resources when no context is given.
     */
    public static float toDimensionTextSize(Context context, float value)
    {
        final Resources resources;
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, metrics);
    }
}
