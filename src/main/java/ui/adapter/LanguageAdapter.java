/*
 * Shows a single-choice list of languages in a RecyclerView, with selectedPosition as the one
 * piece of shared state. A click on a row or on its radio button stores that row's adapter
 * position. A full rebind then checks only the matching row and darkens its label.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.onboarding.model.Languages;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    public Context context;

    public List<Languages> languages;
    /**
     * -1 matches no row, so nothing is checked until the first tap.
     */
    public int selectedPosition = -1;

    public LanguageAdapter(Context context, List<Languages> languages) {
        this.context = context;
        this.languages = languages;
    }

    @Override
    public LanguageAdapter.LanguageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.languages_list_layout, viewGroup, false);
        return new LanguageAdapter.LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LanguageAdapter.LanguageViewHolder holder, int i) {
        holder.nameView.setText(languages.get(i).getLanguage());

        holder.radioButton.setChecked(i == selectedPosition);
        // Reads the radio button after the setChecked above, so the color follows the current
        // selection: dark grey when checked, light grey otherwise.
        holder.nameView.setTextColor(holder.radioButton.isChecked() ? context.getResources().getColor(R.color.dark_grey) : context.getResources().getColor(R.color.light_grey));

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return languages != null ? languages.size() : 0;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView nameView;


        public AppCompatRadioButton radioButton;

        public LanguageViewHolder(View itemView) {
            super(itemView);


            nameView = itemView.findViewById(R.id.tv_language);

            radioButton = itemView.findViewById(R.id.rb_language_selected);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = getAdapterPosition();
                    // Rebinding every row is what unchecks the previously selected one; without
                    // it, two radios could stay checked.
                    notifyDataSetChanged();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                }
            });

        }

    }
}
