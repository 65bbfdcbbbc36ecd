/*
 * Supplies three fixed onboarding pages, each an icon with a message, to a RecyclerView-based
 * pager. The page count comes from infoIcons, and each bind reads the icon and the message at the
 * same index.
 */
package app.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import org.elnenor.token.R;

public class InfoPagerAdapter extends RecyclerView.Adapter<InfoPagerAdapter.InfoViewHolder> {

    public Context context;
    public final int infoIcons[] = {R.drawable.icon_info1, R.drawable.icon_info2, R.drawable.icon_info3};
    /**
     * Stays null until the first bind. It is then rebuilt from string resources on every bind.
     */
    public String[] infoMessages = null;

    public InfoPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, final int position) {

        // Both arrays hold three entries, so positions 0 to 2 index them in step. Adding an icon
        // without a matching message would throw ArrayIndexOutOfBoundsException here.
        infoMessages = new String[]{context.getResources().getString(R.string.info_message_1),
                context.getResources().getString(R.string.info_message_2),
                context.getResources().getString(R.string.info_message_3)};

        holder.imageView.setImageResource(infoIcons[position]);
        holder.textView.setText(infoMessages[position]);

    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.info_pager_layout, parent, false);
        return new InfoViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The number of icons sets the page count, and the message array must match it in length.
        return infoIcons.length;
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView imageView;
        public AppCompatTextView textView;
        public InfoViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.info_images);
            textView = itemView.findViewById(R.id.tvInfo);
        }
    }
}
