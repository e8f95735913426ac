/*
 * Implements all three animation callbacks as no-ops, so an instance can be passed as a listener
 * without overriding any of them.
 */
package com.zalrilin.alarmclock.listener;

import android.view.animation.Animation;

/**
 * 动画监听的空实现，子类只需覆盖关心的回调
 */
public class UAiAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
