/*
 * Opens the connection-directory screen for the category, and optionally the sub-category, chosen
 * in FeaturedFeedListFragment, using the list returned by the home categories request. The
 * response is searched for the ids held by CategoriesThread. A non-zero sub-category id leads to
 * the specific sub-category list; otherwise the category list opens with the full set of
 * categories attached. Failures and unsuccessful responses dismiss the progress dialog and show a
 * toast.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryCategoryListActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectorySpecCategoryListActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CategoriesCallback implements Callback<CategoriesModel> {

    final CategoriesThread thread;

    CategoriesCallback(CategoriesThread thread){
        this.thread=thread;
    }

    @Override
    public void onResponse(Call<CategoriesModel> call, Response<CategoriesModel> response) {

        this.thread.fragment.runOnUiThread(()->{

            try {
                this.thread.fragment.dismissProgressDialog();
                if (response.isSuccessful()) {
                    CategoriesModel categoriesModel = response.body();

                    // Every category is checked. The break below leaves only the sub-category
                    // loop, so a category id repeated in the list would open one screen per match.
                    for (int i = 0; i < categoriesModel.getCategories().size(); i++) {

                        CategoriesModel.Categories category = categoriesModel.getCategories().get(i);
                        if (category.getId() == this.thread.categoryId) {
                            // A subCategoryId of 0 means no sub-category was chosen.
                            if (this.thread.subCategoryId!=0) {
                                // If the sub-category id is not among this category's
                                // sub-categories, nothing opens and no message is shown; the
                                // progress dialog is already closed.
                                for (int j = 0; j < category.getSub_categories().size(); j++) {
                                    CategoriesModel.Categories.SubCategories subcategory = category.getSub_categories().get(j);
                                    if (subcategory.getId() == this.thread.subCategoryId) {
                                        Intent intent = new Intent(thread.fragment.getActivity(), ConnectionDirectorySpecCategoryListActivity.class);
                                        intent.putExtra("Category", new Gson().toJson(category));
                                        intent.putExtra("SubCategory", new Gson().toJson(subcategory));
                                        intent.putExtra("Type", this.thread.type);
                                        thread.fragment.startActivity(intent);
                                        break;
                                    }
                                }
                            }
                            else {
                                Intent intent = new Intent(thread.fragment.getActivity(), ConnectionDirectoryCategoryListActivity.class);
                                // The whole category list goes along with the chosen category,
                                // both as Gson JSON.
                                intent.putExtra("CategoryList", new Gson().toJson(categoriesModel.getCategories()));
                                intent.putExtra("Category", new Gson().toJson(category));
                                intent.putExtra("Type", this.thread.type);
                                thread.fragment.startActivity(intent);
                            }

                        }
                    }
                } else {
                    Toast.makeText(this.thread.fragment.getActivity(), "Category not available", Toast.LENGTH_SHORT).show();
                }
            }

            catch (Exception e){
                // Errors such as a null body, or a category with no sub-category list, get the
                // same toast as an unsuccessful response.
                Toast.makeText(this.thread.fragment.getActivity(), "Category not available", Toast.LENGTH_SHORT).show();
            }

        });

    }

    @Override
    public void onFailure(Call<CategoriesModel> call, Throwable t) {
        thread.fragment.dismissProgressDialog();
        call.cancel();
        if (this.thread.fragment.getActivity() != null) {
            Toast.makeText(this.thread.fragment.getActivity(), "Category not available", Toast.LENGTH_SHORT).show();
        }
    }
}
