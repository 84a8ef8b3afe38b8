/*
 * Builds the full customer support configuration as a tree of categories, questions and leaf
 * subcategories built from string resource ids, then wraps the tree in a SupportConfig styled with
 * the app's colors. Seven branches hang from one root, and several branches reuse the same
 * resource pairs or even the same question objects. The two int arguments end up as the config's
 * first builder argument and its description.
 */
package com.renvoza.core.compatibility;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.renvoza.core.R;
import com.ralvalor.android.sdk.customer.support.SupportCategory;
import com.ralvalor.android.sdk.customer.support.SupportConfig;
import com.ralvalor.android.sdk.customer.support.SupportQuestion;

public class SupportConfigFactory {

  public static SupportConfig create(Context context, int supportMail, int faqUrl) {
    // SupportQuestion takes three string resource ids and a trailing int. The Y3 and D1 pair
    // reappears in the payment, legal and report questions, which differ only in the third id and
    // the trailing int.
    SupportQuestion manageMyProfile = new SupportQuestion(
        R.string.Y3,
        R.string.D1,
        R.string.X3,
        50
    );

    SupportCategory.Builder supportCategoryManageMyProfile = new SupportCategory.Builder(
        R.string.O3,
        R.string.u1
    ).addQuestion(manageMyProfile);

    SupportCategory profileManagementCategory = supportCategoryManageMyProfile.build();

    // techProblem and technicalIssueGuide are single objects added both to technicalCategory and
    // to the third branch, so the same instances appear in two places in the tree.
    SupportQuestion techProblem = new SupportQuestion(R.string.n4, R.string.G1, 0, 75);
    SupportQuestion technicalIssueGuide = new SupportQuestion(
        R.string.p4,
        R.string.H1,
        R.string.o4,
        0
    );

    // Ten leaf subcategories, each with contact enabled. Several use one resource for both title
    // and description, for example f4 and f4, and the S3 and R3 leaves reappear in later branches.
    SupportCategory.Builder technicalCategoryBuilder = new SupportCategory.Builder(
        R.string.V3, R.string.B1)
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.f4,
                R.string.f4
            ).setContactEnabled(true).build()
        )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.g4,
                R.string.g4
            ).setContactEnabled(true).build()
        )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.S3,
                R.string.y1
            ).setContactEnabled(true).build()
        )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.l4,
                R.string.l4
            ).setContactEnabled(true).build()
        )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.j4,
                R.string.j4
            ).setContactEnabled(true).build()
        )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.i4,
                R.string.i4
            ).setContactEnabled(true).build()
        )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.k4,
                R.string.k4
            ).setContactEnabled(true).build()
        )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.h4,
                R.string.h4
            ).setContactEnabled(true).build()
        )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.e4,
                R.string.e4
            ).setContactEnabled(true).build()
        )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.R3,
                R.string.x1
            ).setContactEnabled(true).build()
        )
        .addQuestion(techProblem)
        .addQuestion(technicalIssueGuide);

    SupportCategory technicalCategory = technicalCategoryBuilder.build();

    // This branch holds the same two shared questions as the technical branch but has no
    // subcategories.
    SupportCategory.Builder supportCategoryBuilder = new SupportCategory.Builder(
        R.string.N3,
        R.string.t1
    ).addQuestion(techProblem)
        .addQuestion(technicalIssueGuide);

    SupportCategory example = supportCategoryBuilder.build();

    SupportQuestion payment = new SupportQuestion(
        R.string.Y3,
        R.string.D1,
        R.string.d4,
        75
    );

    // Of the three leaves, only j4 calls setContactEnabled; the S3 and R3 leaves reuse the
    // technical branch's resources but keep the builder's default.
    SupportCategory.Builder paymentCategoryBuilder = new SupportCategory.Builder(
        R.string.T3,
        R.string.z1
    )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.S3,
                R.string.y1
            ).build()
        )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.j4,
                R.string.j4
            ).setContactEnabled(true).build()
        )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.R3,
                R.string.x1
            ).build()
        ).addQuestion(payment);

    SupportCategory paymentCategory = paymentCategoryBuilder.build();

    SupportQuestion privacy = new SupportQuestion(
        R.string.a4,
        R.string.E1,
        R.string.Z3,
        75
    );

    // The privacy branch has two leaves, neither with setContactEnabled, plus one question.
    SupportCategory.Builder privacyCategoryBuilder = new SupportCategory.Builder(
        R.string.P3,
        R.string.v1
    ).addSubCategory(
        new SupportCategory.Builder(
            R.string.W3,
            R.string.C1
        ).build()
    ).addSubCategory(
        new SupportCategory.Builder(
            R.string.R3,
            R.string.x1
        ).build()
    ).addQuestion(privacy);

    SupportCategory privacyCategory = privacyCategoryBuilder.build();

    // Here the third question argument is 0, where the privacy and payment questions pass a
    // resource id.
    SupportQuestion legalNoticePolicies = new SupportQuestion(R.string.Y3, R.string.D1, 0, 50);
    SupportCategory.Builder legalNoticePoliciesCategoryBuilder = new SupportCategory.Builder(
        R.string.U3,
        R.string.A1
    )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.Q3,
                R.string.w1
            ).setContactEnabled(true).build()
        )
        .addSubCategory(
            new SupportCategory.Builder(
                R.string.R3,
                R.string.x1
            ).build()
        ).addQuestion(legalNoticePolicies);

    SupportCategory legalNoticePoliciesCategory = legalNoticePoliciesCategoryBuilder.build();

    // R3 and x1 also title leaves in other branches; here they form a root-level branch that holds
    // a question instead of being a bare leaf.
    SupportQuestion report = new SupportQuestion(R.string.Y3, R.string.D1, 0, 75);
    SupportCategory.Builder reportCategoryBuilder = new SupportCategory.Builder(
        R.string.R3,
        R.string.x1
    ).addQuestion(report);

    SupportCategory report_category = reportCategoryBuilder.build();

    // The root has no questions of its own, only these seven branches added in this order; its
    // title and description pair matches the one-category root built by the dialog fragment.
    SupportCategory.Builder mainCategoryBuilder = new SupportCategory.Builder(
        R.string.z3,
        R.string.c4
    )
        .addSubCategory(profileManagementCategory)
        .addSubCategory(technicalCategory)
        .addSubCategory(example)
        .addSubCategory(paymentCategory)
        .addSubCategory(privacyCategory)
        .addSubCategory(legalNoticePoliciesCategory)
        .addSubCategory(report_category);
    SupportCategory startCategory = mainCategoryBuilder.build();

    // faqUrl is the builder's first argument and supportMail becomes the description, so a caller
    // passing the two ints in the other order swaps those roles. Colors are resolved against the
    // given context at call time.
    return new SupportConfig.SupportConfigBuilder(
        faqUrl, startCategory)
        .setColorAccent(ContextCompat.getColor(context, R.color.H))
        .setPrimaryColor(ContextCompat.getColor(context, R.color.p))
        .setBackgroundColor(ContextCompat.getColor(context, R.color.b))
        .setTextColor(ContextCompat.getColor(context, R.color.q))
        .setDescription(supportMail)
        .setActivityOrientation(2)
        .build();
  }
}
