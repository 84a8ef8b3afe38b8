/*
 * Shows a support screen built from a SupportConfig, which travels as a parcelable Intent extra,
 * so the activity must be launched through start. onCreate reads that config and may stop early
 * when SupportOrientationHelper.isOrientationLocked returns true. Otherwise it sets up the status
 * bar, the toolbar and the SupportFormLinearLayout that holds the categories and questions. The
 * menu item R.id.c validates the form's answers, reports an event through CustomerSupport and
 * passes a composed subject and body to EmailSender. The form's FAQ callback instead opens the
 * config's description as a URL. The isRequestingOrientation flag set in onCreate tells onDestroy
 * whether the views were ever set up.
 */
package com.ralvalor.android.sdk.customer.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

public class CustomerSupportActivity extends AppCompatActivity implements SupportFormLinearLayout.FaqListener {

    /**
     * Key under which start stores the config and onCreate reads it back; both sides must use this
     * same constant.
     */
    private static final String EXTRA_SUPPORT_CONFIG = "CustomerSupportActivity.Extras.EXTRA_SUPPORT_CONFIG";

    /**
     * Read once from the launching Intent in onCreate. Every init method and the mail formatting
     * take colours and texts from it, so it must be set before any of them run.
     */
    private SupportConfig supportConfig;

    /**
     * Found in initContentUI; it stays null when onCreate returns early, which is why onDestroy
     * checks it.
     */
    private SupportFormLinearLayout categoriesSection;
    // Used to know if we are calling onDestroy because we change the screen orientation (in which case we should not
    // execute the onDestroy code or call destroy methods). See #isOrientationLocked.
    private boolean isRequestingOrientation;

