package app.carousel2;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.coins.TabPagerAdapter;
import carousel.NotesCarouselHost;
import carousel.CoinCarouselHost;

/**
 * Notes and coins tabs of the send screen, each a carousel of the denominations held.
 */
public class SendTokenPagerAdapter extends TabPagerAdapter {

  public SendTokenPagerAdapter(Context context, FragmentManager fm, int tabCount) {
    super(context, fm, tabCount);
  }

  @Override
  public Fragment getItem(int position) {
    // Notes tab comes first, coins second, in the order the screen adds its tabs.
    return position == 0 ? new NotesCarouselHost() : new CoinCarouselHost();
  }
}
