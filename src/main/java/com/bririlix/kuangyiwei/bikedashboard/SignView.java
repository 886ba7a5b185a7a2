/*
 * Custom View whose only constructor forwards the context to View. It holds drawable and paint
 * fields plus a 100 by 50 box at position 0,0.
 */
package com.bririlix.kuangyiwei.bikedashboard;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

public class SignView extends View {
    private ShapeDrawable mDrawable;
    private Paint mPaint;
    private int x = 0;
    private int y = 0 ;
    private int width = 100;
    private int height = 50;

    public SignView(Context context) {
        super(context);
    }
}
