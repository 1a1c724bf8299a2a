package com.obvomex.ObvoMex.ui.home;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.retaillocator.api.ApiClient;
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryCategoryListActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectorySpecCategoryListActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Thread that enqueues the home-categories request. On success it opens the directory screen for
 * categoryId, or for subCategoryId within that category.
 *
 * Loads all home categories and opens the list for categoryId. If subCategoryId is set, it opens
 * that subcategory's screen instead. Serves both home fragments (HomeFragment and
 * MosaicHomeFragment) through their common base, BaseFragment.
 */
class CategoriesThread extends Thread {
    final BaseFragment fragment;
    final int categoryId;
    final int subCategoryId;
    final String type;

    CategoriesThread(BaseFragment fragment, int categoryId, int subCategoryId, String type) {
        this.fragment = fragment;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            // Uses the current ObvoMex access token. The request is asynchronous, so run() returns
            // at once.
            // The token is read when the call is built. A missing access token throws and is
            // handled by the outer catch.
            ApiClient.INSTANCE.getApiServiceObvoMex().getCategoriesOnHome(ObvoMexOAuthManager.getAccessToken().getAccessToken()).enqueue(new Callback<CategoriesModel>() {
                @Override
                public void onResponse(Call<CategoriesModel> call, Response<CategoriesModel> response) {
                    fragment.runOnUiThread(() -> {
                        // Stuff that updates the UI
                        try {
                            fragment.dismissProgressDialog();
                            if (response.isSuccessful()) {
                                CategoriesModel categories = response.body();

                                // Every category whose id matches opens a screen, so duplicate ids
                                // in the response would start more than one activity. If none
                                // matches, nothing opens and no toast appears.
                                for (int i = 0; i < categories.getCategories().size(); i++) {
                                    CategoriesModel.Categories category = categories.getCategories().get(i);
                                    if (category.getId() == categoryId) {
                                        // A subCategoryId of 0 means no sub-category. In that case
                                        // the category list screen opens with the full category
                                        // list as JSON.
                                        if (subCategoryId != 0) {
                                            // If no sub-category matches, nothing opens and no
                                            // message is shown.
                                            for (int j = 0; j < category.getSub_categories().size(); j++) {
                                                CategoriesModel.Categories.SubCategories subCategory = category.getSub_categories().get(j);
                                                if (subCategory.getId() == subCategoryId) {
                                                    Intent intent = new Intent(fragment.getActivity(), ConnectionDirectorySpecCategoryListActivity.class);
                                                    intent.putExtra("Category", new Gson().toJson(category));
                                                    intent.putExtra("SubCategory", new Gson().toJson(subCategory));
                                                    intent.putExtra("Type", type);
                                                    fragment.startActivity(intent);
                                                    // Stops at the first matching sub-category, but the
                                                    // outer loop keeps scanning categories.
                                                    break;
                                                }
                                            }
                                        } else {
                                            Intent intent = new Intent(fragment.getActivity(), ConnectionDirectoryCategoryListActivity.class);
                                            // The full category list goes along with the chosen
                                            // category, both as Gson JSON strings.
                                            intent.putExtra("CategoryList", new Gson().toJson(categories.getCategories()));
                                            intent.putExtra("Category", new Gson().toJson(category));
                                            intent.putExtra("Type", type);
                                            fragment.startActivity(intent);
                                        }
                                    }
                                }
                            } else {
                                // Unsuccessful responses show the same message as network
                                // failures.
                                Toast.makeText(fragment.getActivity(), "Category not available", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any exception above, such as one from a null body or category list,
                            // shows the same message. The dialog was already dismissed at the top
                            // of the try.
                            Toast.makeText(fragment.getActivity(), "Category not available", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailure(Call<CategoriesModel> call, Throwable t) {
                    fragment.dismissProgressDialog();
                    call.cancel();
                    if (fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity(), "Category not available", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Reached only if building or enqueuing the call throws.
            e.printStackTrace();
            fragment.runOnUiThread(() -> {
                fragment.dismissProgressDialog();
                Toast.makeText(fragment.getActivity(), "Category not available", Toast.LENGTH_SHORT).show();
            });
        }
    }
}
