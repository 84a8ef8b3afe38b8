/*
 * Collects an email address in a single text field and returns it to the caller as an activity
 * result. Pressing the keyboard's send action puts the text under EXTRA_STRING_EMAIL with
 * RESULT_OK and finishes. The toolbar up arrow and the keyboard back key both hide the keyboard
 * and finish without setting a result. mEmailField is assigned in onCreate, before onResume and
 * the menu handler use it.
 */
package com.renvoza.core.ui.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renvoza.core.views.EditTextBackEvent;

import com.renvoza.core.R;
import com.renvoza.core.util.KeyboardUtils;

public class NewsletterFormActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    protected EditTextBackEvent mEmailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsletter_form);

        initEmailField();
        initToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Hides the keyboard before finishing; no result is set, so the caller receives the
            // default cancelled result.
            KeyboardUtils.hideKeyboard(mEmailField);
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting with a 50 ms delay runs showKeyboard after onResume has returned, not inside it,
        // and this repeats on every resume.
        mEmailField.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(mEmailField);
            }
        }, 50L);
    }


    protected void initEmailField() {
        mEmailField = (EditTextBackEvent) findViewById(R.id.activity_newsletter_form_edittext);
        mEmailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is handled; returning false for any other action leaves it
                // to the field's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    Intent returnEmailIntent = new Intent();
                    // The text is returned as typed, including an empty string, with no checking
                    // here.
                    returnEmailIntent.putExtra(EXTRA_STRING_EMAIL,
                            mEmailField.getText().toString());
                    setResult(RESULT_OK, returnEmailIntent);

                    KeyboardUtils.hideKeyboard(mEmailField);
                    finish();

                    return true;
                }

                return false;
            }
        });
        // A back press while the keyboard is open closes the whole form, not just the keyboard,
        // and sets no result.
        mEmailField.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                KeyboardUtils.hideKeyboard(mEmailField);
                finish();
            }
        });
    }

    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.activity_newsletter_form_tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The empty title leaves only the up arrow in the toolbar.
        getSupportActionBar().setTitle("");
    }

    /**
     * Key the caller uses to read the email from the returned intent.
     */
    public static final String EXTRA_STRING_EMAIL = "NewsletterFormActivity.email";
}
