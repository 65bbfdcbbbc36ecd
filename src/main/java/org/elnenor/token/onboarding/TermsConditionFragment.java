/*
 * Shows the terms and conditions text loaded from a raw resource and routes the user on from it.
 * The NEW_USER argument set by newInstance decides the layout: new users get accept and decline
 * buttons, others only a read button. Accept opens InfoFragment, while decline and read both go to
 * SplashFragment, each replacing the fragment in the main activity container.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.elnenor.token.R;
import org.elnenor.token.login.InfoFragment;
import org.elnenor.token.login.SplashFragment;
import org.elnenor.token.utils.AppUtils;

public class TermsConditionFragment extends Fragment implements View.OnClickListener {

  private AppCompatTextView termsText;
  private Context context;
  /**
   * Read from the arguments in onCreate and unboxed in initViews, so the fragment must be built
   * through newInstance for the value to exist.
   */
  private Boolean isNewUser;
  private StringBuilder textBuilder = new StringBuilder();

  private void initViews(View view) {
    Button acceptBtn = view.findViewById(R.id.btn_terms_condition_accept);
    Button declineBtn = view.findViewById(R.id.btn_terms_condition_decline);
    termsText = view.findViewById(R.id.tv_terms_and_conditions);
    LinearLayoutCompat readAcceptDeclLL = view.findViewById(R.id.ll_read_accept_decline);
    LinearLayoutCompat readTCLL = view.findViewById(R.id.ll_read_tc);
    AppCompatButton readTc = view.findViewById(R.id.btn_read_tc);
    readTc.setOnClickListener(this);
    acceptBtn.setOnClickListener(this);
    declineBtn.setOnClickListener(this);

    // Users who are not new get the read-only layout, whose single button takes the place of
    // accept and decline.
    if(!isNewUser) {
      readAcceptDeclLL.setVisibility(View.GONE);
      readTCLL.setVisibility(View.VISIBLE);
    }

    loadTerms();
  }

  public static TermsConditionFragment newInstance(boolean isNewUser) {
    Bundle args = new Bundle();
    args.putBoolean("NEW_USER", isNewUser);
    TermsConditionFragment fragment = new TermsConditionFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Copies the raw resource into memory in 1024-byte chunks and shows it as text decoded with the
   * platform default charset. An IOException is ignored, so the view gets whatever bytes were read
   * before it.
   */
  private void loadTerms() {
    InputStream inputStream = getResources().openRawResource(R.raw.terms_condition);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    int i;
    byte[] buf = new byte[1024];
    try {
      while ((i = inputStream.read(buf)) != -1) {
        byteArrayOutputStream.write(buf, 0, i);
      }
      byteArrayOutputStream.close();
      inputStream.close();
    } catch (IOException exception) {

    }
    termsText.setText(byteArrayOutputStream.toString());
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.btn_terms_condition_accept) {
      AppUtils.getInstance()
          .replaceFragment(
              context,
              InfoFragment.newInstance(),
              "INFO_FRAGMENT",
              R.id.fl_main_activity,
              false,
              true);
    } else if (view.getId() == R.id.btn_terms_condition_decline || view.getId() == R.id.btn_read_tc) {
      // Declining and the read-only button lead to the same place, the splash screen.
      AppUtils.getInstance()
          .replaceFragment(
              context,
              SplashFragment.newInstance(),
              "SPLASH_FRAGMENT",
              R.id.fl_main_activity,
              false,
              true);
    }
  }

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    if(getArguments() != null) {
      isNewUser = getArguments().getBoolean("NEW_USER");
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
    return layoutInflater.inflate(R.layout.fragment_terms_condition, viewGroup, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstance) {
    super.onViewCreated(view, savedInstance);
    // The host must be an AppCompatActivity, because both status bar calls cast the context to it.
    // The bar is made light with a white colour before the views are bound.
    AppUtils.getInstance().setLightStatusBar((AppCompatActivity) context, 0);
    AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.white);
    initViews(view);
  }
}
