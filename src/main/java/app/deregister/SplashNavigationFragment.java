package app.deregister;

import androidx.fragment.app.Fragment;

/**
 * A screen shown on the way back to the splash screen. MainActivity knows it only by its type: a
 * back press while it is shown opens SplashFragment.
 */
public class SplashNavigationFragment extends Fragment {
}
