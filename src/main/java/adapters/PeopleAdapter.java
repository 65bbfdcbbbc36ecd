/*
 * Shows a list of people as rows with a name and a circle of initials on a randomly coloured oval.
 * The adapter holds the caller's list, a context for looking up colours, and a callback. Binding
 * displays each LabelPair's value, while a tap on the initials passes that row's label to the
 * callback. A colour is drawn afresh on every bind, so a row can change colour when it is rebound.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.elnenor.token.R;
import org.elnenor.token.dashboard.ResultCallback;

import wallet.model.LabelPair;

public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.PersonViewHolder> {
    public final ArrayList<LabelPair> people;
    public final Context context;
    public final ResultCallback callback;

    public PeopleAdapter(ArrayList<LabelPair> people, Context context, ResultCallback callback) {
        this.people = people;
        this.context = context;
        this.callback = callback;
    }

    @Override
    @NonNull
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dashboard_people, parent, false);
        return new PersonViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (people != null) {
            // Row count equals the list size; a null list shows no rows.
            return (people.size() == 10) ? 10 : people.size();
        } else {
            return 0;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
        LabelPair person = people.get(position);
        holder.nameView.setText(person.getValue());
        String name = person.getValue();
        StringBuilder initials = new StringBuilder();
        // Splits on runs of whitespace and keeps the first character of each part without changing
        // case, so "Ana Maria Lopez" gives "AML" and "ana lee" gives "al".
        String[] nameSplit = name.split("\\s+");
        for(String s: nameSplit) {
            // leading whitespace or an empty name yields empty parts
            if (!s.isEmpty()) {
                initials.append(s.charAt(0));
            }
        }
        holder.initialsView.setText(initials.toString());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(pickRandomColor());
        holder.initialsView.setBackground(shape);
    }

    public final int pickRandomColor() {
        // Looks the colour array up by name at runtime; getIdentifier returns 0 when no such array
        // exists, and the method then falls back to black.
        int arrayId = context.getResources().getIdentifier("mdcolor_" + "300", "array", context.getApplicationContext().getPackageName());
        int i = Color.BLACK;
        if(arrayId != 0) {
            TypedArray colors = context.getResources().obtainTypedArray(arrayId);
            final SecureRandom secureRandom = new SecureRandom();
            // nextFloat is in [0, 1), so the index runs from 0 to length minus 1; with 10 colours
            // and a draw of 0.73 the index is 7.
            int index = (int) (secureRandom.nextFloat() * colors.length());
            i = colors.getColor(index, Color.BLACK);
            // Frees the TypedArray once the colour is read; it must not be used after this.
            colors.recycle();
        }
        return i;
    }

    /**
     * Inner rather than static, so the click handler can reach the adapter's people list and
     * callback.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView nameView;
        public final AppCompatTextView initialsView;

        public PersonViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_row_people_profile_name);
            initialsView = itemView.findViewById(R.id.tv_row_people_initials);
            initialsView.setOnClickListener(this::onProfileClicked);
        }

        private void onProfileClicked(View view) {
           // Sends the label, not the displayed value, of the row at the holder's current
           // position.
           callback.onResult(people.get(getAdapterPosition()).getLabel());
        }
    }
}
