/*
 * Draws one thick translucent arc inside an inset oval. When speeddegree is positive, it sweeps
 * that many degrees clockwise from the left side (180°); otherwise it sweeps angledegree degrees
 * from the bottom (90°). Callers set the public degree fields and then request a redraw.
 */
package com.bririlix.kuangyiwei.bikedashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class DrawView extends View {
    private final int angleColor;
    private final int speedColor;
    private Paint drawPaint;
    private int selfheight;

    public int speeddegree;
    public int angledegree;
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        angleColor = Color.WHITE;
        speedColor = Color.WHITE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // setupPaint scales the stroke from selfheight, so the height must be stored before that
        // call.
        selfheight=getHeight();
        setupPaint();
        RectF oval = new RectF();
        // The oval is inset 13.5% on each side, 7.5% from the top and 10.5% from the bottom; a
        // 400×300 view gives left 54, right 346, top 22, bottom 269.
        oval.left=(int) (getWidth()*0.135);
        oval.right=getWidth()-(int) (getWidth()*0.135);
        oval.top=(int) (getHeight()*0.075);
        oval.bottom=getHeight()-(int) (getHeight()*0.105);
        if(speeddegree>0){
            canvas.drawArc(oval,180,speeddegree,false,drawPaint);
        }else {
            canvas.drawArc(oval,90,angledegree,false,drawPaint);
        }





    }
    private void setupPaint(){
        drawPaint=new Paint();
        if(speeddegree>0){
            drawPaint.setColor(speedColor);
        }else {
            drawPaint.setColor(angleColor);
        }
        drawPaint.setAlpha(95);
        drawPaint.setAntiAlias(true);
        // The stroke is 9.7% of the height, truncated: a 300 px view gives 29 px.
        drawPaint.setStrokeWidth((int) (selfheight*0.097));
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.MITER);
        drawPaint.setStrokeCap(Paint.Cap.SQUARE);
    }
    public void testprint(){
        Log.d("arc","acr");

    }


}
