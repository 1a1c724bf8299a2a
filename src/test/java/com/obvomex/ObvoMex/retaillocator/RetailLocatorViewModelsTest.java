/*
 * Drives the retail locator's view models against the server that StandInServer runs. Each answer
 * arrives asynchronously, so the test polls the main looper with idleUntil until the result lands
 * in a LiveData. Every test starts with the app's session ready and a newly created member signed
 * in, whose token the retail client sends. One test checks which subcategories a location query
 * keeps. The other sends the same review twice through two fresh view models, so the refusal the
 * second one gets must come from what the server stored, not from view-model state.
 */
package com.obvomex.ObvoMex.retaillocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel;
import com.obvomex.ObvoMex.retaillocator.model.ReviewModel;
import com.obvomex.ObvoMex.retaillocator.model.ReviewRequest;
import com.obvomex.ObvoMex.retaillocator.viewmodels.ConnectionDirBasicDetailsViewModel;
import com.obvomex.ObvoMex.retaillocator.viewmodels.ConnectionDirCategoryListViewModel;
import com.obvomex.ObvoMex.testing.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The retail locator's view models against the stand-in back end, through its repository and
 * Retrofit client: the directory's categories around a location, and the review rule.
 */
@RunWith(RobolectricTestRunner.class)
public class RetailLocatorViewModelsTest {
    static {
        StandInServer.start();
    }

    @Before
    public void session() {
        RetailTestSupport.startSession();
        // signIn appends the id that Store assigns to the name (for an id 12, the username becomes
        // "visitor12"), so each test's member is new and has reviewed nothing yet.
        RetailTestSupport.signIn("visitor");
    }

    /**
     * Keeps the server's order, so the assertEquals against List.of below checks both order and
     * count.
     */
    private static List<String> subCategoryNames(CategoriesModel.Categories category) {
        List<String> names = new ArrayList<>();
        for (CategoriesModel.Categories.SubCategories sub : category.getSub_categories()) names.add(sub.getName());
        return names;
    }

    /** Near a location only the subcategories with listings within the radius stay. */
    @Test
    public void categoriesAroundALocationKeepTheSubcategoriesListedThere() {
        ConnectionDirCategoryListViewModel inAustin = new ConnectionDirCategoryListViewModel();
        inAustin.getCategories(30.27, -97.74, 10);
        // The LiveData stays null until the answer is posted, so non-null is the wait condition.
        StandInServer.idleUntil(() -> inAustin.getResultCategoriesList().getValue() != null, RetailTestSupport.WAIT);
        List<CategoriesModel.Categories> found = inAustin.getResultCategoriesList().getValue();
        // Two categories, in this order, each left with the one subcategory that has listings near
        // the location.
        assertEquals(2, found.size());
        assertEquals(List.of("Gyms"), subCategoryNames(found.get(0)));
        assertEquals(List.of("Restaurants"), subCategoryNames(found.get(1)));

        ConnectionDirCategoryListViewModel farAway = new ConnectionDirCategoryListViewModel();
        farAway.getCategories(51.5, -0.12, 25);
        StandInServer.idleUntil(() -> farAway.getResultCategoriesList().getValue() != null, RetailTestSupport.WAIT);
        // Each category returned for the distant location, within its larger radius, must carry an
        // empty subcategory list.
        for (CategoriesModel.Categories c : farAway.getResultCategoriesList().getValue()) assertTrue(c.getSub_categories().isEmpty());
    }

    /** A member reviews a business once; a second review of it is answered "already reviewed". */
    @Test
    public void aSecondReviewOfTheSameBusinessIsRefused() {
        ReviewModel review = new ReviewModel();
        review.setReviewable_id(2);
        review.setRating(4);
        review.setComment("Lovely salsas.");

        ConnectionDirBasicDetailsViewModel first = new ConnectionDirBasicDetailsViewModel();
        first.addReview(new ReviewRequest(review));
        // A successful review shows as the reload flag turning true, with no error message set.
        StandInServer.idleUntil(() -> Boolean.TRUE.equals(first.isBusinessReload().getValue()), RetailTestSupport.WAIT);
        assertNull(first.getErrorMessage().getValue());

        ConnectionDirBasicDetailsViewModel again = new ConnectionDirBasicDetailsViewModel();
        again.addReview(new ReviewRequest(review));
        StandInServer.idleUntil(() -> again.getErrorMessage().getValue() != null, RetailTestSupport.WAIT);
        // The same member reviews business 2 again: the server refuses, the view model exposes the
        // server's message, and the reload flag is never set.
        assertEquals("You have already provided review for this business.", again.getErrorMessage().getValue());
        assertNull(again.isBusinessReload().getValue());
    }
}
