/*
 * Provides the two top-level tabs to a ViewPager, notes first and coins second, creating a new
 * host fragment each time getItem is called.
 */
package app.coins;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import tabs.CoinListHost;
import tabs.NoteListHost;

public class TabPagerAdapter extends FragmentPagerAdapter {

  /**
   * Only positions 0 and 1 have a fragment, so a tabCount above 2 makes getItem return null for
   * the extra tabs.
   */
  public int tabCount;
  public Context context;

  public TabPagerAdapter(Context context, FragmentManager fm, int tabCount) {
    super(fm);
    this.context = context;
    this.tabCount = tabCount;
  }

  //Overriding method getItem
  @Override
  public Fragment getItem(int position) {
    //Returning the current tabs
    switch (position) {
      case 0:
        return new NoteListHost();
      case 1:
        return new CoinListHost();
      default:
        return null;
    }
  }

  //Overridden method getCount to get the number of tabs
  @Override
  public int getCount() {
    return tabCount;
  }
}
