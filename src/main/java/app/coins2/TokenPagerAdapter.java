package app.coins2;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.coins.TabPagerAdapter;
import pages.NotesScreen;
import pages.CoinsScreen;

/**
 * Notes and coins tabs of the unload screen, each a carousel of the denominations held.
 */
public class TokenPagerAdapter extends TabPagerAdapter {

  public TokenPagerAdapter(Context context, FragmentManager fm, int tabCount) {
    super(context, fm, tabCount);
  }

  @Override
  public Fragment getItem(int position) {
    // Notes tab comes first, coins second, in the order the screen adds its tabs.
    return position == 0 ? new NotesScreen() : new CoinsScreen();
  }
}
