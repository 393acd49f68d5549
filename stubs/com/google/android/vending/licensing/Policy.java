/*
 * Stand-in for the licence verification library (com.google.android.vending.licensing, not served
 * by any registry): the licence server's answers.
 */
package com.google.android.vending.licensing;

/**
 * Only answer codes; the library's Policy also declares allowAccess.
 */
public interface Policy
{
	int LICENSED = 1;
	int NOT_LICENSED = 2;
	int RETRY = 3;
}
