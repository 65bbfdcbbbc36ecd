package ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.coins.TabPagerAdapter;
import pager.NotePagerHolder;
import pager.CoinPagerHolder;

/**
 * Notes and coins tabs of the wallet screen, each showing the denominations held.
 */
public class WalletPagerAdapter extends TabPagerAdapter {

  public WalletPagerAdapter(Context context, FragmentManager fm, int tabCount) {
    super(context, fm, tabCount);
  }

  @Override
  public Fragment getItem(int position) {
    // Notes tab comes first, coins second, in the order the screen adds its tabs.
    return position == 0 ? new NotePagerHolder() : new CoinPagerHolder();
  }
}
