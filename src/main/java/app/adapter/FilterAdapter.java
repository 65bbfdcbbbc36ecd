/*
 * Shows a list of FilterItems as radio-button rows: b() decides whether a row is checked and drawn
 * in the medium font, and a() gives its label. A tap on either the radio button or its container
 * sends the row's position to the CodeListener through onCode. The adapter never changes the
 * filters itself. Whatever handles the listener must update the items and refresh the list for a
 * new selection to appear.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FilterItem;
import app.wallet.CodeListener;

import java.util.List;

import org.elnenor.token.R;
import androidx.core.content.res.ResourcesCompat;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    public List<FilterItem> filters;
    public Context context;
    public CodeListener listener;

    public FilterAdapter(Context context, List<FilterItem> filters) {

        this.context = context;
        this.filters = filters;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public AppCompatRadioButton radioButton;
        public LinearLayoutCompat container;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_transaction_filter);
            radioButton = itemView.findViewById(R.id.rb_transaction_filter);
        }


    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_filter_transaction, parent, false);
        return new FilterViewHolder(view);
    }

    /**
     * Both tap handlers forward the same position to the same callback, so the listener cannot
     * tell a tap on the radio button from a tap on the container.
     */
    private void onFilterSelected(int position, View v) {
        listener.onCode(position);
    }

    private void onFilterInfoClicked(int position, View v) {
        listener.onCode(position);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        // For example, an item whose b() is true is drawn checked in roboto_medium, and all others
        // unchecked in roboto_regular. Both states are set explicitly on every bind because
        // holders are reused.
        if (filters.get(position).b()) {
            Typeface typeface;
            // Resources.getFont exists only from API 26 (O). Older versions load the same font id
            // through ResourcesCompat.getFont.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                typeface = context.getResources().getFont(R.font.roboto_medium);
            }
            else{
                typeface = ResourcesCompat.getFont(context,R.font.roboto_medium);
            }
            holder.radioButton.setTypeface(typeface);
            holder.radioButton.setChecked(true);
        } else {
            Typeface typeface;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                typeface = context.getResources().getFont(R.font.roboto_regular);
            }
            else{
                typeface = ResourcesCompat.getFont(context,R.font.roboto_regular);
            }
            holder.radioButton.setTypeface(typeface);
            holder.radioButton.setChecked(false);
        }
        holder.radioButton.setText(filters.get(position).a());
        // The lambdas capture the position passed to this bind, so a tap reports the index the row
        // had when it was last bound.
        holder.radioButton.setOnClickListener(v -> onFilterSelected(position, v));
        holder.container.setOnClickListener(v -> onFilterInfoClicked(position, v));
    }

    public void setListener(CodeListener codeListener) {
        this.listener = codeListener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return filters != null ? filters.size() : 0;
    }
}
