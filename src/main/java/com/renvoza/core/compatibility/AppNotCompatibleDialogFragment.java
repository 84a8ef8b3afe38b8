/*
 * Shows an alert dialog that reports an incompatibility message and offers a button that opens the
 * customer support flow with a small one-category config. newInstance stores the message string
 * and two ints as arguments. onCreateDialog reads the ints back as faqUrl and mailAddress and
 * hands them to the support config builder. The host hears of the fragment's destruction through
 * Callback2. The callback comes from setCallback or, if still null at attach time, from the
 * attaching context, which must implement the interface.
 */
package com.renvoza.core.compatibility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renvoza.core.R;
import com.ralvalor.android.sdk.customer.support.CustomerSupport;
import com.ralvalor.android.sdk.customer.support.SupportCategory;
import com.ralvalor.android.sdk.customer.support.SupportConfig;
import com.ralvalor.android.sdk.customer.support.SupportQuestion;

public class AppNotCompatibleDialogFragment extends DialogFragment {

  public static final String TAG = "AppNotCompatibleDialogFragment";

  private static final String ERROR_MESSAGE_KEY =
      "AppNotCompatibleDialogFragment.KEY.error_message_key";
  private static final String FAQ_URL_KEY =
      "AppNotCompatibleDialogFragment.KEY.faq_url_key";
  private static final String SUPPORT_MAIL_KEY =
      "AppNotCompatibleDialogFragment.KEY.support_mail_key";

  /**
   * Set by setCallback or onAttach and cleared in onDetach; onDestroy relies on it being non-null.
   */
  private Callback2 mCallback;

  public interface Callback2 {

    /**
     * Called when the dialog is destroyed
     */
    void onClickButton();
  }

  /**
   * Builds a one-level tree: a root holding two questions and no subcategories. mailAddress is the
   * builder's first argument (the address the form mails to) and faqUrl its description.
   */
  private SupportConfig initCustomerSupportConfigForContact(int faqUrl, int mailAddress) {

    // The same two question objects are built again in SupportConfigFactory, where they sit under
    // its technical branch and its third branch.
    SupportQuestion techProblem = new SupportQuestion(R.string.n4, R.string.G1, 0, 75);
    SupportQuestion technicalIssueGuide = new SupportQuestion(R.string.p4, R.string.H1,
        R.string.o4, 0);

    SupportCategory.Builder supportCategoryBuilder = new SupportCategory.Builder(
        R.string.z3, R.string.c4)
        .addQuestion(techProblem)
        .addQuestion(technicalIssueGuide);

    SupportCategory startCategory = supportCategoryBuilder.build();

    // Colors are resolved against the hosting activity; this method runs from the dialog's button
    // click, while the fragment is attached.
    FragmentActivity activity = getActivity();
    SupportConfig.SupportConfigBuilder commentBuilder =
        new SupportConfig.SupportConfigBuilder(mailAddress, startCategory)
            .setColorAccent(ContextCompat.getColor(activity, R.color.H))
            .setPrimaryColor(ContextCompat.getColor(activity, R.color.p))
            .setBackgroundColor(ContextCompat.getColor(activity, R.color.b))
            .setTextColor(ContextCompat.getColor(activity, R.color.q))
            .setDescription(faqUrl)
            .setActivityOrientation(2);
    return commentBuilder.build();
  }

  public static AppNotCompatibleDialogFragment newInstance(String messageError, int categoryError,
      int subCategoryError) {

    AppNotCompatibleDialogFragment fragment = new AppNotCompatibleDialogFragment();

    Bundle args = new Bundle();
    args.putString(ERROR_MESSAGE_KEY, messageError);
    // Example: categoryError goes in under FAQ_URL_KEY and comes back in onCreateDialog as faqUrl,
    // which becomes the support description; subCategoryError comes back as mailAddress, the
    // builder's first argument.
    args.putInt(FAQ_URL_KEY, categoryError);
    args.putInt(SUPPORT_MAIL_KEY, subCategoryError);

    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onAttach(Context activityContext) {
    super.onAttach(activityContext);
    // A callback already given through setCallback takes precedence; only when none was given must
    // the context implement Callback2, otherwise attaching throws.
    if (mCallback == null) {
      if (activityContext instanceof AppNotCompatibleDialogFragment.Callback2) {
        mCallback = (AppNotCompatibleDialogFragment.Callback2) activityContext;
      } else {
        throw new IllegalStateException(
            "Activity must implements AppNotCompatibleDialogFragment#Callback.");
      }
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    String messageError = args.getString(ERROR_MESSAGE_KEY);
    // Both ints are final so the anonymous click listener below can capture them.
    final int faqUrl = args.getInt(FAQ_URL_KEY);
    final int mailAddress = args.getInt(SUPPORT_MAIL_KEY);

    Resources resources = getResources();

    return new AlertDialog.Builder(getActivity()).setTitle(resources.getString(R.string.q1))
        .setMessage(
            resources.getString(R.string.p1, messageError))
        .setNegativeButton(R.string.z3, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialogInterface, int which) {
            SupportConfig config = initCustomerSupportConfigForContact(faqUrl, mailAddress);
            CustomerSupport.getInstance().start(getActivity(), config);
          }
        })
        .setPositiveButton(R.string.b3, null).create();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // This runs on every destruction of the fragment. mCallback is still set here because
    // onDetach, which clears it, runs after onDestroy.
    mCallback.onClickButton();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mCallback = null;
  }

  /**
   * Called by the activity both before show and when it finds a restored dialog by tag.
   */
  public void setCallback(Callback2 callback2) {
    mCallback = callback2;
  }
}
