/*
 * Starts a screen that exists only to show an incompatibility dialog and to close once that dialog
 * goes away. startActivity packs an int message code and two further ints into the intent, and
 * onCreate rejects any intent missing one of them. The message code is turned into a string
 * resource, and the other two ints are passed unchanged to AppNotCompatibleDialogFragment. The
 * activity registers itself as the dialog's Callback2, and the dialog's onClickButton call
 * finishes the activity.
 */
package com.renvoza.core.compatibility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.renvoza.core.R;
import com.renvoza.core.config.BaseApplication;

public class AppNotCompatibleActivity extends AppCompatActivity implements
    AppNotCompatibleDialogFragment.Callback2 {

  //TAG values
  private static final String TAG = "AppNotCompatibleActivity";

  /**
   * FAQ_URL_KEY carries categoryError and SUPPORT_MAIL_KEY carries subCategoryError; all three
   * extras are ints.
   */
  private static final String ERROR_MESSAGE_KEY =
      "AppNotCompatibleActivity.KEY.error_message_key";
  private static final String FAQ_URL_KEY = "AppNotCompatibleActivity.KEY.faq_url_key";
  private static final String SUPPORT_MAIL_KEY =
      "AppNotCompatibleActivity.KEY.support_mail_key";

  /**
   * The callback is set before show, so the fragment already has it when onAttach runs and does
   * not need to look it up from the context.
   */
  private void displayAppNotCompatibleDialogFragment(String messageError, int categoryError,
      int subCategoryError) {
    AppNotCompatibleDialogFragment appNotCompatibleDialogFragment = AppNotCompatibleDialogFragment
        .newInstance(messageError, categoryError, subCategoryError);
    appNotCompatibleDialogFragment.setCallback(this);
    appNotCompatibleDialogFragment.show(getSupportFragmentManager(),
        AppNotCompatibleDialogFragment.TAG);
  }

  public static void startActivity(Context context, int messageError, int categoryError,
      int subCategoryError) {
    Intent intent = new Intent(context, AppNotCompatibleActivity.class);
    intent.putExtra(ERROR_MESSAGE_KEY, messageError);
    intent.putExtra(FAQ_URL_KEY, categoryError);
    intent.putExtra(SUPPORT_MAIL_KEY, subCategoryError);

    if (!(context instanceof Activity)) {
      // if context is not an Activity we must add NEW_TASK and CLEAR_TOP
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_not_compatible);

    BaseApplication.getCoreComponent().getCrashReporter()
        .log("AppNotCompatible", "AppNotCompatibleActivity has been started.");

    Bundle bundle = getIntent().getExtras();
    // All three extras must be present, so an intent built by any other route than startActivity
    // throws here.
    if (!bundle.containsKey(ERROR_MESSAGE_KEY)
        || !bundle.containsKey(FAQ_URL_KEY)
        || !bundle.containsKey(SUPPORT_MAIL_KEY)) {
      throw new IllegalStateException(
          "Must use AppNotCompatibleActivity#startActivity(context,int, int, int) to start this Activity.");
    }
    int messageError = bundle.getInt(ERROR_MESSAGE_KEY);
    int categoryError = bundle.getInt(FAQ_URL_KEY);
    int subCategoryError = bundle.getInt(SUPPORT_MAIL_KEY);

    String sMessageError;

    // Example: code 1 selects R.string.r1, while any code outside 0 to 2, such as 7, falls to the
    // default R.string.n1.
    switch (messageError) {
      case 0: {
        sMessageError = getResources().getString(R.string.o1);
        break;
      }
      case 1: {
        sMessageError = getResources().getString(R.string.r1);
        break;
      }

      case 2: {
        sMessageError = getResources().getString(R.string.s1);
        break;
      }
      default: {
        sMessageError = getResources().getString(R.string.n1);
      }
    }

    // After a configuration change, the fragment manager restores the dialog under its tag.
    // Reattaching the callback here, instead of showing a new dialog, avoids a duplicate and
    // points the callback at the new activity instance.
    androidx.fragment.app.Fragment existingDialog = getSupportFragmentManager()
        .findFragmentByTag(AppNotCompatibleDialogFragment.TAG);
    if (existingDialog instanceof AppNotCompatibleDialogFragment) {
      ((AppNotCompatibleDialogFragment) existingDialog).setCallback(this);
    } else {
      displayAppNotCompatibleDialogFragment(sMessageError, categoryError, subCategoryError);
    }
  }

  /**
   * The dialog calls this from its onDestroy, which ends this activity.
   */
  @Override
  public void onClickButton() {
    finish();
  }
}
