/*
 * Shows a vertical list of language entries in a RecyclerView. onAttach keeps the host context,
 * onCreateView inflates the layout, and onViewCreated tints the status bar, refills the list and
 * binds it through LanguageAdapter. The list gets five entries that all carry the same text.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.onboarding.model.Languages;
import org.elnenor.token.utils.AppUtils;
import ui.adapter.LanguageAdapter;

/**
 * Language Selection Screen Fragment
 */
public class LanguageSelectionFragment extends Fragment {

    /**
     * Set in onAttach and read in onViewCreated, so the view setup relies on onAttach having run
     * first.
     */
    private Context context;
    private RecyclerView languageList;
    /**
     * This field outlives the view, so onViewCreated clears it before refilling. Without the
     * clear, each view recreation would add five more entries.
     */
    private List<Languages> languages = new ArrayList<>();

    public static LanguageSelectionFragment newInstance() {
        LanguageSelectionFragment fragment = new LanguageSelectionFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be an AppCompatActivity. Any other host throws
        // ClassCastException here.
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.primary_color);

        languageList = view.findViewById(R.id.rv_language_selection);

        languages.clear();
        for(int i = 0; i < 5; i++) {
            Languages language = new Languages();
            language.setLanguage("Hello (English) ");
            languages.add(language);
        }
        languageList.setLayoutManager(new LinearLayoutManager(context));
        LanguageAdapter adapter = new LanguageAdapter(context, languages);
        languageList.setAdapter(adapter);
    }
}
