/*
 * Stands in for net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView of
 * the MagicIndicator library (not served): one title of a CommonNavigator. onEnter/onLeave report how
 * far (0..1) the pager has moved onto or away from this title.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
