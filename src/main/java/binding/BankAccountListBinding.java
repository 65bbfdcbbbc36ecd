package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import org.elnenor.token.R;

/**
 * Typed holder for the views of bank_account_list (the accounts at the chosen bank). Every field
 * is final and non-null, set once by the constructor, so a built binding never has a missing view.
 */
public final class BankAccountListBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout accountsLayout;

  @NonNull
  public final RecyclerView recyclerViewAccounts;

  public BankAccountListBinding(@NonNull LinearLayout root,
      @NonNull LinearLayout accountsLayout,
      @NonNull RecyclerView recyclerViewAccounts) {
    this.root = root;
    this.accountsLayout = accountsLayout;
    this.recyclerViewAccounts = recyclerViewAccounts;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BankAccountListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    View root = inflater.inflate(R.layout.bank_account_list, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BankAccountListBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a failed lookup it names the missing view.
    int id;
    missingId: {
      id = R.id.ll_bank_account_list;
      LinearLayout accountsLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountsLayout == null) {
        break missingId;
      }

      id = R.id.rv_bank_account_list;
      RecyclerView recyclerViewAccounts = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAccounts == null) {
        break missingId;
      }

      return new BankAccountListBinding((LinearLayout) rootView,
          accountsLayout,
          recyclerViewAccounts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
