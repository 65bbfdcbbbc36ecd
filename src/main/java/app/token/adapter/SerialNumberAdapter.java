/*
 * Shows a list of serial-number strings in a RecyclerView, one row per string, with each row's
 * text built by inserting the string into the text_serial_number format resource.
 * onCreateViewHolder inflates a row whose holder looks up the text view once, onBindViewHolder
 * fills that view, and getItemCount reports the list size, or zero for a null list.
 */
package app.token.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.elnenor.token.R;

public class SerialNumberAdapter extends RecyclerView.Adapter<SerialNumberAdapter.SerialViewHolder> {

    private final Context context;
    private final List<String> serials;

    public SerialNumberAdapter(Context context, List<String> serials) {
        this.context = context;
        this.serials = serials;
    }

    @NonNull
    @Override
    public SerialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_token_serial_number, parent, false);
        return new SerialNumberAdapter.SerialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SerialViewHolder holder, int position) {

        // A null list gives zero items, so binding is never reached for it; an empty serial skips
        // setText and leaves the row's text view as it already was.
        if (serials != null && !serials.get(position).isEmpty()) {
            SerialViewHolder.getSerialView(holder).setText(String.format(context.getResources().getString(R.string.text_serial_number), serials.get(position)));
        }
    }

    @Override
    public int getItemCount() {
        return serials != null ? serials.size() : 0;
    }

    public static class SerialViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView serialView;

        public SerialViewHolder(View itemView) {
            super(itemView);
            serialView = itemView.findViewById(R.id.tv_serial_number);
        }

        /**
         * Static accessor taking the holder, used by onBindViewHolder to reach the holder's
         * private text view.
         */
        public static AppCompatTextView getSerialView(SerialViewHolder holder) {
            return holder.serialView;
        }
    }
}
