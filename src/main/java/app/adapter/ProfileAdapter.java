/*
 * Shows ProfileItems as rows with a title from c(), an optional subtitle from b() and an icon
 * drawable whose resource id comes from a(). The StatusListener is fixed in the constructor and
 * cannot be replaced. A tap on a row sends it the row's current position together with the item's
 * c() value, the same value used as the title.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ProfileItem;
import app.wallet.StatusListener;

import java.util.List;

import org.elnenor.token.R;
import androidx.core.content.ContextCompat;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder > {

    public final List<ProfileItem> items;
    public final Context context;
    public final StatusListener listener;


    public ProfileAdapter(Context context, List<ProfileItem> items, StatusListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;

    }

    public class ProfileViewHolder extends RecyclerView.ViewHolder{

        public ProfileViewHolder(View itemView){
            super(itemView);

        }

        /**
         * The item passed in is the one captured at bind time, while the position is read when the
         * row is tapped.
         */
        private void onItemClicked(ProfileItem profileItem, View v){
            listener.onStatus(getAdapterPosition(),profileItem.c());
        }

        public void bind(ProfileItem item){
            AppCompatTextView mTvTitle = itemView.findViewById(R.id.tv_profile_item_title);
            AppCompatTextView mTvSubTitle = itemView.findViewById(R.id.iv_profile_item_subtitle);
            AppCompatImageView mIvIcon = itemView.findViewById(R.id.iv_profile_item_icon);
            RelativeLayout mTvItemClick = itemView.findViewById(R.id.rl_profile_main);

            mTvTitle.setText(item.c());
            // A null or empty b() hides the subtitle and clears any text the view already had.
            if(item.b()!=null && !item.b().isEmpty()) {
                mTvSubTitle.setVisibility(View.VISIBLE);
                mTvSubTitle.setText(item.b());
            } else {
                mTvSubTitle.setText("");
                mTvSubTitle.setVisibility(View.GONE);
            }
            // a() is used directly as a drawable resource id, so it must refer to an existing
            // drawable.
            mIvIcon.setImageDrawable(ContextCompat.getDrawable(context, item.a()));

            mTvItemClick.setOnClickListener(v->onItemClicked(item,v));
        }
    }


    @NonNull
    @Override
    public ProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.list_item_profile, parent, false);
        return new ProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileViewHolder holder, int position) {

        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return items!=null?items.size():0;
    }
}
