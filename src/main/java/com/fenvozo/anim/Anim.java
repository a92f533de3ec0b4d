/*
 * Static helpers that start property animations on any number of views, giving each view its own
 * animator and starting it at once, plus two helpers that show or hide views. An empty argument
 * list does nothing, except in rotate, which then returns null. Translation offsets are in pixels
 * and always end at 0, so each view settles where layout placed it.
 */
package com.fenvozo.anim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class Anim {
	/**
	 * view旋转（只旋转第一个view）
	 */
	public static ObjectAnimator rotate(View... view){
		// Stays null when no view is passed, so callers must check before using the result.
		ObjectAnimator rotate = null;
        if (view.length > 0) {
        	 rotate = ObjectAnimator.ofFloat(view[0], "rotation", 0f, 360);
             rotate.setDuration(300);
             rotate.start();
		}
        return rotate;
	}
	
	/**
	 * 渐显
	 */
	public static void on(View... view){
        for (int i = 0; i < view.length; i++) {
        	// No duration is set, so the animator's default length applies.
        	ObjectAnimator anim = ObjectAnimator.ofFloat(view[i], "alpha", 0f, 1f);
        	anim.start();
		}
	}
	/**
	 * 渐隐
	 */
	public static void off(View... view){
		for (int i = 0; i < view.length; i++) {
			ObjectAnimator anim = ObjectAnimator.ofFloat(view[i],"alpha", 1f, 0f);
			anim.start();
		}
	}
	
	/**
	 *1. 从上到下进入屏幕
	 */
	public static void inFromTop(View... view){
		for (int i = 0; i < view.length; i++) {
			// Each view starts 720 pixels above its place and slides down to it.
			ObjectAnimator animator = ObjectAnimator.ofFloat(view[i], "translationY", -720f, 0f);
			animator.start();
		}
	}
	
	/**
	 * 2. 从底部进入屏幕
	 */
	public static void inFromBottom(View... view){
		for (int i = 0; i < view.length; i++) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(view[i], "translationY", 720f, 0f);
			animator.start();
		}
	}
	
	/**
	 * 3.以弹出框的形式进入屏幕
	 */
	public static void popText(View...view){
		for (int i = 0; i < view.length; i++) {
			// Both scales overshoot to 1.3 before settling at 1, which gives a pop effect over 800
			// ms.
			PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f,0.8f,1f);
			PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5f,1.3f,1f);
			PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.5f,1.3f,1f);
			ObjectAnimator.ofPropertyValuesHolder(view[i], alpha,scaleX,scaleY).setDuration(800).start();
		}
	}
	
	/**
	 * 4.从左侧进入
	 */
	public static void inFromLeft(View... view){
		for (int i = 0; i < view.length; i++) {
			ObjectAnimator.ofFloat(view[i], "translationX", -100f, 0f).setDuration(800).start();
		}
	}
	
	/**
	 * 5.从右侧进入
	 */
	public static void inFromRight(View... view){
		for (int i = 0; i < view.length; i++) {
			ObjectAnimator.ofFloat(view[i], "translationX",100f, 0f).setDuration(800).start();
		}
	}
	
	public static void visibleViews(View... view){
		for (int i = 0; i < view.length; i++) {
			view[i].setVisibility(View.VISIBLE);
		}
	}
	public static void invisibleViews(View... view){
		for (int i = 0; i < view.length; i++) {
			// GONE also removes the views from layout, unlike INVISIBLE.
			view[i].setVisibility(View.GONE);
		}
	}
	
}
