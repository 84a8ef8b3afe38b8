/*
 * Walks the support form along the two ways a user reaches it, from the settings and from the
 * not-compatible screen, and checks the mail intent it starts. From the settings the user picks in
 * two category spinners before the description step appears, and the mail subject carries both
 * picks in brackets. From the not-compatible screen the form opens at the description at once.
 * Each send ends by finishing the support screen.
 */
package com.ralvalor.android.sdk.customer.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.compatibility.AppNotCompatibleActivity;
import com.renvoza.edjingexpert.activities.ProSettingsActivity;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The support form as a user reaches it from the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class CustomerSupportActivityTest {

    /**
     * Starts from the decks screen, opens the pro settings and follows the support entry to the
     * form.
     */
    @Test
    public void settingsSupportLeadsThroughCategoriesToTheEmail() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        Activity settings = Phone.launch(ProSettingsActivity.class, new Intent(decks, ProSettingsActivity.class));
        Phone.setting(settings, "Chat with support");
        Activity support = Phone.follow(settings);

        assertTrue(support instanceof CustomerSupportActivity);
        List<String> texts = Phone.texts(support);
        assertTrue(texts.contains("How can we help you?"));
        assertTrue(texts.contains("Choose a category"));
        SupportFormLinearLayout form = support.findViewById(R.id.a);
        // Picks in the spinner of child 1 first, then in that of child 2, in that order.
        choose(form, 1, "Technical problem");
        choose(form, 2, "The app crashes");
        Phone.click(support.findViewById(R.id.e));
        // After the click, the description step is shown.
        assertTrue(Phone.texts(support).contains("Describe your problem"));

        ((EditText) support.findViewById(R.id.i)).setText("The app closes when I load a track on deck A, every time since the last update of the app.");
        // Drains every intent started before the form, so the next one read is the one the send
        // starts.
        while (shadowOf(support).getNextStartedActivity() != null) {
            // what was started before the form
        }
        Phone.click(support.findViewById(R.id.c));

        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The subject is built from the two picks, shortened to Technical for the first, then
        // Contact, and only the part up to body= is checked.
        assertTrue(mail.getData().getSchemeSpecificPart()
                .startsWith("support@example.com?subject=[Technical] [The app crashes] Contact&body="));
        assertTrue(support.isFinishing());

        choose(form, 2, "The sound stutters");
        // A pick made after sending leaves the form's answers empty.
        assertTrue(form.getAnswers().isEmpty());
    }

    @Test
    public void notCompatibleScreenContactMailsTheSupportAddress() {
        // Records the start intent on the application with the FAQ link and support address
        // resources, and the intent is launched by hand next.
        AppNotCompatibleActivity.startActivity(RuntimeEnvironment.getApplication(), 1, R.string.faq_url,
                R.string.activity_support_email);
        Activity notCompatible = Phone.launch(AppNotCompatibleActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        Activity support = Phone.follow(notCompatible);

        // This route skips the categories because the description step is already shown.
        assertTrue(Phone.texts(support).contains("Describe your problem"));
        ((EditText) support.findViewById(R.id.i)).setText(new String(new char[75]).replace('\0', 'x'));
        // The description just set holds 75 x characters, made by replacing the NUL chars of a new
        // array.
        Phone.click(support.findViewById(R.id.c));
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // No categories were picked, so only the address part is checked.
        assertTrue(mail.getData().getSchemeSpecificPart().startsWith("support@example.com?"));
    }

    /** Picks the category named {@code name} in the spinner that is child {@code index} of the form. */
    private static void choose(SupportFormLinearLayout form, int index, String name) {
        // The spinner is the first child of the form's child at index.
        Spinner spinner = (Spinner) ((android.view.ViewGroup) form.getChildAt(index)).getChildAt(0);
        // Position 0 is skipped, and each later item whose name resource reads name is selected,
        // so the last match wins.
        for (int i = 1; i < spinner.getCount(); i++) {
            if (name.equals(form.getContext().getString(((SupportCategory) spinner.getItemAtPosition(i)).getNameRes()))) {
                spinner.setSelection(i);
            }
        }
        Phone.idle();
    }
}
