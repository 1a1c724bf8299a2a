package com.obvomex.ObvoMex.ui.home;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.retaillocator.api.ApiClient;
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryCategoryListActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectorySpecCategoryListActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads all home categories and opens the list for categoryId. If subCategoryId is set, it opens
 * that subcategory's screen instead.
 */
class CategoriesThread extends Thread {
    final int categoryId;
    final MosaicHomeFragment fragment;
    final int subCategoryId;
    final String type;

    CategoriesThread(MosaicHomeFragment fragment, int categoryId, int subCategoryId, String type) {
        this.fragment = fragment;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            // The token is read when the call is built. A missing access token throws and is
            // handled by the outer catch.
            com.obvomex.ObvoMex.retaillocator.api.ApiClient.INSTANCE.getApiServiceObvoMex().getCategoriesOnHome(ObvoMexOAuthManager.getAccessToken().getAccessToken()).enqueue(new Callback<CategoriesModel>() {
                @Override
                public void onResponse(Call<CategoriesModel> call, Response<CategoriesModel> response) {
                    fragment.runOnUiThread(() -> {
                        // Stuff that updates the UI
                        try {
                            fragment.dismissProgressDialog();
                            if (response.isSuccessful()) {
                                CategoriesModel mModel = response.body();
                                // The outer loop has no break, so every category with a matching
                                // id starts an activity. If none matches, nothing opens and no
                                // toast appears.
                                for (int i = 0; i < mModel.getCategories().size(); i++) {
                                    CategoriesModel.Categories categories = mModel.getCategories().get(i);
                                    if (categories.getId() == categoryId) {
                                        // A subCategoryId of 0 means "no subcategory" and opens
                                        // the category list instead.
                                        if (subCategoryId != 0) {
                                            for (int j = 0; j < categories.getSub_categories().size(); j++) {
                                                CategoriesModel.Categories.SubCategories subCategories = categories.getSub_categories().get(j);
                                                if (subCategories.getId() == subCategoryId) {
                                                    Intent intent = new Intent(fragment.getActivity(), ConnectionDirectorySpecCategoryListActivity.class);
                                                    intent.putExtra("Category", new Gson().toJson(categories));
                                                    intent.putExtra("SubCategory", new Gson().toJson(subCategories));
                                                    intent.putExtra("Type", type);
                                                    fragment.startActivity(intent);
                                                    // This break only leaves the subcategory loop. An
                                                    // unmatched subCategoryId opens nothing.
                                                    break;
                                                }
                                            }
                                        } else {
                                            Intent intent = new Intent(fragment.getActivity(), ConnectionDirectoryCategoryListActivity.class);
                                            // The full category list goes along with the chosen
                                            // category, both as Gson JSON strings.
                                            intent.putExtra("CategoryList", new Gson().toJson(mModel.getCategories()));
                                            intent.putExtra("Category", new Gson().toJson(categories));
                                            intent.putExtra("Type", type);
                                            fragment.startActivity(intent);
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(fragment.getActivity(), "Category not available", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A null body or a null sub_categories list ends here. The dialog was
                            // already dismissed at the top of the try.
                            Toast.makeText(fragment.getActivity(), "Category not available", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailure(Call<CategoriesModel> call, Throwable t) {
                    fragment.dismissProgressDialog();
                    call.cancel();
                    Toast.makeText(fragment.getActivity(), "Category not available", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            fragment.dismissProgressDialog();
            e.printStackTrace();
            Toast.makeText(fragment.getActivity(), "Category not available", Toast.LENGTH_SHORT).show();
        }
    }
}
