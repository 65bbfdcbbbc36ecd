/*
 * Lists ContactItem rows with a name, a number and a coloured initials badge, and filters them by
 * a query. filtered is the list on screen. It starts as the same list object as contacts and is
 * replaced in publishResults. A row matches when its name contains the query, ignoring case, or
 * when its number with spaces removed contains the query as typed. An empty query shows the full
 * list. A row tap sends that row's number to the ContactClickListener.
 */
package app.bank;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import contacts.ContactItem;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

import org.elnenor.token.R;

import listeners.ContactClickListener;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> implements Filterable {

    public final ArrayList<ContactItem> contacts;
    public final ContactClickListener listener;
    public final Context context;

    /**
     * Positions in onBindViewHolder and onRowClick index this list, not contacts.
     */
    public ArrayList<ContactItem> filtered;

    public ContactListAdapter(Context context, ArrayList<ContactItem> contacts, ContactClickListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;
        // This shares the caller's list and does not copy it.
        filtered = contacts;
    }



    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_contact_list, parent, false);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.numberView.setText(filtered.get(position).getNumber());
        holder.nameView.setText(filtered.get(position).getName());
        String name = filtered.get(position).getName();
        StringBuilder builder = new StringBuilder();
        // Initials are the first character of each whitespace-separated word, so "ab  cd" gives
        // "ac". Leading whitespace yields an empty first token, which the check skips. A null name
        // gives no initials.
        String[] nameSplit = name != null ? name.split("\\s+") : new String[0];
        for (String s : nameSplit) {
            if (!s.isEmpty()) {
                builder.append(s.charAt(0));
            }
        }
        String initials = builder.toString();

        holder.initialView.setText(initials);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        // A new random colour is picked on every bind, so a row's badge colour can change each
        // time the row is rebound.
        int color = randomColor();
        gradientDrawable.setColor(color);
        holder.initialView.setBackground(gradientDrawable);
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<ContactItem> result;
                if (charString.isEmpty()) {
                    // An empty query returns the original contacts list itself.
                    result = contacts;
                } else {
                    ArrayList<ContactItem> filteredList = new ArrayList<>();
                    for (ContactItem row : contacts) {
                        // Spaces are stripped, so "98 76 5" is compared as "98765".
                        String phoneNo = (row.getNumber() != null) ? row.getNumber().trim().replace(" ", "") : "";

                        // Only the name is lower-cased with Locale.ROOT. The number is compared
                        // with the raw query, so a query that contains a space, such as "98 76",
                        // never matches a number.
                        if ((row.getName() != null && row.getName().toLowerCase(Locale.ROOT).contains(charString.toLowerCase(Locale.ROOT)))
                                || phoneNo.contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter delivers results on the UI thread, so the swap and the rebind happen
                // there.
                filtered = (ArrayList<ContactItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filtered != null ? filtered.size() : 0;
    }

    public final int randomColor() {
        // The colour array is found by name at runtime. A result of 0 means no such array exists,
        // and black is used.
        int arrayId = context.getResources().getIdentifier("mdcolor_500", "array", context.getApplicationContext().getPackageName());

        if (arrayId != 0) {
            TypedArray colors = context.getResources().obtainTypedArray(arrayId);
            // nextFloat is in [0, 1), so the index stays within 0 to length-1. For example, a
            // length of 10 and 0.37 give index 3.
            int index = (int) (new SecureRandom().nextFloat() * colors.length());
            // An entry that cannot be read as a colour yields black.
            int color = colors.getColor(index, Color.BLACK);
            // The TypedArray is released back to the resources once the colour has been read.
            colors.recycle();
            return color;
        }

        return Color.BLACK;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatTextView nameView, numberView, initialView;

        public ContactViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_row_contact_name);
            numberView = itemView.findViewById(R.id.tv_row_contact_number);
            initialView = itemView.findViewById(R.id.tv_row_contact_initial_name);

            RelativeLayout layout = itemView.findViewById(R.id.ll_row_contact);
            layout.setOnClickListener(this::onRowClick);
        }

        private void onRowClick(View view) {
            // The number comes from the filtered list, so it belongs to the row shown at the
            // tapped position.
            listener.onContactClick(filtered.get(getAdapterPosition()).getNumber());
        }
    }
}
