/*
 * Stand-in for the Facebook SDK sample's BaseRequestListener: receives a request's answer.
 */
package com.facebook.android;

public abstract class BaseRequestListener {

	public abstract void onComplete(String response);
}
