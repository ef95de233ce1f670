/*
 * A plain stand-in for the MagicIndicator library's navigator type (not served by any registry).
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageSelected(int position);

    void onAttachToMagicIndicator();
}
