/*
 * Holds typed references to the views of the activity_main layout. inflate reads the layout with
 * no parent and hands its root to bind. bind looks up six child views by id in a fixed order and
 * builds the binding only if all six are found. Otherwise it throws NullPointerException naming
 * the first id it could not find. The layout root must be a RelativeLayout, because bind casts it
 * to that type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.elnenor.token.R;

/**
 * Typed holder for the views of activity_main. Every field is final and non-null, set once by the
 * constructor, so a built binding never has a missing view.
 */
public final class ActivityMainBinding {
  @NonNull
  public final BottomNavigationView bnvMainActivity;

  @NonNull
  public final FrameLayout flMainActivity;

  @NonNull
  public final AppCompatImageView ivTitleBack;

  @NonNull
  public final RelativeLayout rlBottomMenu;

  @NonNull
  public final RelativeLayout rlTitleBar;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final AppCompatTextView tvTitle;

  public ActivityMainBinding(@NonNull RelativeLayout root,
      @NonNull BottomNavigationView bnvMainActivity, @NonNull FrameLayout flMainActivity,
      @NonNull AppCompatImageView ivTitleBack, @NonNull RelativeLayout rlBottomMenu,
      @NonNull RelativeLayout rlTitleBar, @NonNull AppCompatTextView tvTitle) {
    this.root = root;
    this.bnvMainActivity = bnvMainActivity;
    this.flMainActivity = flMainActivity;
    this.ivTitleBack = ivTitleBack;
    this.rlBottomMenu = rlBottomMenu;
    this.rlTitleBar = rlTitleBar;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflates the activity's layout without a parent; the activity sets the root as its content.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout_ attributes from the XML have no parent to build
    // layout params from, so they are not applied at inflation.
    return bind(inflater.inflate(R.layout.activity_main, null, false));
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a failed lookup it names exactly the view
    // that was not found.
    int id;
    // Each lookup breaks out of this labelled block on its first null. That skips the constructor
    // and drops to the throw below. Checking stops at the first miss, so only one id is ever
    // reported.
    missingId: {
      id = R.id.bnv_main_activity;
      BottomNavigationView bnvMainActivity = ViewBindings.findChildViewById(rootView, id);
      if (bnvMainActivity == null) {
        break missingId;
      }

      id = R.id.fl_main_activity;
      FrameLayout flMainActivity = ViewBindings.findChildViewById(rootView, id);
      if (flMainActivity == null) {
        break missingId;
      }

      id = R.id.iv_title_back;
      AppCompatImageView ivTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleBack == null) {
        break missingId;
      }

      id = R.id.rl_bottom_menu;
      RelativeLayout rlBottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (rlBottomMenu == null) {
        break missingId;
      }

      id = R.id.rl_title_bar;
      RelativeLayout rlTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (rlTitleBar == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all six children were found. The cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      return new ActivityMainBinding((RelativeLayout) rootView, bnvMainActivity, flMainActivity,
          ivTitleBack, rlBottomMenu, rlTitleBar, tvTitle);
    }
    // id still holds the lookup that failed. getResourceName turns it into its package:type/entry
    // name, so the message names the view instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
