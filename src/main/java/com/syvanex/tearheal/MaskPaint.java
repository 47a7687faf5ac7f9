/*
 * Builds five stroke paints for drawing masks and tear lines. Every paint is anti-aliased with
 * round joins and caps: a black 1-pixel mask stroke, a white 3-pixel cut, a black 6-pixel tear
 * edge, a near-black 5.5-pixel edge mark and a white 1.5-pixel edge. The tear edge and edge mark
 * share a blur of radius 4, and the white edge has a blur of radius 1.
 */
package com.syvanex.tearheal;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;

public class MaskPaint {
	public Paint mMaskPaint = new Paint();
	public Paint mTearCutPaint;
	public Paint mTearEdgePaint;
	public Paint mEdgeMarkPaint;
	public Paint mEdgePaint;
	
	public MaskPaint() {
		mMaskPaint.setAntiAlias(true);
        mMaskPaint.setColor(0xFF000000);
        mMaskPaint.setStyle(Paint.Style.STROKE);
        mMaskPaint.setStrokeJoin(Paint.Join.ROUND);
        mMaskPaint.setStrokeCap(Paint.Cap.ROUND);
        mMaskPaint.setStrokeWidth(1);
        
        mTearCutPaint = new Paint();
        mTearCutPaint.setAntiAlias(true);
        mTearCutPaint.setColor(0xFFFFFFFF);
        mTearCutPaint.setStyle(Paint.Style.STROKE);
        mTearCutPaint.setStrokeJoin(Paint.Join.ROUND);
        mTearCutPaint.setStrokeCap(Paint.Cap.ROUND);
        mTearCutPaint.setStrokeWidth(3);
        
        mTearEdgePaint= new Paint();
        mTearEdgePaint.setAntiAlias(true);
        mTearEdgePaint.setColor(0xFF000000);
        mTearEdgePaint.setStyle(Paint.Style.STROKE);
        mTearEdgePaint.setStrokeJoin(Paint.Join.ROUND);
        mTearEdgePaint.setStrokeCap(Paint.Cap.ROUND);
        mTearEdgePaint.setStrokeWidth(6);
        
        mEdgeMarkPaint = new Paint();
        mEdgeMarkPaint.setAntiAlias(true);
        mEdgeMarkPaint.setColor(Color.argb(255, 20, 20, 20));
        mEdgeMarkPaint.setStyle(Paint.Style.STROKE);
        mEdgeMarkPaint.setStrokeJoin(Paint.Join.ROUND);
        mEdgeMarkPaint.setStrokeCap(Paint.Cap.ROUND);
        mEdgeMarkPaint.setStrokeWidth(5.5f);
        
        // Copies mMaskPaint, so it inherits the anti-aliasing, stroke style, joins and caps. This
        // line must run after mMaskPaint is configured.
        mEdgePaint = new Paint(mMaskPaint);
        mEdgePaint.setColor(Color.argb(255, 255, 255, 255));
        mEdgePaint.setStrokeWidth(1.5f);
        
        float radius = 4.0f;
        // The same filter object is shared by the tear edge and edge mark paints.
        MaskFilter mf = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL); 
        
        mTearEdgePaint.setMaskFilter(mf);		
        mEdgeMarkPaint.setMaskFilter(mf);
        
        // Reassigning mf does not change the two paints that already hold the radius-4 filter.
        mf = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);
        mEdgePaint.setMaskFilter(mf);
	}


}
