package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import org.elnenor.token.R;

/**
 * Typed holder for the views of recovery_code, the profile's recovery code screen. Every field is
 * final and non-null, set once by the constructor, so a built binding never has a missing view.
 */
public final class RecoveryCodeBinding {
  @NonNull
  public final AppCompatButton authenticateButton;

  @NonNull
  public final AppCompatButton copyButton;

  @NonNull
  public final AppCompatButton dashboardButton;

  @NonNull
  public final AppCompatTextView recoveryCodeText;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final AppCompatTextView termsText;

  public RecoveryCodeBinding(@NonNull LinearLayout root,
      @NonNull AppCompatButton authenticateButton, @NonNull AppCompatButton copyButton,
      @NonNull AppCompatButton dashboardButton, @NonNull AppCompatTextView recoveryCodeText,
      @NonNull AppCompatTextView termsText) {
    this.root = root;
    this.authenticateButton = authenticateButton;
    this.copyButton = copyButton;
    this.dashboardButton = dashboardButton;
    this.recoveryCodeText = recoveryCodeText;
    this.termsText = termsText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static RecoveryCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // Inflation never attaches directly, so bind always gets the layout's own root rather than the
    // parent. When attachToRoot is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.recovery_code, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecoveryCodeBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a failed lookup it names exactly the view
    // that was not found.
    int id;
    // Each lookup breaks out of this block on its first null result. The binding is built only if
    // all five child views exist.
    missingId: {
      id = R.id.authenticate_button;
      AppCompatButton authenticateButton = ViewBindings.findChildViewById(rootView, id);
      if (authenticateButton == null) {
        break missingId;
      }

      id = R.id.copy_button;
      AppCompatButton copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.dashboard_button;
      AppCompatButton dashboardButton = ViewBindings.findChildViewById(rootView, id);
      if (dashboardButton == null) {
        break missingId;
      }

      id = R.id.recovery_code_text;
      AppCompatTextView recoveryCodeText = ViewBindings.findChildViewById(rootView, id);
      if (recoveryCodeText == null) {
        break missingId;
      }

      id = R.id.terms_text;
      AppCompatTextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout. Any other root type makes this cast throw
      // ClassCastException, even when all children were found.
      return new RecoveryCodeBinding((LinearLayout) rootView, authenticateButton, copyButton,
          dashboardButton, recoveryCodeText, termsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
