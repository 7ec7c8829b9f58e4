/*
 * Stands in for com.youth.banner.listener.OnBannerListener of the youth Banner 1.x library (not
 * served in 1.x): told which page of a Banner was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
