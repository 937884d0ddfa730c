/*
 * Draws a filled circle whose colour and size start from the values saved in shared preferences.
 * In size mode the circle is centred as a preview. Otherwise it is drawn at the last PointerModel
 * given to setPointer, and a check 500 ms after each draw clears the pointer if no newer model has
 * arrived, so a pointer that stops updating disappears.
 */
package com.valtalix.anyscrn.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.valtalix.anyscrn.App;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.model.PointerModel;
import com.valtalix.anyscrn.utils.Constant;

public class CustomPointersView extends View {
    int color;
    PointerModel model;
    Paint paint;
    float density;
    float radius;
    PointerModel oldModel;
    private boolean forSize;

    public CustomPointersView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomPointersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }


    public CustomPointersView(Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CustomPointersView(Context context, @Nullable AttributeSet attrs, int defStyleAttr
            , int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomPointersView, 0, 0);
            // Index 1 of the CustomPointersView styleable switches on the centred preview mode; it
            // is false when the attribute is absent.
            forSize = typedArray.getBoolean(1, false);
            typedArray.recycle();
        }

        density = getResources().getDisplayMetrics().density;

        color = App.sharedPreferences.getInt(Constant.COLOR, getResources().getColor(R.color.colorAccent));
        // The stored size is in dp and multiplying by density gives pixels; for example, the
        // default 10 on a density 2.0 screen gives a 20 px radius.
        radius = density * App.sharedPreferences.getFloat(Constant.SIZE, 10F);
        initPaint();

        invalidate();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (forSize) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        } else {
            // Remembers which model was drawn, so the delayed runnable can tell whether setPointer
            // has replaced it since.
            oldModel = model;
            if (model != null) {
                canvas.drawCircle(model.getX(), model.getY(), radius, paint);
                handler.postDelayed(runnable, 500);
            }
        }

    }

    public void setPointer(PointerModel model) {
        // Drops the pending hide check for the previous model before the new one is drawn.
        handler.removeCallbacks(runnable);
        this.model = model;

        invalidate();
    }

    public void setSize(float size) {
        this.radius = density * size;

        invalidate();
    }

    public void setColor(int color) {
        this.color = color;

        // The paint is rebuilt because it took the old colour when it was created.
        initPaint();
        invalidate();
    }


    Handler handler = new Handler();
    // Hides the pointer if it has not been updated since it was last drawn.
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (oldModel == model) {
                model = null;
                invalidate();
            }
        }
    };
}
