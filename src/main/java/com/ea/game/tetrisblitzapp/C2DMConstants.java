/*
 * Holds two fixed string keys, one tagging an app launch, one its target.
 */
package com.ea.game.tetrisblitzapp;

public class C2DMConstants 
{
	public static final String LAUNCH_TYPE_TAG = "app_launch";
	public static final String LAUNCH_TARGET = "target";
}
