package com.melnerio.consumer.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.melnerio.abm.R;

import app.util.MiscUtilsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A seek bar that hides its own thumb and track. It draws each label as a bitmap dot, and draws a
 * text bubble as the thumb, which snaps to the nearest dot on release. dotPositions, dotLabels and
 * dotBitmaps share indices.
 */
public class MelnerioSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
	public boolean tracking;
	public RelativeLayout bubbleLayout;
	public RobotoTextView bubbleText;
	public Bitmap[] dotBitmaps;

	public int[] dotPositions;
	public CharSequence[] dotLabels;
	public float pixelsPerProgress;
	public float currentWidthPosition;
	public AnimatorSet animatorSet;
	public float measuredWidthCache;
	public int lastPosition;
	public boolean positionPending;
	public OnPositionChangeListener positionListener;

	public static final Logger LOG = LoggerFactory.getLogger(MelnerioSeekBar.class);

	public MelnerioSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
		setOnSeekBarChangeListener(this);
	}

	public MelnerioSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		setOnSeekBarChangeListener(this);
	}

	public MelnerioSeekBar(Context context) {
		super(context);
		init(null);
		setOnSeekBarChangeListener(this);
	}

	public final void init(AttributeSet attrs)
	{
		dotPositions = null;
		dotLabels = null;
		dotBitmaps = null;
		tracking = false;
		currentWidthPosition = 0;

		// Index 0 of R.styleable.MelnerioSeekBar holds the dot labels. Every array below is sized from
		// them, so the attribute must be present.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MelnerioSeekBar, 0, 0);
		dotLabels = typedArray.getTextArray(0);
		typedArray.recycle();

		// The view has not been measured yet, so this width is 0 here. updateScale recomputes both
		// values on each layout.
		measuredWidthCache = getMeasuredWidth();
		pixelsPerProgress = measuredWidthCache / getMax();

		// Spreads the dots over the measured width once the view has been laid out.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout()
			{
				// Runs on every layout pass, so positions are rebuilt whenever the width changes.
				// dotBitmaps and bubbleLayout are filled later in init, before any layout can
				// happen.
				updateScale(MelnerioSeekBar.this);

				if (dotLabels.length > 0)
				{
					dotPositions = new int[dotLabels.length];

					// Half of the wider of the end dot and the bubble is kept clear at each end,
					// so neither is cut off at the edge.
					int widthOverlap1 = dotBitmaps[0].getWidth() > bubbleLayout.getWidth() ? dotBitmaps[0].getWidth() : bubbleLayout.getWidth();
					widthOverlap1 /= 2;

					int widthOverlap2 = dotBitmaps[dotLabels.length - 1].getWidth() > bubbleLayout.getWidth() ? dotBitmaps[dotLabels.length - 1].getWidth() : bubbleLayout.getWidth();
					widthOverlap2 /= 2;

					dotPositions[0] = (int) Math.ceil((widthOverlap1) / pixelsPerProgress);
					dotPositions[dotPositions.length - 1] = (int) Math.floor(getMax() - (widthOverlap2) / pixelsPerProgress);

					// Reduces to (last - first) / (count - 1), so at least two labels are needed
					// or the divisor is zero. Example: max 100 and width 1000 give 10 px per unit.
					// A half-width of 90 px puts the first dot at 9 and the last at 91, and three
					// labels give a step of 41, placing the middle dot at 50.
					int deltaPerInterval = (int) (getMax() - dotPositions[0] - (getMax() - dotPositions[dotPositions.length - 1])) / (dotLabels.length - 1);

					for (int i = 1; i < dotPositions.length - 1; ++i)
					{
						// Adds 1 to each step when the fractional part of pixelsPerProgress is 0.5
						// or more, so that extra builds up toward the last dot.
						dotPositions[i] = dotPositions[i - 1] + deltaPerInterval + ((int) Math.round(pixelsPerProgress - Math.floor(pixelsPerProgress)));
					}
				}
			}
		});

		bubbleLayout = new RelativeLayout(getContext());
		bubbleText = new RobotoTextView(getContext());

		bubbleLayout.setBackgroundResource(R.drawable.layers_thumb);
		bubbleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		bubbleText.setLayoutParams(new RelativeLayout.LayoutParams(MiscUtilsKt.dpToPx(getContext(), 90.0f), MiscUtilsKt.dpToPx(getContext(), 40.0f)));
		bubbleText.setTextColor(getResources().getColor(android.R.color.black));
		bubbleText.setGravity(Gravity.CENTER);
		bubbleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// Index 2 of RobotoTextView.FONTS, the bold font; the dot labels use 1, medium.
		bubbleText.applyFont(getContext(), 2);
		bubbleLayout.addView(bubbleText);

		// The bubble is never attached to a window, so it is measured and laid out by hand to get
		// a size and a drawing cache to paint as the thumb.
		bubbleLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bubbleLayout.layout(0, 0, bubbleLayout.getMeasuredWidth(), bubbleLayout.getMeasuredHeight());
		bubbleLayout.setDrawingCacheEnabled(true);
		bubbleLayout.buildDrawingCache();

		// Hides the stock thumb and track. mutate keeps the change from reaching other views
		// sharing the same drawables.
		getThumb().mutate().setAlpha(0);
		getProgressDrawable().mutate().setAlpha(0);

		dotBitmaps = new Bitmap[dotLabels.length];

		// Renders each dot label into a bitmap.
		for (int i = 0; i < dotLabels.length; i++)
		{
			String text = dotLabels[i].toString();
			int textColor = ContextCompat.getColor(getContext(), R.color.white);
			RelativeLayout tempLayout = new RelativeLayout(getContext());
			RobotoTextView tempText = new RobotoTextView(getContext());
			tempLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			tempLayout.addView(tempText);
			tempText.setLayoutParams(new RelativeLayout.LayoutParams(MiscUtilsKt.dpToPx(getContext(), 90.0f), MiscUtilsKt.dpToPx(getContext(), 40.0f)));
			tempText.setTextColor(textColor);
			tempText.setGravity(Gravity.CENTER);
			tempText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tempText.applyFont(getContext(), 1);
			tempText.setText(text);

			tempLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			tempLayout.layout(0, 0, tempLayout.getMeasuredWidth(), tempLayout.getMeasuredHeight());
			tempLayout.setDrawingCacheEnabled(true);
			tempLayout.buildDrawingCache();

			dotBitmaps[i] = tempLayout.getDrawingCache();
		}
	}

	/**
	 * Progress minus its offset is the nearest dot's position, so this is the bubble x for that
	 * dot.
	 */
	public float getNearestDotDistance() { return getBubbleOffset(getProgress() - getProgressOffset()); }

	/**
	 * Draws the dot bitmaps, and the thumb
	 * @param canvas - The Canvas to draw the Bitmaps in.
	 */
	@Override
	public synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Applies a pending setLastPosition, or re-snaps after a width change, by moving progress
		// onto that dot. lastPosition must be a valid dot index.
		if (positionPending || measuredWidthCache != getMeasuredWidth())
		{
			setProgress(dotPositions[lastPosition]);
			currentWidthPosition = getNearestDotDistance();

			positionPending = false;
			updateLabel();

			if (positionListener != null) {
				positionListener.onPositionChanged(lastPosition);
			}
		}

		drawDots(canvas);
		bubbleLayout.invalidate();

		//Draw thumb
		canvas.drawBitmap(bubbleLayout.getDrawingCache(), currentWidthPosition, (getHeight() / 2 - bubbleLayout.getHeight() / 2), null);
	}

	/**
	 * Returns the index of the dot nearest to the current progress.
	 * @return nearest dot index.
	 */
	private int getDotNumber()
	{
		int closest = 0;
		// Starting at the progress itself means a dot wins only when strictly closer than that;
		// ties keep the lower index.
		int closestDistance = getProgress();

		for (int i = 0; i < dotPositions.length; i++)
		{
			if (Math.abs(getProgress() - dotPositions[i]) < closestDistance)
			{
				closest = i;
				closestDistance = Math.abs(getProgress() - dotPositions[i]);
			}
		}

		return closest;
	}

	private int getProgressOffset() { return getProgress() - dotPositions[getDotNumber()]; }

	// Public so that ObjectAnimator can find it for the "mCurrentWidthPosition" property.
	public void setMCurrentWidthPosition(float value)
	{
		currentWidthPosition = value;
		invalidate();
	}

	public final void updateLabel()
	{
		bubbleText.setText(dotLabels[getDotNumber()]);
	}

	/**
	 * While dragging, the thumb follows the progress; otherwise it snaps to the nearest dot.
	 * @param seekBar
	 * @param progress
	 * @param fromUser
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (dotPositions == null)
		{
			return;
		}

		if (tracking)
		{
			currentWidthPosition = getBubbleOffset(getProgress());
			updateLabel();
		}
		else if (currentWidthPosition != getNearestDotDistance())
		{
			// animatorSet stays null until the first release, so progress changes before then do
			// not animate. A running snap is not restarted.
			if (animatorSet != null && !animatorSet.isRunning())
			{
				createSnapAnimator().start();
			}
		}
	}

	/**
	 * When dragging begins.
	 * @param seekBar
	 */
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		tracking = true;
	}

	/**
	 * When the user lets go of the thumb.
	 * Snap the thumb to the nearest dot.
	 * @param seekBar
	 */
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		tracking = false;
		createSnapAnimator().start();
	}

	public static void updateScale(MelnerioSeekBar melnerioSeekBar) {
        melnerioSeekBar.measuredWidthCache = melnerioSeekBar.getMeasuredWidth();
        melnerioSeekBar.pixelsPerProgress = melnerioSeekBar.measuredWidthCache / melnerioSeekBar.getMax();
    }

    /**
     * Get the distance from the starting position of the thumb.
	 * Horizontally center the passed in Bitmap, and return the offset of where to draw the Bitmap,
	 * so the left edge of the Bitmap will be at that value.
	 * @param progress - progress value, NOT THE OFFSET PROGRESS
     * @return x value to draw the top left corner of the thumb
     */
    public float getBubbleOffset(int progress)
	{
		// Clamps progress to the first and last dot, converts it to pixels and subtracts half the
		// bubble width. Example: 10 px per unit, progress 50 and a bubble 180 px wide give 410.
		return ((progress <= dotPositions[0] ? (dotPositions[0] * pixelsPerProgress) : (progress >= dotPositions[dotPositions.length - 1] ? (dotPositions[dotPositions.length - 1] * pixelsPerProgress) : (progress * pixelsPerProgress))) - bubbleLayout.getWidth() / 2f);
	}

	/**
	 * Draws the dot bitmaps, each centered on its position.
	 * @param canvas - The Canvas to draw the Bitmaps in.
	 */
	public final void drawDots(Canvas canvas)
	{
		if (dotPositions == null || dotPositions.length == 0)
		{
			return;
		}

		for (int index = 0; index < dotPositions.length; index++)
		{
			// The bitmap width is halved in integer math; each bitmap is centred on its dot.
			float leftPosition = dotPositions[index] * pixelsPerProgress - dotBitmaps[index].getWidth() / 2;
			canvas.drawBitmap(dotBitmaps[index], leftPosition, getHeight() / 2 - dotBitmaps[index].getHeight() / 2, null);
		}
	}

	/**
	 * Creates an animator to set the thumb to the nearest position.
	 * @return the Animator to start for the animation.
	 */
	public final AnimatorSet createSnapAnimator()
	{
		ObjectAnimator xAnimator = ObjectAnimator.ofFloat(this, "mCurrentWidthPosition", currentWidthPosition, getNearestDotDistance());
		ObjectAnimator yAnimator = ObjectAnimator.ofFloat(this, "mCurrentWidthPosition", currentWidthPosition, getNearestDotDistance());

		// Only this animator gets the listener, so the end logic runs once per snap even though
		// both animate the same property.
		yAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) { LOG.trace("Animation begun"); }

			@Override
			public void onAnimationEnd(Animator animator)
			{
				LOG.trace("Animation ended");
				// The settled dot becomes lastPosition before the listener hears of it.
				lastPosition = getDotNumber();
				if (positionListener != null) {
					positionListener.onPositionChanged(lastPosition);
				}
				updateLabel();
			}

			@Override
			public void onAnimationCancel(Animator animator) { }

			@Override
			public void onAnimationRepeat(Animator animator) { }
		});

		// Stored so onProgressChanged can tell whether a snap is running.
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(xAnimator, yAnimator);
		return animatorSet;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
		// Takes effect on the next draw, which moves progress to that dot and notifies the
		// listener.
		this.positionPending = true;
	}

	public void setOnPositionChangeListener(OnPositionChangeListener positionListener) {
		this.positionListener = positionListener;
	}

    public interface OnPositionChangeListener {
		void onPositionChanged(int position);
	}
}