    /**
     * A non-Activity context such as the application context has no task to launch into, and
     * Android requires FLAG_ACTIVITY_NEW_TASK in that case; an Activity context launches into its
     * own task.
     */
    protected static void start(Context context, SupportConfig config) {
        Intent supportActivity = new Intent(context, CustomerSupportActivity.class);
        supportActivity.putExtra(EXTRA_SUPPORT_CONFIG, config);
        if ( !(context instanceof Activity)) {
            supportActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(supportActivity);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Fails fast when the activity is launched without start; without the extra, supportConfig
        // would be null and every later step would fail.
        if (!intent.hasExtra(EXTRA_SUPPORT_CONFIG)) {
            throw new IllegalArgumentException("No support config were found. Please use CustomerSupportActivity#start(Context, SupportConfig)");
        }
        supportConfig = intent.getParcelableExtra(EXTRA_SUPPORT_CONFIG);

        // When the helper returns true, onCreate only records the flag and returns before any
        // content view is set, so none of the init methods run.
        if (SupportOrientationHelper.isOrientationLocked(this, supportConfig.getActivityOrientation())) {
            isRequestingOrientation = true;
            return;
        }

        initStatusBar();
        setContentView(R.layout.support_a);

        initBackgroundAndToolBar();
        initContentUI();
    }

    private void initStatusBar() {
        /*
         * The color status bar is introduced from Lollipop.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set; the
            // bar gets the toolbar colour darkened by 20 through ColorUtils.darkenColor.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorUtils.darkenColor(supportConfig.getToolbarColor(), 20));
        }
    }

    private void initBackgroundAndToolBar() {
        getWindow().setBackgroundDrawable(new ColorDrawable(supportConfig.getBackgroundColor()));

        // Title
        Toolbar toolbar = findViewById(R.id.b);
        // If the layout has no such toolbar, no title, colours or action bar are applied and no up
        // arrow is shown.
        if (toolbar != null) {
            toolbar.setTitle(supportConfig.getCategory().getName(this));
            toolbar.setBackgroundColor(supportConfig.getToolbarColor());
            toolbar.setTitleTextColor(supportConfig.getTextColor());

            int textColor = supportConfig.getTextColor();
            toolbar.setTitleTextColor(textColor);
            toolbar.setSubtitleTextColor(textColor);

            // Registering the toolbar as the action bar makes onCreateOptionsMenu inflate into it
            // and delivers the up arrow to onOptionsItemSelected as android.R.id.home.
            setSupportActionBar(toolbar);
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }

            /* Set back arrow and overflow menu icon color */
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                // mutate gives this icon its own drawable state, so the tint does not spread to
                // other users of the same drawable resource.
                drawable.mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            }

            drawable = toolbar.getOverflowIcon();
            if (drawable != null) {
                drawable.mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            }

        }

    }

    private void initContentUI() {
        // Registers this activity as FaqListener so that onDisplayFaqClicked is called; onDestroy
        // clears the listener again.
        categoriesSection = findViewById(R.id.a);
        categoriesSection.setConfig(supportConfig);
        categoriesSection.setFaqListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.support_a, menu);

        // Tints the icon of R.id.c with the same text colour as the toolbar title and arrows.
        MenuItem menuItem = menu.findItem(R.id.c);
        Drawable drawable = menuItem.getIcon();
        if (drawable != null) {
            drawable.mutate().setColorFilter(supportConfig.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // The up arrow enabled in initBackgroundAndToolBar just closes the screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.c) {
            // When validateAnswers returns false, nothing is reported or sent, but the click still
            // counts as handled.
            if (categoriesSection.validateAnswers()) {

                // The event is emitted before sendMail, so it is reported even when no mail is
                // sent afterwards.
                emitSupportContactedEvent();
                sendMail(categoriesSection.getCategory(), categoriesSection.getAnswers());

            }

            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Do not destroy things if we do not initialize them in the first place. See #isOrientationLocked.
        if (isRequestingOrientation) {
            super.onDestroy();
            return;
        }

        if (categoriesSection != null) {
            // Drops the view's reference to this activity as it is torn down.
            categoriesSection.setFaqListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDisplayFaqClicked() {
        emitFaqPageDisplayedEvent();
        // The text from getDescription is used as the URL to open.
        openUrl(supportConfig.getDescription(this));
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // If no app can view the URL, startActivity throws ActivityNotFoundException; a short
        // Toast is shown instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.support_b, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMail(SupportCategory category, List<SupportAnswer> answers) {

        String email = supportConfig.getSupportMail(this);
        String subject = formatSubject(category);
        String body = formatBody(answers);

        // Finishes only when EmailSender reports success, so a failed attempt leaves the form and
        // its answers in place.
        if (EmailSender.sendEmail(this, email, subject, body)) {
            finish();
        }

    }

    /**
     * Walks up from the chosen category, inserting each non-root level in brackets at the front,
     * then appends the root's mail name without brackets. Example: leaf C under B under root A
     * gives "[C] ", then "[B] [C] ", then "[B] [C] A".
     */
    private String formatSubject(@NonNull SupportCategory category) {
        StringBuilder subject = new StringBuilder();
        String subjectFormat = "[%s] ";
        SupportCategory categorySubject = category;

        SupportCategory parent = category.getParent();
        while (parent != null) {
            subject.insert(0, String.format(subjectFormat, categorySubject.getMailName(this)));
            categorySubject = parent;
            parent = parent.getParent();
        }

        subject.append(categorySubject.getMailName(this));

        return subject.toString();
    }

    /**
     * Each answer becomes a block: the question's mail title between dashed lines, a blank line,
     * the answer text, then three line breaks. The device section follows all blocks, so an empty
     * list yields only that section.
     */
    private String formatBody(List<SupportAnswer> answers) {
        StringBuilder body = new StringBuilder();

        for (SupportAnswer answer : answers) {
            body.append("------------------------------\n");
            body.append(answer.getQuestion().getMailTitle(this));
            body.append('\n');
            body.append("------------------------------\n");
            body.append('\n');
            body.append(answer.getAnswer());
            body.append('\n');
            body.append('\n');

            body.append('\n');
        }

        body.append(makeEmailBody(this));

        return body.toString();
    }

    /**
     * Wraps the DeviceInfo.describe text in hash-line markers; the closing marker follows that
     * text directly, with no newline added in between.
     */
    private String makeEmailBody(Context context) {
        String bodyFormat = "##########\n" +
            "AUTO-GENERATED INFORMATION\n" +
            "This information helps us with your request\n" +
            "##########\n" +
            "%s" +
            "##########\n";

        return String.format(bodyFormat, DeviceInfo.describe(context));
    }

    /**
     * Notify the client
     */
    private void emitFaqPageDisplayedEvent() {
        try {
            // For a root category getParent is null; the resulting NullPointerException is caught,
            // so no event is sent.
            String pageCategory = categoriesSection.getCategory().getParent().getName(this);
            String pageName = categoriesSection.getCategory().getName(this);

            CustomerSupport.getInstance().notifyEvent(pageCategory, pageName);
        } catch (NullPointerException e) {
            return;
        }
    }

    /**
     * Notify the client
     */
    private void emitSupportContactedEvent() {
        try {
            // Same root-category rule as emitFaqPageDisplayedEvent; contactEnabled is the flag of
            // the form's current category.
            String pageCategory = categoriesSection.getCategory().getParent().getName(this);
            String pageName = categoriesSection.getCategory().getName(this);
            boolean contactEnabled = categoriesSection.getCategory().isContactEnabled();

            CustomerSupport.getInstance().notifyEventWithFlag(pageCategory, pageName, contactEnabled);
        } catch (NullPointerException e) {
            return;
        }
    }
}
