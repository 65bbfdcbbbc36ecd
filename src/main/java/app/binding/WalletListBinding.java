package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import org.elnenor.token.R;

/**
 * Typed holder for the views of wallet_list, the selection list shared by the wallet account and
 * TSP screens. Every field is final and non-null, set once by the constructor, so a built binding
 * never has a missing view.
 */
public final class WalletListBinding {
  @NonNull
  public final AppCompatTextView emptyState;

  @NonNull
  public final AppCompatTextView errorState;

  @NonNull
  public final AppCompatTextView infoText;

  @NonNull
  public final AppCompatButton nextButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView title;

  public WalletListBinding(@NonNull LinearLayout root, @NonNull AppCompatTextView emptyState,
      @NonNull AppCompatTextView errorState, @NonNull AppCompatTextView infoText,
      @NonNull AppCompatButton nextButton, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull AppCompatTextView subtitleText,
      @NonNull AppCompatTextView title) {
    this.root = root;
    this.emptyState = emptyState;
    this.errorState = errorState;
    this.infoText = infoText;
    this.nextButton = nextButton;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.subtitleText = subtitleText;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static WalletListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // Inflation never attaches directly, so bind always gets the layout's own root rather than the
    // parent. When attachToRoot is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.wallet_list, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletListBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a failed lookup it names exactly the view
    // that was not found.
    int id;
    // Each lookup breaks out of this block on its first null result. The binding is built only if
    // all eight child views exist.
    missingId: {
      id = R.id.empty_state;
      AppCompatTextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.error_state;
      AppCompatTextView errorState = ViewBindings.findChildViewById(rootView, id);
      if (errorState == null) {
        break missingId;
      }

      id = R.id.info_text;
      AppCompatTextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.next_button;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout. Any other root type makes this cast throw
      // ClassCastException, even when all children were found.
      return new WalletListBinding((LinearLayout) rootView, emptyState, errorState, infoText,
          nextButton, progressBar, recyclerView, subtitleText, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
