package com.ralvalor.sdk.adskit.internal.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ralvalor.sdk.adskit.R;

/**
 * Activity displayed to show an advertisement consent when needed.
 */
public class ConsentActivity extends AppCompatActivity {

    private static final String TAG = "ConsentActivity";
    private static final String EXTRA_KEY_MESSAGE = "extra_key.message";

    private ConsentPresenter presenter;

    private View.OnClickListener createOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View c accepts and view a declines. Any click then closes the activity.
                if (v.getId() == R.id.c) {
                    presenter.acceptConsent();
                } else if (v.getId() == R.id.a) {
                    presenter.declineConsent();
                }
                // Close/Finish this activity
                finish();
            }
        };
    }

    private String getMessageFromIntent() {
        final Bundle extras = getIntent().getExtras();
        // Missing extras mean the activity was not started through startActivity(Context, String).
        // Failing here avoids showing an empty consent text.
        if (extras == null || !extras.containsKey(EXTRA_KEY_MESSAGE)) {
            throw new IllegalStateException("You should start ConsentActivity by calling \"startActivity(Context, String)\"");
        }
        return extras.getString(EXTRA_KEY_MESSAGE);
    }

    /**
     * Start the consent activity, with the proper extras.
     *
     * @param context the context to start the activity in.
     * @param message the HTML message to display as the consent description.
     */
    public static void startActivity(Context context, String message) {
        Intent intent = new Intent(context, ConsentActivity.class);
        intent.putExtra(EXTRA_KEY_MESSAGE, message);
        // A non-activity context has no task to join, so Android requires FLAG_ACTIVITY_NEW_TASK.
        // CLEAR_TOP reuses a ConsentActivity already in that task instead of stacking another.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adskit_a);
        // ConsentModule.init must have run before this activity starts, or provideConsentManager
        // throws.
        ConsentManager consentManager = ConsentModule.provideConsentManager();
        presenter = new ConsentPresenterImpl(consentManager);
        String htmlMessage = getMessageFromIntent();

        // 1 - Content
        TextView content = (TextView) findViewById(R.id.b);
        // Makes links inside the HTML message clickable.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(Html.fromHtml(htmlMessage));

        // 2 - Decline Button
        TextView linkBtn = (TextView) findViewById(R.id.a);
        linkBtn.setPaintFlags(linkBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Both buttons share one listener that dispatches on the clicked view id.
        View.OnClickListener listener = createOnClickListener();
        linkBtn.setOnClickListener(listener);

        // 3 - Accept Button
        findViewById(R.id.c).setOnClickListener(listener);
    }

    // On Back Pressed = Prevent the back navigation,
    // the user should click on accept or decline options, so this method does nothing.
    @Override
    public void onBackPressed() { }

}
