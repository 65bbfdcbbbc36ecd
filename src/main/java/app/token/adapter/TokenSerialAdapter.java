/*
 * Renders denomination and count rows, each with a quantity label, a line total, an icon and, when
 * the item carries serial numbers, a nested list of them. onBindViewHolder parses the item's
 * string value and count, picks note or coin wording, formats the total to two decimals and
 * matches the raw value string to a drawable. It then attaches a fresh SerialNumberAdapter over
 * the item's serials to the row's inner RecyclerView, or hides that view when there are none. The
 * holder keeps its views private and hands them out through static getters that take the holder.
 */
package app.token.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;

import org.elnenor.token.R;

import app.model.transfer.ValueCount;
import androidx.core.content.ContextCompat;

public class TokenSerialAdapter extends RecyclerView.Adapter<TokenSerialAdapter.TokenSerialViewHolder> {

    private final Context context;
    private final List<ValueCount> tokens;
    /**
     * Shows the line total with two decimals, so 4.0 appears as 4.00.
     */
    private final DecimalFormat amountFormat = new DecimalFormat("0.00");

    public TokenSerialAdapter(Context context, List<ValueCount> tokens) {
        this.context = context;
        this.tokens = tokens;
    }

    @NonNull
    @Override
    public TokenSerialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_token_and_serial_number, parent, false);
        return new TokenSerialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TokenSerialViewHolder holder, int position) {
        ValueCount item = tokens.get(position);
        double amount;
        int quantity;
        // A count that is not an integer, or a value that is not numeric, makes the parse throw
        // NumberFormatException before anything in the row is set.
        quantity = Integer.parseInt(item.getCount());
        amount = Double.parseDouble(item.getValue());
        // Values of 1 and above are labelled as notes, smaller ones as coins
        if (amount >= 1) {
            TokenSerialViewHolder.getQuantityView(holder).setText(quantity > 1
                    ? String.format(context.getResources().getString(R.string.text_token_of_notes), "" + item.getCount(), "" + item.getValue())
                    : String.format(context.getResources().getString(R.string.text_token_of_note), "" + item.getCount(), "" + item.getValue()));

        } else {
            TokenSerialViewHolder.getQuantityView(holder).setText(quantity > 1
                    ? String.format(context.getResources().getString(R.string.text_token_of_coins), "" + item.getCount(), "" + item.getValue())
                    : String.format(context.getResources().getString(R.string.text_token_of_coin), "" + item.getCount(), "" + item.getValue()));
        }
        // With count "4" and value "2.00", 4 times 2.0 is 8.0, turned into "8.0", parsed back and
        // formatted as 8.00.
        String transactionAmount = String.valueOf(quantity * Double.parseDouble(item.getValue()));
        TokenSerialViewHolder.getTotalAmountView(holder).setText(String.format(context.getResources().getString(R.string.text_transaction_amount), "" + amountFormat.format(Double.parseDouble(transactionAmount))));

        // Pick the icon matching the denomination
        switch (String.valueOf(item.getValue())) {
            // Exact string match: both the leading-dot and the leading-zero spellings of a half
            // are accepted, while any other spelling such as "50" or "5.000" reaches the default.
            case ".5", ".50","0.5", "0.50" -> TokenSerialViewHolder.getImageView(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_fifty_paisa_new));
            case "1.0", "1.00" -> TokenSerialViewHolder.getImageView(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_coin_one));
            case "2.0", "2.00" -> TokenSerialViewHolder.getImageView(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_two));
            case "5.0", "5.00" -> TokenSerialViewHolder.getImageView(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_five));
            case "10.0", "10.00" -> TokenSerialViewHolder.getImageView(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_ten));
            case "20.0", "20.00" -> TokenSerialViewHolder.getImageView(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_twenty));
            case "50.0", "50.00" -> TokenSerialViewHolder.getImageView(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_fifty));
            case "100.0", "100.00" -> TokenSerialViewHolder.getImageView(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_hundred));
            case "200.0", "200.00" -> TokenSerialViewHolder.getImageView(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_two_hundred));
            case "500.0", "500.00" -> TokenSerialViewHolder.getImageView(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_five_hundred));
            case "2000.0", "2000.00" -> TokenSerialViewHolder.getImageView(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_note_two_thousand));
            // Null clears the image so a recycled row does not keep an earlier icon.
            default -> TokenSerialViewHolder.getImageView(holder).setImageDrawable(null);
        }
        // Only a non-null, non-empty serial list makes the inner list visible.
        if (item.getItems() != null && item.getItems().size() > 0) {
            // A new adapter and layout manager are set on every bind, replacing whatever the
            // recycled row's inner list held before.
            SerialNumberAdapter serialNumberAdapter = new SerialNumberAdapter(context, item.getItems());
            TokenSerialViewHolder.getSerialList(holder).setVisibility(View.VISIBLE);
            // With reverseLayout true the vertical list fills from the bottom, so the first serial
            // appears lowest.
            TokenSerialViewHolder.getSerialList(holder).setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, true));
            TokenSerialViewHolder.getSerialList(holder).setAdapter(serialNumberAdapter);
        }else {
            // GONE hides serials left from an earlier binding of this recycled row and also frees
            // its space in the layout.
            TokenSerialViewHolder.getSerialList(holder).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return tokens != null ? tokens.size() : 0;
    }

    /**
     * Looks up the four child views of list_item_token_and_serial_number once per inflated row.
     */
    public static class TokenSerialViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView quantityView;
        private final AppCompatTextView totalAmountView;
        private final AppCompatImageView imageView;
        private RecyclerView serialList;

        public TokenSerialViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_token_image);
            quantityView = itemView.findViewById(R.id.tv_token_quantity);
            totalAmountView = itemView.findViewById(R.id.tv_token_total_amount);
            serialList = itemView.findViewById(R.id.rv_token_serial_number);
        }

        public static AppCompatImageView getImageView(TokenSerialViewHolder serialViewHolder) {
            return serialViewHolder.imageView;
        }

        public static AppCompatTextView getQuantityView(TokenSerialViewHolder serialViewHolder) {
            return serialViewHolder.quantityView;
        }

        public static AppCompatTextView getTotalAmountView(TokenSerialViewHolder serialViewHolder) {
            return serialViewHolder.totalAmountView;
        }

        /**
         * Returns the inner RecyclerView that receives a per-row SerialNumberAdapter during
         * binding.
         */
        public static RecyclerView getSerialList(TokenSerialViewHolder serialViewHolder) {
            return serialViewHolder.serialList;
        }
    }
}
