/*
 * Fades views in or out using the fade_in and fade_out animation resources. Visibility is changed,
 * or the view is removed from its parent, inside an animation listener. A positive duration
 * overrides the resource's duration, while zero or a negative value keeps it. Because the changes
 * happen in the listener, a view fading out stays in the layout until its animation ends, and a
 * view fading in becomes visible only when its animation starts.
 */
package com.mivevik.dearcar.utils;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mivevik.dearcar.R;

public class MyAnimationUtils {
	public static final String TAG = MyAnimationUtils.class.toString();

	/**Set the view visibility to {@link View#GONE} when fade out animation ends.
	 *
	 * @param view
	 * @param duration animation duration in ms; the default duration is kept if not positive
	 */
	public static void fadeOutView(final View view, int duration)
	{
		Animation anim=AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out);
		if(duration>0)
			anim.setDuration(duration);
		// startAnimation only schedules the animation, which runs as the view is next drawn, so
		// the listener set just after it still gets its callbacks.
		view.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i(TAG,"view set visibility gone");
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
	}
	
	/**
	 * Works like the two-argument fadeOutView but ends with the given visibility, for example
	 * View.INVISIBLE to keep the view's layout space.
	 */
	public static void fadeOutView(final View view, int duration, final int visibility)
	{
		Animation anim=AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out);
		if(duration>0)
			anim.setDuration(duration);
		view.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(visibility);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
	}

	/**
	 * A null view returns at once. parent is used only when the animation ends, so it must be
	 * non-null and still hold the view at that point for removeView to take effect.
	 */
	public static void fadeOutViewAndRemove(final View view,final ViewGroup parent, int duration)
	{
		if(view==null) return;

		Animation anim=AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out);
		if(duration>0)
			anim.setDuration(duration);
		view.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				parent.removeView(view);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
	}

	/**
	 * VISIBLE is set only in onAnimationStart, so the view appears when the fade begins rather
	 * than at the moment of the call.
	 */
	public static void fadeInView(final View view, int duration)
	{
		Animation anim=AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
		if(duration>0)
			anim.setDuration(duration);
		view.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
	}

	/**
	 * Fades the view in after the given start offset in ms.
	 */
	public static void fadeInView(final View view,int duration,long startOffset){
		Animation anim=AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
		// The start offset is set before any duration override, and a changed duration leaves it
		// as given.
		anim.setStartOffset(startOffset);
		if(duration>0)
			anim.setDuration(duration);
		view.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
	}
}
