package ui.wallet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.qrscan.QrScanFragment;

import session.SessionManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.bumptech.glide.Glide;

import adapter.TokenSerialAdapter;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.sendtoken.SendTokenOptionsFragment;
import org.elnenor.token.utils.model.Token;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;

import androidx.core.content.ContextCompat;

/**
 * Bottom sheet showing one denomination from the session's token lists: tab 0 reads the send list
 * and tab 1 the pay list. Any other tab leaves the details empty.
 */
public class UserWalletSheet extends BottomSheetDialogFragment {

    public Context context;
    private static final String KEY_TAB_POSITION = "KEY_TAB_POSITION";
    private static final String KEY_TOKEN_LIST_POSITION = "KEY_TOKEN_LIST_POSITION";

    public AppCompatTextView balanceText, quantityText, totalAmountText;
    public AppCompatImageView tokenImage;
    public RecyclerView tokenRecycler;
    public TokenSerialAdapter adapter;
    public int tabPosition, tokenListPosition;
    public List<Token> sendTokens, payTokens;
    public final DecimalFormat amountFormat = new DecimalFormat("0.00");

    /**
     * The position is an index into the list after it is sorted by amount in onViewCreated, so
     * callers must count in ascending amount order.
     */
    public static UserWalletSheet newInstance(int position, int tokenListPosition) {
        UserWalletSheet fragment = new UserWalletSheet();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TAB_POSITION, position);
        bundle.putInt(KEY_TOKEN_LIST_POSITION, tokenListPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The stored context is used for resources, image loading and fragment replacement, so it must
     * be set before onCreateView runs.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);

        // Without arguments both positions stay 0, which selects the first (smallest) token of the
        // send list.
        if (getArguments() != null) {
            tabPosition = getArguments().getInt(KEY_TAB_POSITION);
            tokenListPosition = getArguments().getInt(KEY_TOKEN_LIST_POSITION);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_user_wallet, container, false);

        CardView cardScan = view.findViewById(R.id.cv_bottom_sheet_user_wallet_scan);
        CardView cardPay = view.findViewById(R.id.cv_bottom_sheet_user_wallet_pay);
        cardScan.setOnClickListener(this::onScanClick);
        cardPay.setOnClickListener(this::onPayClick);

        balanceText = view.findViewById(R.id.tv_bottom_sheet_current_balance_value);
        tokenRecycler = view.findViewById(R.id.rv_user_wallet_token_serial_number_list);


