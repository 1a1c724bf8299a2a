/*
 * Carries the category choice (category id, sub-category id and type string) from
 * FeaturedFeedListFragment to CategoriesCallback. It starts the home categories request with the
 * stored access token.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.widget.Toast;

import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.retaillocator.api.ApiClient;

class CategoriesThread extends Thread {

    final FeaturedFeedListFragment fragment;
    final int categoryId;
    /**
     * 0 means no sub-category; CategoriesCallback then opens the category list instead of a
     * specific sub-category.
     */
    final int subCategoryId;
    final String type;

    CategoriesThread(FeaturedFeedListFragment fragment,int categoryId,int subCategoryId,String type){
        super();
        this.fragment=fragment;
        this.categoryId=categoryId;
        this.subCategoryId=subCategoryId;
        this.type=type;
    }

    @Override
    public void run() {
        try {
            // The call is enqueued, so run only covers building the request. The catch handles
            // errors thrown while getting the access token or building the call.
            ApiClient.INSTANCE.getApiServiceObvoMex()
                    .getCategoriesOnHome(ObvoMexOAuthManager.getAccessToken().getAccessToken())
                    .enqueue(new CategoriesCallback(this));
        }
        catch (Exception e){
            e.printStackTrace();
            this.fragment.runOnUiThread(() -> {
                this.fragment.dismissProgressDialog();
                Toast.makeText(this.fragment.getActivity(), "Category not available", Toast.LENGTH_SHORT).show();
            });
        }

    }
}
