package com.renrirel.wifioutlet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrirel.wifioutlet.StyleableAttrs;

import java.util.Timer;

/**
 * 
 * A TextView that draws a circular progress indicator with an optional
 * secondary progress and background circle
 * 
 */
public class RoundProgressBar extends TextView {
	/** The progress, max has to be greater to draw */
	private int progress;
	/**
	 * Package-visible so ProgressHandler can restore it from defaultMax.
	 */
	int max;
	/** Size of the stroke surrounding the progress bar */
	private int strokeWidth;
	/** Color of the progress */
	private int color;
	/** should we fill in the circle */
	private boolean filled;
	/** Should we show the default empty fill circle */
	private boolean showCircle;
	/** How big to make the inset */
	private int inset;
	/** How far along is the secondary progress, used to fill in between */
	private int secondaryProgress;
	/** The 'bounds' the circle is drawn in, really just contains the size */
	private RectF arcBounds;
	private Paint progressPaint, strokePaint, shadowPaint, centerPaint;
	private int startAngle;

	int defaultMax;
    private Timer timer;
    ProgressTimerTask task;
	float step;
	float animatedProgress;
    private int interval;
    boolean running;

    Handler handler;

	public RoundProgressBar(Context context) {
		super(context);
		initialize();
	}
	
	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
		
		// Attributes are read by index into StyleableAttrs.attrIds: 0 max, 1 filled, 2 stroke
		// width, 3 color, 4 showCircle, 5 inset. These indices must match that array's order.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.attrIds);
		
		// max
		max = typedArray.getInt(0, 100);
		defaultMax = max;

		// filled
		filled = typedArray.getBoolean(1, true);
		
		if (!filled) {
			progressPaint.setStyle(Paint.Style.STROKE);
			shadowPaint.setStyle(Paint.Style.STROKE);
			centerPaint.setStyle(Paint.Style.STROKE);
		}
		
		// inset
		inset = typedArray.getInt(5, 0);
		
		// show default circle
		showCircle = typedArray.getBoolean(4, true);
		
		// stroke width
		strokeWidth = typedArray.getInt(2, 10);
		// A filled circle ignores the stroke-width attribute and always draws with width 0.
		if (filled) {
			strokeWidth = 0;
		}
		
		progressPaint.setStrokeWidth(strokeWidth);
		shadowPaint.setStrokeWidth(strokeWidth);
		centerPaint.setStrokeWidth(strokeWidth);
		
		// color
		color = typedArray.getColor(3, 0xFFE4615E);
		progressPaint.setColor(color);
		// The shadow keeps the RGB and replaces the alpha with 0x66. For example, 0xFFE4615E
		// becomes 0x66E4615E.
		int shadowColor = (color & 0xFFFFFF) | 0x66000000;
		shadowPaint.setColor(shadowColor);
		
		typedArray.recycle();
	}
	
	private void initialize() {
		strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(0);
		strokeWidth = 0;
		
		color = 0xFFFFCC00;
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(color);
		
		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setStrokeWidth(strokeWidth);
		int shadowColor = (color & 0xFFFFFF) | 0x66000000;
		shadowPaint.setColor(shadowColor);

		centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setStrokeWidth(strokeWidth);
		centerPaint.setColor(0xBBBBBB);
		
		progress = 0;
		max = 100;
		defaultMax = 100;
    	filled = true;
    	showCircle = true;
    	inset = 0;
    	secondaryProgress = 0;
    	arcBounds = new RectF(0, 0, 0, 0);
    	
		interval = 25;
    	animatedProgress = 0;
    	step = 0;
    	running = false;
    	
    	// The handler is created here, on the constructing thread, so timer ticks are delivered
    	// back to that thread.
    	handler = new ProgressHandler(this);
    	timer = new Timer();
	}

	/**
	 * 
	 * @return The current progress in a thread safe way
	 */
	public final synchronized int getProgress() {
		return this.progress;
	}
	
	public final void setStrokeWidth(int width) {
		strokeWidth = width;
		progressPaint.setStrokeWidth(strokeWidth);
		shadowPaint.setStrokeWidth(strokeWidth);
		centerPaint.setStrokeWidth(strokeWidth);
	}
	
	public final synchronized void resetSecondaryProgress() {
		secondaryProgress = 0;
		
        if (secondaryProgress < 0)
        	secondaryProgress = 0;
        if (secondaryProgress > max)
        	secondaryProgress = max;
		
        invalidate();
	}
	
	/**
	 * Set the progress for this bar, will be invalidated so draw gets called on
	 * parent
	 */
	public final synchronized void setProgress(int progress) {
		// The value is clamped to [0, max]. startAngle stays 0 until the first call, then becomes
		// 180 (the left side, since Canvas angles run clockwise from 3 o'clock).
		this.progress = progress;
		startAngle = 180;
        if (this.progress < 0)
        	this.progress = 0;
        if (this.progress > max)
        	this.progress = max;
		
        invalidate();
    }
    
    /**
     * Sets both max and defaultMax to 30, so a finished animation restores 30 rather than 100.
     * Current values are clamped to fit.
     */
    public final synchronized void setCompactMax() {
    	max = 30;
    	if (progress > 30) {
    		progress = 30;
    	}
    	
    	if (secondaryProgress > 30) {
    		secondaryProgress = 30;
    	}
    	
    	defaultMax = max;
    	invalidate();
    }
    
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (showCircle) {
			canvas.drawArc(arcBounds, 0, 360, filled, centerPaint);
		}
		
        // Draw the secondary progress circle
		float partialProgress = (float)secondaryProgress / (float)max;
        // Convert into arc degrees
        float stopSweep = 360 * partialProgress;
        canvas.drawArc(arcBounds, startAngle, stopSweep, filled, shadowPaint);

        // Draw the progress circle
		partialProgress = (float)progress / (float)max;
        // Convert into arc degrees
        stopSweep = 360 * partialProgress;
        canvas.drawArc(arcBounds, startAngle, stopSweep, filled, progressPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Take in account the stroke width so we can draw it nicer
        // and allow a bit of padding on the sides

		if (inset != 0) {
	        // All four edges come from the width w, so the circle is a square sized by width and
	        // the view height is ignored.
	        arcBounds.set(strokeWidth / 2 + inset,
	        		strokeWidth / 2 + inset,
	        		w - (strokeWidth / 2) - inset,
	        		w - (strokeWidth / 2) - inset);
		} else {
			int left = this.getPaddingLeft();
			int right = this.getPaddingRight();
			int top = this.getPaddingTop();
			int bottom = this.getPaddingBottom();
			
	        arcBounds.set(left + strokeWidth / 2,
	        		top + strokeWidth / 2,
	        		w - right - strokeWidth / 2,
	        		w - bottom - strokeWidth / 2);
		}
	}
}
