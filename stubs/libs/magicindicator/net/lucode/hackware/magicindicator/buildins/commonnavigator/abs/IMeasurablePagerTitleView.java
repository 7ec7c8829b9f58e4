/*
 * Stands in for
 * net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView of the
 * MagicIndicator library (not served): a title that tells where its content (the text) lies inside
 * it, in its own coordinates, so a wrap-content indicator can fit the text.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
