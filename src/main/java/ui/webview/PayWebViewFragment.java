/*
 * Fragment that stores an amount and a transaction id as string arguments under KEY_WV_AMOUNT and
 * KEY_WV_TRANSACTION_ID, then inflates the fragment_load_e_pay_web_view layout. Its other
 * lifecycle methods only call through to Fragment.
 */
package ui.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.elnenor.token.R;

public class PayWebViewFragment extends Fragment {

    /**
     * Both values go into the argument Bundle, which the framework keeps when it re-creates the
     * fragment.
     */
    public static PayWebViewFragment newInstance(String amount, String transactionId) {
        PayWebViewFragment fragment = new PayWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_WV_AMOUNT", amount);
        bundle.putString("KEY_WV_TRANSACTION_ID", transactionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so any input has to
     * arrive through newInstance's arguments.
     */
    public PayWebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Passing false leaves attaching the view to container to the framework.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_load_e_pay_web_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
