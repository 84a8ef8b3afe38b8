/*
 * Builds a support form step by step inside a vertical layout: one spinner per level of the
 * category tree, then either two contact actions or a list of question fields for the chosen leaf.
 * setConfig starts the process from the root category. A spinner choice trims the views below that
 * level and appends the next step, and the contact actions replace themselves with the questions.
 * The current category, the busy flag and the answers list are shared by these callbacks.
 * validateAnswers relies on the question fields being the last children, in the same order as
 * answers.
 */
package com.ralvalor.android.sdk.customer.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import static com.ralvalor.android.sdk.customer.support.ColorUtils.darkenColor;

class SupportFormLinearLayout extends LinearLayout {
    @NonNull
    private List<SupportAnswer> answers = new ArrayList<>();
    private SupportConfig config;
    private FaqListener faqListener;
    @NonNull
    private SupportCategory category;
    /**
     * Set once a contact action is taken, which makes refresh show questions for a leaf even when
     * contact is enabled. It also blocks repeated action clicks and is reset by each new spinner
     * choice.
     */
    private boolean busy;

    public SupportFormLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void addTitle() {
        final Context context = getContext();
        final Resources resources = context.getResources();
        TextView supportTitle = new TextView(context);
        supportTitle.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        supportTitle.setTextColor(config.getPrimaryColor());
        supportTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.support_a));
        supportTitle.setTypeface(supportTitle.getTypeface(), Typeface.BOLD);
        supportTitle.setText(R.string.support_a);
        addView(supportTitle);
    }

    private void addCategorySpinner(final List<SupportCategory> categories) {
        final Context context = getContext();
        final Resources resources = context.getResources();
        FrameLayout wrapperSpinner = new FrameLayout(context);
        LayoutParams wrapperParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapperParams.setMargins(0, resources.getDimensionPixelSize(R.dimen.support_b), 0, 0);
        wrapperSpinner.setLayoutParams(wrapperParams);
        // The wrapper uses the background darkened by 10 per channel, the same normal row color
        // CategoryAdapter derives from this value.
        wrapperSpinner.setBackgroundColor(darkenColor(config.getBackgroundColor(), 10));
        Spinner categorySpinner = new Spinner(context);
        categorySpinner.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wrapperSpinner.addView(categorySpinner);
        CategoryAdapter categoryAdapter = new CategoryAdapter(context, config.getBackgroundColor(), config.getColorAccent(), categories);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Note : the first view of an adapter is displayed by default
            private int selectedPosition = 0;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != selectedPosition) {
                    if (position > 0) {
                        category = categories.get(position - 1);
                        busy = false;
                    } else {
                        // The placeholder row moves back to the parent of the first listed
                        // category; for example, re-selecting it in the root's spinner returns to
                        // the root.
                        category = categories.get(0).getParent();
                        busy = false;
                    }

                    // This must run after category is updated, because the number of children kept
                    // comes from the new category's depth.
                    removeChildrenAboveDepth();

                    refresh();
                    selectedPosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // no actions at all
            }
        });

        addView(wrapperSpinner);
    }

    private void addContactActions() {
        final Context context = getContext();
        final Resources resources = context.getResources();
        ActionsLayout contactActions = new ActionsLayout(context);
        contactActions.setColors(config.getPrimaryColor(), config.getColorAccent());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, resources.getDimensionPixelSize(R.dimen.support_c), 0, 0);
        contactActions.setLayoutParams(params);
        contactActions.setListener(new ActionsLayout.ActionsListener() {
            @Override
            public void onFirstClick() {
                if (!busy) {
                    busy = true;
                    // The last child is this actions view. After removing it, refresh sees busy
                    // set and appends the question fields instead.
                    removeViewAt(getChildCount() - 1);
                    refresh();
                }
            }

            @Override
            public void onSecondClick() {
                if (!busy) {
                    busy = true;
                    notifyFaqClicked();
                    // The FAQ listener is told first, and the questions replace the actions after
                    // 1000 ms. Meanwhile busy keeps further clicks from queueing more removals.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeViewAt(getChildCount() - 1);
                            refresh();
                        }
                    }, 1000L);
                }
            }
        });
        addView(contactActions);
    }

    private void addQuestionField(SupportQuestion question) {
        final Context context = getContext();
        final Resources resources = context.getResources();
        QuestionField questionField = new QuestionField(context);
        questionField.bind(question, config.getPrimaryColor(), config.getColorAccent(), config.getToolbarColor());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, resources.getDimensionPixelSize(R.dimen.support_c), 0, 0);
        questionField.setLayoutParams(params);

        // generate a reference to pass in answer listener
        final SupportAnswer answer = new SupportAnswer(question);

        questionField.setListener(new QuestionField.AnswerListener() {
            @Override
            public void onAnswerChanged(@NonNull QuestionField field, @NonNull String text) {
                answer.setAnswer(text);
            }
        });
        answers.add(answer);
        addView(questionField);
    }

    /**
     * Get the depth of the category in the hierarchy.
     *
     * @param category the category on which we want the depth.
     * @return the level of depth on the hierarchy, 0 if the category have no parent.
     */
    private int getCategoryDepth(SupportCategory category) {
        SupportCategory parent = category.getParent();
        if (parent == null) {
            return 0;
        }
        // Counts parent links; for example, a child of a child of the root gives 2.
        return getCategoryDepth(parent) + 1;
    }

    @NonNull
    private List<SupportQuestion> findQuestions(final SupportCategory category) {
        if (category == null) {
            throw new IllegalArgumentException("The 'category' argument cannot be null.");
        }

        SupportCategory currentCategory = category;
        List<SupportQuestion> questions;
        do {
            // A category with no questions uses those of its nearest ancestor that has some.
            // Reaching the top without finding any throws.
            questions = currentCategory.getQuestions();
            if (questions == null || questions.isEmpty()) {
                currentCategory = currentCategory.getParent();
            } else {
                return questions;
            }
        } while (currentCategory != null);

        throw new IllegalArgumentException("We not found questions on the hierarchy of the sub category : " + category.getName(getContext()));
    }

    private void rebuild() {
        removeAllViews();

        category = config.getCategory();

        // The title is added only when the root has subcategories. With the title at index 0, the
        // spinner listing a depth-d category's children sits at index d+1.
        if (category.getSubCategories() != null) {
            addTitle();
        }

        refresh();
    }

    private void animateChildAt(int viewIndex) {
        if (viewIndex >= getChildCount()) {
            throw new IllegalArgumentException("the viewIndex isn't target a child View : viewIndex -> " + viewIndex + " childCount : " + getChildCount());
        }

        AnimationHelper.createTranslation(getChildAt(viewIndex), getResources().getDimensionPixelSize(R.dimen.support_d)).start();
    }

    private void notifyFaqClicked() {
        if (faqListener != null) {
            faqListener.onDisplayFaqClicked();
        }
    }

    private void removeChildrenAboveDepth() {
        int categoryDepth = getCategoryDepth(category);
        // Keeps depth + 1 children: the title and the spinners down to the one just used. For
        // example, choosing a depth-1 category with 5 children removes indices 4, 3 and 2, leaving
        // 2.
        for (int count = getChildCount(); categoryDepth < count - 1; count--) {
            removeViewAt(count - 1);
        }
    }

    private void refresh() {
        // A category with subcategories gets another spinner. A leaf shows questions when contact
        // is disabled or an action was taken, and shows contact actions otherwise.
        // Cleared so answers holds only the question fields about to be appended, if any.
        answers.clear();
        List<SupportCategory> subCategories = category.getSubCategories();
        if (subCategories != null) {
            addCategorySpinner(subCategories);
        } else if (busy || !category.isContactEnabled()) {
            for (SupportQuestion question : findQuestions(category)) {
                addQuestionField(question);
            }
        } else {
            addContactActions();
        }
    }

    boolean validateAnswers() {
        // With no question fields shown (a spinner or the contact actions are last), the last
        // child is animated and validation fails.
        if (answers.isEmpty()) {
            animateChildAt(getChildCount() - 1);
            return false;
        }
        // The question fields are the last answers.size() children, so this is the first field's
        // index. For example, 5 children and 2 answers start at 3, and an invalid second answer
        // animates child 4.
        int viewIndex = getChildCount() - answers.size();
        for (SupportAnswer answer : answers) {
            if (answer.isValid()) {
                viewIndex++;
            } else {
                animateChildAt(viewIndex);
                return false;
            }
        }
        return true;
    }

    public List<SupportAnswer> getAnswers() {
        // Returns a copy, so callers can't alter the list that refresh clears.
        return new ArrayList<>(answers);
    }

    public SupportCategory getCategory() {
        return category;
    }

    void setFaqListener(FaqListener faqListener) {
        this.faqListener = faqListener;
    }

    void setConfig(SupportConfig supportConfig) {
        if (supportConfig == null) {
            throw new IllegalArgumentException("The argument 'supportConfig' cannot be null");
        }
        this.config = supportConfig;

        // Discards all views and restarts the form from the new config's root category.
        rebuild();
    }

    interface FaqListener {
        void onDisplayFaqClicked();
    }
}
