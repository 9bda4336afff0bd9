package com.google.ads;

/**
 * Stand-in for the AdMob ad request, which can't be had here.
 */
public class AdRequest {
}
