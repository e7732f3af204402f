/*
 * Custom view that animates a progress arc around a circular track and mirrors the progress as a
 * percentage in an optional text view. startAnim converts a percent to a target angle and starts
 * an AngleAnimation. Each animation step writes currentAngle and invalidates, and onDraw then
 * redraws from that value. Targets up to one full turn draw a single arc. Larger targets are
 * handed to drawSpiral, which chains arcs in shifted rectangles.
 */
package com.zalsanex.spiralview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class NewSpiralView extends View {

	private RectF outerRect, innerRect;
	private Paint dotPaint, trackPaint, progressPaint;
	private Path spiralPath;
	private Context context;
	private int viewWidth, viewHeight, centerX, centerY;
	private float currentAngle;
	private boolean animating;
	/**
	 * Set by startAnim as percent × 3.6, so 150% gives 540.
	 */
	public int targetAng; //in degrees
	/**
	 * Optional; when null, updatePercentText does nothing.
	 */
	public TextView percentTargetTxtVw;
	private int defaultSize = 200;
	private	int padding = 2 ;

	/**
	 * Callback fired when the progress arc has reached its target.
	 */
	public abstract static class AnimationCompleteListener {
		public abstract void onAnimationComplete();
	}

	private AnimationCompleteListener animationCompleteListener;

	public NewSpiralView(Context context) {
		super(context);
		initPaints(context);
	}

	public NewSpiralView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public NewSpiralView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	private void initPaints(Context ctx) {
		context = ctx;

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
		progressPaint.setColor(Color.parseColor("#5adc77"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(3);

		dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.parseColor("#5adc77"));


		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setColor(Color.parseColor("#3c3c46")) ;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(12);

		outerRect = new RectF();
		innerRect = new RectF();

		spiralPath = new Path();
	}

	public void setAnimationCompleteListener(AnimationCompleteListener listener) {
		animationCompleteListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// A zero centerX means the size has not been read yet; startAnim resets it so the next
		// frame reads the size again. The height is taken from the width, so the drawing assumes a
		// square view.
		if (centerX == 0) {

			centerX = getWidth()/2;
			centerY = getHeight()/2;
			viewHeight = viewWidth = getWidth();
		}
		// Reset on every frame because drawSpiral moves outerRect to other positions.
		outerRect.set(50, 50, viewWidth - 50, viewWidth - 50);
		canvas.drawArc(outerRect, 0f, 360f, false, trackPaint);
		// animated path
		if (this.animating) {

				// The dot sits at the top centre of the track, where every arc starts at -90
				// degrees.
				canvas.drawCircle(viewWidth/2, 50, 10, dotPaint);

				if(targetAng<=360){
					if (currentAngle <= targetAng) {

						canvas.drawArc(outerRect, -90f, currentAngle, false, progressPaint);
						updatePercentText();
					}
					else{
						canvas.drawArc(outerRect, -90f, targetAng, false, progressPaint);
						if(animationCompleteListener != null) {
							animationCompleteListener.onAnimationComplete();
						}
						// Clearing the flag stops later frames from drawing the dot or the arc.
						animating = false;
					}
				}else{
					drawSpiral(canvas);
				}

		}
	}


	/**
	 * Inner class, so each step can write the view's currentAngle and invalidate it. For example,
	 * from 0 to 180 at interpolated time 0.5 gives 90.
	 */
	public class AngleAnimation extends Animation{

		float fromAngle;
		float toAngle;

		public AngleAnimation(int from , int to, long duration){
			fromAngle = from;
			toAngle = to;
			setDuration(duration);
			setInterpolator(new AccelerateDecelerateInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			float angle = fromAngle + ((toAngle - fromAngle) * interpolatedTime);
			currentAngle = angle;
			invalidate();
		}
	}

	public void startAnim(float percent, long offset){

		currentAngle = 0.0f ;
		centerX = 0 ;
		// For example, 50 percent gives 180 degrees.
		targetAng = (int) ((percent * 360.0f) / 100.0f);

		animating = true;
		// Spiral mode, an angle past one full turn, gets the longer 3500ms duration.
		long duration = targetAng <= 360 ? 1500 : 3500 ;
		AngleAnimation a =  new AngleAnimation(0, targetAng, duration);
		// Delays the start of the animation by offset milliseconds.
		a.setStartOffset(offset);

		startAnimation(a);
		a.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {

				if(animationCompleteListener != null) {
					animationCompleteListener.onAnimationComplete();
				}
			}
		});
	}

	// angles past a full turn continue on arcs drawn in shifted rectangles
	private void drawSpiral(Canvas canvas){
		// First segment covers 0 to 270 degrees on the base rectangle, starting at 12 o'clock.
		if(currentAngle<=270){
			if (currentAngle <= targetAng) {
				outerRect.set(50, 50, viewWidth - 50, viewWidth - 50);
				canvas.drawArc(outerRect, -90f, currentAngle, false, progressPaint);
				updatePercentText();
			}
			else{
				outerRect.set(50, 50, viewWidth - 50, viewWidth - 50);
				canvas.drawArc(outerRect, -90f, targetAng, false, progressPaint);
			}
		}else{
			// Past 270 degrees, the first segment is always drawn in full.
			outerRect.set(50, 50, viewWidth - 50, viewWidth - 50);
			canvas.drawArc(outerRect, -90f, 270f, false, progressPaint);

			if(currentAngle<=540){
				if (currentAngle <= targetAng+1) {
					outerRect.set(50, 38, viewWidth - 50 + 16, viewWidth - 50 + 16);
					// The second segment starts at 9 o'clock in the shifted rectangle; at 400
					// degrees it sweeps 130.
					canvas.drawArc(outerRect, -180f, currentAngle-270f, false, progressPaint);
					updatePercentText();
				}
				else{
					outerRect.set(50, 38, viewWidth - 50 + 16, viewWidth - 50 + 16);
					canvas.drawArc(outerRect, -180f, targetAng-270, false, progressPaint);
				}

			}else{
				outerRect.set(50, 38, viewWidth - 50 + 16, viewWidth - 50 + 16);
				canvas.drawArc(outerRect, -180f, 271f, false, progressPaint);

				// The third segment starts at -270, which is 6 o'clock, and sweeps currentAngle
				// minus 540.
				if (currentAngle <= targetAng+1) {
					innerRect.set(36, 34, viewWidth - 50 + 16, viewWidth - 50 + 16);
					canvas.drawArc(innerRect, -270f, currentAngle-540f, false, progressPaint);
					updatePercentText();
				}
				else{
					innerRect.set(36, 34, viewWidth - 50 + 16, viewWidth - 50 + 16);
					canvas.drawArc(innerRect, -270f, targetAng-540, false, progressPaint);
				}
			}
		}
	}

	private void updatePercentText(){

		if (percentTargetTxtVw != null) {
			if(currentAngle==0){
				// The angle is shown as a rounded percentage of one turn: 180 gives 50%, and 540
				// gives 150%.
				percentTargetTxtVw.setText(Math.round((currentAngle * 100.0f)/360.0f) + "%");
			}else{
				percentTargetTxtVw.setText(Math.round((currentAngle * 100.0f)/360.0f) + "%");
			}
		}
	}
}