        // A null or empty balance shows a plain "0.00" instead of the formatted amount string.
        if(AmountStore.getInstance().getBalance() != null && !TextUtils.isEmpty(AmountStore.getInstance().getBalance())) {
            balanceText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), AmountStore.getInstance().getBalance()));
        }else {
            balanceText.setText("0.00");
        }

        tokenImage = view.findViewById(R.id.iv_token_image);
        AppCompatImageView arrowDown = view.findViewById(R.id.iv_view_details_down_arrow);
        // Turned half a turn so the up_arrow drawable points down.
        arrowDown.setRotation(180);
        Glide.with(context).load(R.drawable.up_arrow).into(arrowDown);
        quantityText = view.findViewById(R.id.tv_token_quantity);
        totalAmountText = view.findViewById(R.id.tv_token_total_amount);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sorting must run before showTokenDetails so that tokenListPosition matches the ascending
        // amount order. A null list from the session leaves the field as it was.
        if (SessionManager.getInstance().getTokens() != null) {
            sendTokens = SessionManager.getInstance().getTokens();
            Collections.sort(sendTokens, (o1, o2) -> UserWalletSheet.compareSendTokens(o1, o2));
        }

        if (SessionManager.getInstance().getCoins() != null) {
            payTokens = SessionManager.getInstance().getCoins();
            Collections.sort(payTokens, (o1, o2) -> UserWalletSheet.compareReceivedTokens(o1, o2));
        }

        // A tab other than 0 or 1, or a missing list, skips showTokenDetails entirely.
        List<Token> arr = tabPosition == 0 ? sendTokens : tabPosition == 1 ? payTokens : null;
        if (arr != null)
            showTokenDetails(tabPosition, arr, tokenListPosition);
    }

    /**
     * Does nothing for a null or empty list. The position must be a valid index, or get throws.
     * Amounts that match none of the image cases leave the image as it was.
     */
    public final void showTokenDetails(int tabPosition, List<Token> tokens, int position) {
        if (tokens != null && tokens.size() > 0) {
            Token token = tokens.get(position);
            // Amounts above 1 use the note strings. An amount of exactly 1, or less, uses the coin
            // strings. A quantity above 1 picks the plural form.
            if (token.getDenomination() > 1) {
                quantityText.setText(token.getCount() > 1 ? String.format(context.getResources().getString(R.string.text_token_of_notes), "" + token.getCount(), "" + amountFormat.format(token.getDenomination())) : String.format(context.getResources().getString(R.string.text_token_of_note), "" + token.getCount(), "" + amountFormat.format(token.getDenomination())));
            } else {
                quantityText.setText(token.getCount() > 1 ? String.format(context.getResources().getString(R.string.text_token_of_coins), "" + token.getCount(), "" + amountFormat.format(token.getDenomination())) : String.format(context.getResources().getString(R.string.text_token_of_coin), "" + token.getCount(), "" + amountFormat.format(token.getDenomination())));
            }
            // Example: quantity 3 of amount 500 gives 1500, shown as "1500.00".
            double total = ((token.getCount() * token.getDenomination()));
            totalAmountText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), "" + amountFormat.format(total)));
            // The denomination picks the image, matched on the amount's text form
            switch (String.valueOf(token.getDenomination())) {
                case "2000.0":
                case "2000.00":
                    tokenImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_two_thousand));
                    break;

                case "500.0":
                case "500.00":
                    tokenImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_five_hundred));
                    break;

                case "200.0":
                case "200.00":
                    tokenImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_two_hundred));
                    break;

                case "100.0":
                case "100.00":
                    tokenImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_hundred));
                    break;

                case "50.0":
                case "50.00":
                    tokenImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_fifty));
                    break;

                case "20.0":
                case "20.00":
                    tokenImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_twenty));
                    break;

                case "10.0":
                case "10.00":
                    tokenImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_ten));
                    break;

                case "5.0":
                case "5.00":
                    tokenImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_five));
                    break;

                case "2.0":
                case "2.00":
                    tokenImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_two));
                    break;

                case "1.0":
                case "1.00":
                    tokenImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_coin_one));
                    break;

                case "0.5":
                case "0.50":
                    tokenImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_fifty_paisa_new));
                    break;

            }

            // The serial numbers come from the field list and tokenListPosition, not from the
            // tokens and position parameters. When called from onViewCreated, these are the same
            // list and index.
            switch (tabPosition) {
                case 0:
                    tokenRecycler.setVisibility(View.VISIBLE);
                    adapter = new TokenSerialAdapter(context, sendTokens.get(tokenListPosition).getSerialNumbers());
                    // With reverseLayout true, the first serial number is laid out at the bottom.
                    tokenRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
                    tokenRecycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;

                case 1:
                    tokenRecycler.setVisibility(View.VISIBLE);
                    adapter = new TokenSerialAdapter(context, payTokens.get(tokenListPosition).getSerialNumbers());
                    tokenRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
                    tokenRecycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;


            }
        }
    }

    /**
     * Replaces the content of fl_main_activity under the tag "SEND_TOKEN_OPTIONS_FRAGMENT".
     */
    private void onPayClick(View v) {
       AppUtils.getInstance().replaceFragment(context, SendTokenOptionsFragment.newInstance(), "SEND_TOKEN_OPTIONS_FRAGMENT", R.id.fl_main_activity, true, true);
    }

    /**
     * Opens the scanner in "SEND" mode in fl_main_activity under the tag "SCAN_QR_CODE_FRAGMENT".
     */
    private void onScanClick(View v) {
        AppUtils.getInstance().replaceFragment(context, QrScanFragment.newInstance("SEND"), "SCAN_QR_CODE_FRAGMENT", R.id.fl_main_activity, true, true);
    }


    /**
     * Ascending by amount. This matches compareReceivedTokens, so both tabs share the same order.
     */
    public static int compareSendTokens(Token o1, Token o2) {
        return ((Double) o1.getDenomination()).compareTo((Double) o2.getDenomination());
    }

    public static int compareReceivedTokens(Token o1, Token o2) {
        return ((Double) o1.getDenomination()).compareTo((Double) o2.getDenomination());
    }


}
