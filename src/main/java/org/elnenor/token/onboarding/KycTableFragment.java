package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.elnenor.token.R;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.PreferenceHelper;

/**
 * Table of the wallet types (basic, minimum KYC, full KYC) and how each is reached. Opened from the
 * wallet link options, the account linking screen and the minimum KYC success screen. The row of
 * the user's current level, from the stored KYC_COMPLETED value, is outlined.
 */
public class KycTableFragment extends Fragment {

    private Context context;

    public static KycTableFragment newInstance() {
        return new KycTableFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kyc_table, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.getInstance().setTitleText(context, context.getString(R.string.title_kyc_table));

        // "FULL" and "MIN" name their rows; any other value, including none stored, is the basic
        // wallet.
        String kycStatus = PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "NO");
        int currentRow = R.id.tr_kyc_basic;
        if (kycStatus.equalsIgnoreCase("FULL")) {
            currentRow = R.id.tr_kyc_full;
        } else if (kycStatus.equalsIgnoreCase("MIN")) {
            currentRow = R.id.tr_kyc_min;
        }
        view.findViewById(currentRow).setBackgroundResource(R.drawable.rounded_corner_green_border);
    }
}
