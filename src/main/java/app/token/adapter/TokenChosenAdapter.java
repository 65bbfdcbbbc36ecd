/*
 * Renders a list of denomination and count pairs as rows with a quantity label, a line total and a
 * denomination icon. Each ValueCount carries its value and count as strings, which
 * onBindViewHolder parses to choose note or coin wording, multiplies to get the total, and matches
 * verbatim against a fixed set of strings to choose the drawable. The holder exposes its three
 * views as public fields looked up once when the row is inflated, and getItemCount treats a null
 * list as empty.
 */
package app.token.adapter;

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

import org.elnenor.token.R;

import app.model.transfer.ValueCount;
import androidx.core.content.ContextCompat;

public class TokenChosenAdapter extends RecyclerView.Adapter<TokenChosenAdapter.TokenChosenViewHolder> {

    private final Context context;

    private final List<ValueCount> tokens;
    /**
     * Formats the line total with exactly two decimals, so 1.5 prints as 1.50.
     */
    private final DecimalFormat amountFormat = new DecimalFormat("0.00");

    public TokenChosenAdapter(Context context, List<ValueCount> tokens) {
        this.context = context;
        this.tokens = tokens;
    }

    @NonNull
    @Override
    public TokenChosenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_token_chosen, parent, false);
        return new TokenChosenViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TokenChosenViewHolder holder, int position) {
        ValueCount item = tokens.get(position);
        double amount;
        int quantity;
        // Both strings must parse as numbers; a count that is not an integer or a value that is
        // not numeric makes parseInt or parseDouble throw NumberFormatException before any view is
        // set.
        quantity = Integer.parseInt(item.getCount());
        amount = Double.parseDouble(item.getValue());
        // Values of 20 and above are labelled as notes, smaller ones as coins
        if (amount >= 20) {
            // A count above one takes the plural resource and one or less the singular, so count
            // "2" with value "50.00" uses text_token_of_notes while count "1" with value "10.00"
            // uses text_token_of_coin; the original strings, not the parsed numbers, fill the
            // format.
            holder.quantityView.setText(quantity > 1
                    ? String.format(context.getResources().getString(R.string.text_token_of_notes), "" + item.getCount(), "" + item.getValue())
                    : String.format(context.getResources().getString(R.string.text_token_of_note), "" + item.getCount(), "" + item.getValue()));

        } else {
            holder.quantityView.setText(quantity > 1
                    ? String.format(context.getResources().getString(R.string.text_token_of_coins), "" + item.getCount(), "" + item.getValue())
                    : String.format(context.getResources().getString(R.string.text_token_of_coin), "" + item.getCount(), "" + item.getValue()));
        }
        // The product is turned into a string and parsed back before formatting; count "3" and
        // value "0.50" give 1.5, shown as 1.50.
        String transactionAmount = String.valueOf(quantity * Double.parseDouble(item.getValue()));
        holder.totalAmountView.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), "" + amountFormat.format(Double.parseDouble(transactionAmount))));

        // Pick the icon matching the denomination
        switch (String.valueOf(item.getValue())) {
            // The value string is matched exactly, so only the one- and two-decimal spellings
            // listed here get an icon, while "50" or "0.500" fall through to the default.
            case "0.5", "0.50" -> holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_fifty_paisa_new));
            case "1.0", "1.00" -> holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_coin_one));
            case "2.0", "2.00" -> holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_two));
            case "5.0", "5.00" -> holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_five));
            case "10.0", "10.00" -> holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_ten));
            case "20.0", "20.00" -> holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_twenty));
            case "50.0", "50.00" -> holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_fifty));
            case "100.0", "100.00" -> holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_hundred));
            case "200.0", "200.00" -> holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_two_hundred));
            case "500.0", "500.00" -> holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_five_hundred));
            case "2000.0", "2000.00" -> holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_two_thousand));
            // Clearing the drawable keeps a recycled row from showing the icon of the item it
            // displayed before.
            default -> holder.imageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return tokens != null ? tokens.size() : 0;
    }

    /**
     * Holds the three child views found by id in an inflated list_item_token_chosen row, so
     * binding does no repeated lookups.
     */
    public static class TokenChosenViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView quantityView;
        public AppCompatTextView totalAmountView;
        public AppCompatImageView imageView;

        public TokenChosenViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_token_image);
            quantityView = itemView.findViewById(R.id.tv_token_quantity);
            totalAmountView = itemView.findViewById(R.id.tv_token_total_amount);
        }
    }
}
