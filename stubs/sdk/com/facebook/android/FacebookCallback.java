// Stand-in for the game's Facebook sign-in: the callback the manager would report to.
package com.facebook.android;

public class FacebookCallback {
}
