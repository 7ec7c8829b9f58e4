/*
 * Stands in for net.lucode.hackware.magicindicator.abs.IPagerNavigator of the MagicIndicator
 * library (not served): what a MagicIndicator hosts and forwards pager events to.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
