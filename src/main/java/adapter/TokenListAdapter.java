/*
 * Shows the chosen tokens in rows of list_item_token_chosen. Each row gets a singular or plural
 * note or coin label with the count and denomination, a row total with two decimals, and an image.
 * The image is found by formatting the denomination to two places and matching it against fixed
 * values. The token list is kept as given and read by position, and a null list shows no rows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.elnenor.token.R;
import org.elnenor.token.utils.model.Token;

/**
 * Shows the chosen tokens, one row per denomination: the count, the row total and the note or
 * coin image. Used by the token sheets and the confirm screens of load, send and unload.
 */
public class TokenListAdapter extends RecyclerView.Adapter<TokenListAdapter.TokenViewHolder> {

    private final Context context;
    private final List<Token> tokens;
    /**
     * The pattern always gives two fraction digits, so 2 becomes 2.00. DecimalFormat takes its
     * symbols from the default locale, so the decimal separator may not be a dot.
     */
    private final DecimalFormat amountFormat = new DecimalFormat("0.00");

    public TokenListAdapter(Context context, List<Token> tokens) {
        this.context = context;
        this.tokens = tokens;
    }

    @NonNull
    @Override
    public TokenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_token_chosen, parent, false);
        return new TokenViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TokenViewHolder holder, int position) {
        Token token = tokens.get(position);
        double denomination = token.getDenomination();
        int count = token.getCount();
        // 0.50 and 1.00 are coins, every larger denomination is a note
        int label;
        // The test is strictly greater than 1, so a denomination of exactly 1 takes the coin
        // strings. Any count of 1 or less, including 0, takes the singular string.
        if (denomination > 1) {
            label = count > 1 ? R.string.text_token_of_notes : R.string.text_token_of_note;
        } else {
            label = count > 1 ? R.string.text_token_of_coins : R.string.text_token_of_coin;
        }
        // The count and the formatted denomination fill the label's two arguments. For example,
        // count 2 of denomination 10 gives 2 and 10.00.
        holder.quantityView.setText(context.getResources().getString(label, String.valueOf(count), amountFormat.format(denomination)));
        // Row total is count times denomination, e.g. 3 x 0.50 is shown as 1.50
        holder.totalAmountView.setText(context.getResources().getString(R.string.text_transaction_amount, amountFormat.format(count * denomination)));
        holder.imageView.setImageResource(getTokenImage(denomination));
    }

    /**
     * Image of a denomination; a value that is no denomination gets the bank icon.
     */
    private static int getTokenImage(double denomination) {
        // Locale.ROOT keeps a dot as the separator, so the keys match in any locale. Rounding to
        // two places lets 0.5 or 0.499999 both match 0.50, and 10.0 match 10.00.
        switch (String.format(Locale.ROOT, "%.2f", denomination)) {
            case "0.50": return R.drawable.icon_fifty_paisa_new;
            case "1.00": return R.drawable.icon_coin_one;
            case "2.00": return R.drawable.icon_note_two;
            case "5.00": return R.drawable.icon_note_five;
            case "10.00": return R.drawable.icon_note_ten;
            case "20.00": return R.drawable.icon_note_twenty;
            case "50.00": return R.drawable.icon_note_fifty;
            case "100.00": return R.drawable.icon_note_hundred;
            case "200.00": return R.drawable.icon_note_two_hundred;
            case "500.00": return R.drawable.icon_note_five_hundred;
            case "2000.00": return R.drawable.icon_note_two_thousand;
            default: return R.drawable.ic_bank;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of failing.
        return tokens != null ? tokens.size() : 0;
    }

    public static class TokenViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView imageView;
        public AppCompatTextView quantityView;
        public AppCompatTextView totalAmountView;

        /**
         * The image and the two text views are found once here and then reused on every bind of
         * this holder.
         */
        public TokenViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_token_image);
            quantityView = itemView.findViewById(R.id.tv_token_quantity);
            totalAmountView = itemView.findViewById(R.id.tv_token_total_amount);
        }
    }
}
