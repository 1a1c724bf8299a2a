/*
 * Shows a business account's chosen service categories and lets the user add, edit or delete them.
 * The account and the category catalogue arrive as JSON extras, are kept on
 * BusinessCategoryListViewModel and are shown through CategoryListAdaptor. Add and edit use one
 * dialog whose main, sub and specialized spinners are chained: each selection rebuilds the next
 * spinner and stores the chosen id, and the chosen ids are sent as an AddCategoriesRequestModel.
 * Row taps store the row index in selectedPositionForAction before a dialog opens, and the delete
 * observer later uses that index. On back, the current account is passed on as JSON to
 * BusinessAccountStepTwoActivity.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.retaillocator.model.AddCategoriesRequestModel
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.CategoryListAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.listener.CategoryClickListener
import com.obvomex.ObvoMex.retaillocator.viewmodels.BusinessCategoryListViewModel
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

class BusinessCategoryListActivity : RetailLocatorBaseActivity(), CategoryClickListener {

    private lateinit var businessCategoryVM: BusinessCategoryListViewModel
    private lateinit var adapterCategories: CategoryListAdaptor
    /**
     * Index of the row last tapped for edit or delete. The edit dialog reads it to find the saved
     * category, and the delete observer reads it to remove the row and then clears it to null.
     */
    private var selectedPositionForAction: Int? = null

    companion object {
        /**
         * Intent extra key for the catalogue JSON. The account JSON is read and written under the
         * literal key "BusinessAccount".
         */
        const val CATEGORY_LIST = "Category_List"
        /**
         * Action strings compared against what CategoryListAdaptor reports in
         * selectedCategoryPosition. Anything other than DELETE opens the edit dialog.
         */
        const val EDIT = "edit"
        const val DELETE = "delete"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_category_list)
        // init must run before onClick, because the add handler reads businessCategoryVM, which is
        // set up in init.
        init()
        onClick()
    }



    private fun onClick() {
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener {
            // Blocks adding once the saved list has reached the allowed count. For example, with 3
            // saved categories and categoriesCount 3, 3 >= 3 shows the toast; with 2 saved, the
            // add dialog opens.
            if (businessCategoryVM.businessAccount?.business_account?.categories!!.size >= businessCategoryVM.businessAccount?.business_account?.categoriesCount!!) {
                showToast(this, "You have added maximum categories allowed.")
            } else {
                showCategoryDialog(false)
            }
        }
    }

    private fun init() {
        setToolbar(false)

        setScreenTitle("Service Category")
        setAddButtonVisibility()

        businessCategoryVM = ViewModelProvider(this).get(BusinessCategoryListViewModel::class.java)

        adapterCategories = CategoryListAdaptor(this, this)

        findViewById<RecyclerView>(R.id.rvCategories).apply {
            adapter = adapterCategories
        }

        // Both JSON extras are parsed only when the account extra is present. The !! dereferences
        // here and in later handlers assume both the account's category list and the catalogue's
        // category list were present.
        if (intent.hasExtra("BusinessAccount")) {
            businessCategoryVM.businessAccount = Gson().fromJson(
                intent.getStringExtra("BusinessAccount"),
                BusinessAccountSubmit::class.java
            )
            businessCategoryVM.categoriesList = Gson().fromJson(
                intent.getStringExtra(CATEGORY_LIST),
                CategoriesModel::class.java
            )
            adapterCategories.setCategory(
                businessCategoryVM.businessAccount?.business_account?.categories!!,
                businessCategoryVM.categoriesList?.categories!!
            )
        }

        // Each submitted account replaces the stored one and rebinds the list, so added or edited
        // categories appear without a reload.
        businessCategoryVM.businessAccountSubmitted.observe(this, object : Observer<BusinessAccountSubmit?> {
            override fun onChanged(t: BusinessAccountSubmit?) {
                businessCategoryVM.businessAccount = t
                adapterCategories.setCategory(
                    businessCategoryVM.businessAccount?.business_account?.categories!!,
                    businessCategoryVM.categoriesList?.categories!!
                )

            }
        })

        // The row is removed only when deletion reports true and a tapped row is still recorded.
        // Clearing the index afterwards stops a repeated emission from removing another row at the
        // same index.
        businessCategoryVM.categoryDeleted.observe(this, object : Observer<Boolean?> {
            override fun onChanged(t: Boolean?) {

                val position = selectedPositionForAction
                if (t != true || position == null) return
                businessCategoryVM.businessAccount?.business_account?.categories?.removeAt(position)
                selectedPositionForAction = null

                adapterCategories.notifyDataSetChanged()

            }
        })

        // Every error string from the view model is shown as a toast.
        businessCategoryVM.errorMessage.observe(this, object : Observer<String> {
            override fun onChanged(t: String) = t.let {

                showToast(this@BusinessCategoryListActivity, it)
            }
        })

        // Shows the progress dialog while loading is true and dismisses it when loading is false.
        businessCategoryVM.loading.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {

                if (t!!.not()) {
                    dismissProgressDialog1()
                } else {
                    showProgressDialog()
                }
            }
        })
    }



    /**
     * Builds the add/edit dialog. When isEdtCategory is true, it reads the saved category at
     * selectedPositionForAction and preselects its catalogue entries in each spinner.
     */
    private fun showCategoryDialog(isEdtCategory: Boolean) {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.item_rl_new_category)
        val window = dialog.window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        (dialog.findViewById<View>(R.id.clDialogTitle) as ConstraintLayout).visibility = View.VISIBLE
        val cancelBtn = dialog.findViewById<AppCompatImageView>(R.id.ivCancel)
        val tvName = dialog.findViewById<RobotoBoldTextView>(R.id.tvName)
        val spMainCategory = dialog.findViewById<Spinner>(com.obvomex.ObvoMex.Nflpa.R.id.spMainCategory)
        val spSubCategory = dialog.findViewById<Spinner>(com.obvomex.ObvoMex.Nflpa.R.id.spSubCategory)
        val spSpecializedCategory = dialog.findViewById<Spinner>(com.obvomex.ObvoMex.Nflpa.R.id.spSpecializedCategory)
        val tvSpecializedCategory =
            dialog.findViewById<RobotoMediumTextView>(R.id.tvSpecializedCategory)
        val tvAddCategory = dialog.findViewById<RobotoMediumTextView>(com.obvomex.ObvoMex.Nflpa.R.id.tvAddCategory)


        val appSession = AppSession.getInstance()

        val obvoMexClientNew: ObvoMexClient = appSession.getObvoMexClient()
        // Color.parseColor throws IllegalArgumentException if themeColor is not a colour string it
        // can parse.
        tvAddCategory.setTintColor(Color.parseColor(obvoMexClientNew.retail_locator_setting.themeColor))

        // These ids are filled by the spinner listeners and read when the add/update button is
        // clicked. They stay null until a listener fires.
        var selectedMainCategoryId: Int? = null
        var selectedSubCategoryId: Int? = null
        var selectedSpecializedCategoryId: Int? = null
        var selectedCategory: CategoriesModel.Categories? = null


        // The placeholder is inserted into the view model's own catalogue list, so it persists
        // across dialogs. The name check keeps it to a single entry: for example, [A, B] becomes
        // [Select, A, B], and reopening the dialog leaves that list unchanged.
        val categories = businessCategoryVM.categoriesList?.categories!!
        // Prepend a "Select" placeholder entry once
        if (categories.isEmpty() || categories[0].name != "Select") {
            categories.add(0, CategoriesModel.Categories(0, 0, "Select", "", arrayListOf()))
        }

        val spCategory = categories.map { it.name }

        val categoryAdaptor = ArrayAdapter(this, android.R.layout.simple_spinner_item, spCategory)
        categoryAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spMainCategory.adapter = categoryAdaptor


        // In edit mode, the main spinner is preselected by matching a catalogue entry's id to the
        // saved category's cms_id. If no entry matches, the spinner stays on the placeholder at
        // index 0.
        if (isEdtCategory) {
            tvName.setText("Edit Category")
            tvAddCategory.setText("UPDATE")

            selectedCategory =
                businessCategoryVM.businessAccount?.business_account?.categories?.get(
                    selectedPositionForAction!!
                )!!


            val index = categories.firstOrNull {
                it.id == selectedCategory!!.cms_id
            }?.let { categories.indexOf(it) }

            if (index != null) {
                spMainCategory.setSelection(index)
            }

        }

        // Choosing a main category rebuilds the subcategory spinner and replaces its listener, so
        // only the latest main selection drives the lower spinners. Choosing the placeholder gives
        // a subcategory list holding only "Select" and sets selectedMainCategoryId to 0.
        spMainCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                val selectedCategory: CategoriesModel.Categories = categories[p2]

                val subCategories = selectedCategory.sub_categories



                // Prepends a "Select" subcategory once per catalogue entry. The entry's list is
                // changed in place, so later selections find the placeholder already present and
                // skip adding it.
                if (!(subCategories!!.isNotEmpty() && subCategories[0]?.name == "Select"))
                    subCategories.add(
                        0, CategoriesModel.Categories.SubCategories(
                            0, 0, "Select", "", arrayListOf()
                        )
                    )


                selectedMainCategoryId = categories[p2].id

                val subCategoryAdaptor = ArrayAdapter(
                    this@BusinessCategoryListActivity,
                    android.R.layout.simple_spinner_item,
                    subCategories.map { categories -> categories.name }
                )
                subCategoryAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spSubCategory.adapter = subCategoryAdaptor



                // In edit mode, the subcategory is preselected from the first subcategory of the
                // saved category, matched by cms_id.
                if (isEdtCategory) {
                    val index = subCategories.firstOrNull {
                        it.id == businessCategoryVM.businessAccount?.business_account?.categories?.get(
                            selectedPositionForAction!!
                        )?.sub_categories?.get(0)?.cms_id
                    }?.let { subCategories.indexOf(it) }

                    if (index != null) {
                        spSubCategory.setSelection(index)
                    }
                }

                spSubCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {

                        val selectedSubCategory = subCategories[p2]
                        val specializedCategories = selectedSubCategory.specialized_categories

                        // Uses the same one-time placeholder rule as the subcategory list.
                        if (!(specializedCategories!!.isNotEmpty() && specializedCategories[0]?.name == "Select"))
                            specializedCategories.add(
                                0,  CategoriesModel.Categories.SubCategories.SpecializedCategories(
                                    0, 0, "Select"
                                )
                            )

                        // A size above 1 means at least one real specialized entry besides the
                        // placeholder, so the spinner and its label are shown. When only the
                        // placeholder exists, both are hidden.
                        if (specializedCategories!!.size > 1) {
                            spSpecializedCategory.visibility = View.VISIBLE
                            tvSpecializedCategory.visibility = View.VISIBLE
                        } else {
                            spSpecializedCategory.visibility = View.GONE
                            tvSpecializedCategory.visibility = View.GONE
                        }

                        selectedSubCategoryId = subCategories[p2].id

                        val specializedCategoryAdaptor = ArrayAdapter(
                            this@BusinessCategoryListActivity,
                            android.R.layout.simple_spinner_item,
                            specializedCategories.map { sub_categories -> sub_categories.name }
                        )
                        specializedCategoryAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spSpecializedCategory.adapter = specializedCategoryAdaptor


                        // The specialized spinner is preselected only when the saved subcategory
                        // has specialized entries. The first saved entry's cms_id is matched
                        // against the catalogue list.
                        if (isEdtCategory) {
                            if (businessCategoryVM.businessAccount?.business_account?.categories?.get(
                                    selectedPositionForAction!!
                                )?.sub_categories?.get(0)?.specialized_categories?.isNotEmpty()!!
                            ) {
                                val index = selectedSubCategory.specialized_categories?.firstOrNull {
                                    it.id == businessCategoryVM.businessAccount?.business_account?.categories?.get(
                                        selectedPositionForAction!!
                                    )?.sub_categories?.get(0)?.specialized_categories?.get(0)?.cms_id
                                }?.let { subCategories[p2].specialized_categories?.indexOf(it) }


                                if (index != null) {
                                    spSpecializedCategory.setSelection(index)
                                }
                            }


                        }


                        spSpecializedCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                p0: AdapterView<*>?,
                                p1: View?,
                                p2: Int,
                                p3: Long
                            ) {

                                // Records the catalogue id of the chosen specialized entry.
                                // Choosing the placeholder records 0.
                                selectedSpecializedCategoryId = specializedCategories[p2].id

                            }

                            override fun onNothingSelected(p0: AdapterView<*>?) {}
                        }

                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {}
                }


            }

            override fun onNothingSelected(p0: AdapterView<*>) {}
        }


        // Validation compares the spinners' selected strings with the placeholder name. The
        // specialized spinner is not checked, because that level is optional.
        tvAddCategory!!.setOnClickListener {

            if (spMainCategory!!.selectedItem == "Select")
                showToast(this, "Please Select Category")
            else if (spSubCategory!!.selectedItem == "Select")
                showToast(this, "Please Select Subcategory")
            else {
                val categories = AddCategoriesRequestModel.Categories()

                // An update carries the saved record ids (the category id and the first
                // subcategory id) along with the newly chosen catalogue ids, so the request refers
                // to existing records.
                if (isEdtCategory) {
                    categories.cms_id = selectedMainCategoryId
                    categories.id = selectedCategory!!.id
                    categories.sub_categories_attributes?.add(
                        AddCategoriesRequestModel.Categories.SubCategories(
                            selectedCategory!!.sub_categories?.get(0)?.id,
                            selectedSubCategoryId
                        )
                    )

                    // If the saved subcategory already has a specialized entry, the request keeps
                    // that entry's id. Leaving the spinner on "Select" sends a null selection with
                    // true as the third argument; otherwise the new specialized id is sent.
                    if (selectedCategory!!.sub_categories?.get(0)?.specialized_categories!!.isNotEmpty()) {
                            if (spSpecializedCategory!!.selectedItem == "Select") {
                                categories.sub_categories_attributes?.get(0)?.specialized_categories_attributes?.add(AddCategoriesRequestModel.Categories.SubCategories.SpecializedCategories(
                                    selectedCategory!!.sub_categories?.get(0)
                                        ?.specialized_categories?.get(0)?.id,
                                    null,
                                    true
                                ))
                            } else {
                                categories.sub_categories_attributes?.get(0)?.specialized_categories_attributes?.add(AddCategoriesRequestModel.Categories.SubCategories.SpecializedCategories(
                                    selectedCategory!!.sub_categories?.get(0)
                                        ?.specialized_categories?.get(0)?.id,
                                    selectedSpecializedCategoryId

                                ))
                            }
                    } else {
                            if (spSpecializedCategory!!.selectedItem == "Select") {
                            categories.sub_categories_attributes?.get(0)?.specialized_categories_attributes = arrayListOf()

                            }
                        else {

                                 categories.sub_categories_attributes?.get(0)?.specialized_categories_attributes?.add(AddCategoriesRequestModel.Categories.SubCategories.SpecializedCategories(
                                        null,
                                        selectedSpecializedCategoryId
                                        ))
                            }
                    }
                } else {
                    categories.cms_id = selectedMainCategoryId
                    categories.sub_categories_attributes?.add(
                        AddCategoriesRequestModel.Categories.SubCategories(
                            null,
                            selectedSubCategoryId
                        )
                    )

                    if (spSpecializedCategory!!.selectedItem != "Select")
                    categories.sub_categories_attributes?.get(0)?.specialized_categories_attributes?.add(AddCategoriesRequestModel.Categories.SubCategories.SpecializedCategories(
                        null,
                        selectedSpecializedCategoryId
                        ))
                }


                // The dialog closes right after sending the request. The list updates later, when
                // businessAccountSubmitted emits and the observer in init rebinds it.
                businessCategoryVM.addEditCategory(AddCategoriesRequestModel(categories))
                dialog.dismiss()
            }

        }

        cancelBtn!!.setOnClickListener {
            preventDoubleClick(it)
            dialog.dismiss()
        }
        dialog.show()
    }




    /**
     * Asks for confirmation before deleting. id is the saved category record id, and the local row
     * is removed only when categoryDeleted later emits true.
     */
    private fun deleteCategoryDialog(id: Int) {

        val dialog = Dialog(this@BusinessCategoryListActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_rl_confirmation)
        val window = dialog.window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val tvDeleteNo = dialog.findViewById<RobotoMediumTextView>(R.id.tvNo)
        val tvDeleteYes =
            dialog.findViewById<RobotoMediumTextView>(R.id.tvYes)



        val appSession = AppSession.getInstance()
        val obvoMexClient: ObvoMexClient = appSession.getObvoMexClient()
        tvDeleteYes.setTintColor(Color.parseColor(obvoMexClient.retail_locator_setting.themeColor))


        val cancelBtn = dialog.findViewById<AppCompatImageView>(R.id.ivCancel)
        cancelBtn!!.setOnClickListener {
            preventDoubleClick(it)
            dialog.dismiss()
        }
        // The dialog is dismissed before the delete request is made. The progress and result are
        // shown through the loading and categoryDeleted observers.
        tvDeleteYes.setOnClickListener {
            preventDoubleClick(it)
            dialog.dismiss()
            businessCategoryVM.deleteCategory(id)
        }

        tvDeleteNo!!.setOnClickListener {
            preventDoubleClick(it)
            dialog.dismiss()
        }



        dialog.show()
    }



    /**
     * Stores the position first, because both the delete observer and the edit dialog read
     * selectedPositionForAction.
     */
    override fun selectedCategoryPosition(position: Int, action: String) {
        selectedPositionForAction = position

        if (TextUtils.equals(DELETE, action))
            deleteCategoryDialog(businessCategoryVM.businessAccount?.business_account?.categories?.get(position)?.id!!)
        else
            showCategoryDialog(true)
    }

    /**
     * Subcategory actions reported by the adaptor are ignored here.
     */
    override fun selectedSubCategoryPosition(subCategory: Any?, action: String) {

    }

    /**
     * Passes the current account, including any added or removed categories, to
     * BusinessAccountStepTwoActivity under the "BusinessAccount" key before the default back
     * handling runs.
     */
    override fun onBackPressed() {
        val intent = Intent(this, BusinessAccountStepTwoActivity::class.java)
        val json = Gson().toJson(businessCategoryVM.businessAccount)
        intent.putExtra("BusinessAccount", json)
        startActivity(intent)
        super.onBackPressed()
    }

}
