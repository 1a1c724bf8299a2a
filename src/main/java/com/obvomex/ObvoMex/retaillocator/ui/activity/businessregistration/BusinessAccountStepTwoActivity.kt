/*
 * Runs the second step of a business registration flow: choosing categories, the description, the
 * business email and an optional phone number. The account and the chosen plan arrive as JSON
 * intent extras and are parsed into the view model. Every change (adding, editing or deleting a
 * category, or submitting the step) goes through a view model call, and the LiveData result
 * re-renders the screen. The category area switches between an inline picker of three cascading
 * spinners, shown when the account has no categories, and a summary of the first saved category
 * with edit and delete actions. Submitting forwards the updated account and plan to step three,
 * and back press hands the account to step one.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.hbb20.CountryCodePicker
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.retaillocator.model.AddCategoriesRequestModel
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.retaillocator.viewmodels.BusinessAccountStepTwoViewModel
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.utils.Validator
import kotlinx.android.synthetic.main.activity_business_account_step_two.*

class BusinessAccountStepTwoActivity : RetailLocatorBaseActivity() {
    // Ids chosen in the inline spinners that setNewCategory wires up, read by the inline add
    // button; selectedSpecCategoryId stays null while the specialized spinner is on its "Select"
    // row.
    var selectedCategoryId: Int? = null
    var selectedSubCategoryId: Int? = null
    var selectedSpecCategoryId: Int? = null
    // Assigned in init; onCreate runs init before onClick, so every click handler and observer
    // sees it already set.
    lateinit var businessAccountStepTwoVM: BusinessAccountStepTwoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_account_step_two)
        // Order matters: onClick's handlers read the view model that init creates, and the text
        // fields init pre-fills are read by onClick's initial character count.
        init()
        onClick()
    }

    private fun init() {
        // Reads extras, decides the screen title and subscribes to every view model stream; each
        // stream ends in a re-render or a navigation.
        setToolbar(false)

        // lets the multi-line description scroll inside the parent scroll view
        etBusinessDesc.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }
        // Color.parseColor throws IllegalArgumentException if the session's theme color string
        // cannot be parsed, so the same call in the other views has the same requirement.
        setTintColor(tvNext, Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor));
        // ViewModelProvider scopes the view model to this activity, so its account, plan and
        // category list survive configuration changes.
        businessAccountStepTwoVM = ViewModelProvider(this)[BusinessAccountStepTwoViewModel::class.java]

        // PlanItem is read only when BusinessAccount is present, so both extras are expected to be
        // sent together.
        if (intent.hasExtra("BusinessAccount")) {
            businessAccountStepTwoVM.businessAccount = Gson().fromJson(
                intent.getStringExtra("BusinessAccount"),
                BusinessAccountSubmit::class.java
            )
            businessAccountStepTwoVM!!.selectedPlan = Gson().fromJson(
                intent.getStringExtra("PlanItem"),
                PackageListPojo.PackagePlans::class.java
            )
            setBusinessAccountStep2Data(businessAccountStepTwoVM.businessAccount?.business_account)
        }


        // Title from the two flags, for example submitted=true, approved=false gives "Edit
        // Submission"; submitted=false always gives "Create Business Account" whatever approved
        // is. The !! operators require the account and both flags to be non-null here.
        if (!businessAccountStepTwoVM.businessAccount?.business_account!!.isBusinessSubmitted!!) {
            setScreenTitle("Create Business Account")
        } else if (businessAccountStepTwoVM.businessAccount?.business_account!!.isBusinessSubmitted!! && !businessAccountStepTwoVM.businessAccount?.business_account!!.is_approved!!) {
            setScreenTitle("Edit Submission")
        } else if (businessAccountStepTwoVM.businessAccount?.business_account!!.is_approved!!) {
            setScreenTitle("Edit Listing")
        }

        // The observer ignores the emitted value and renders from the account, while the render
        // methods read category names from the view model's tempCategoriesList.
        businessAccountStepTwoVM.getCategories()
        businessAccountStepTwoVM.resultCategoriesList.observe(this) {
            if (businessAccountStepTwoVM.businessAccount?.business_account!!.categories!!.size > 0) {
                setExistingCategories()
            } else {
                setNewCategory()
            }

        }

        // The account returned by the update replaces the local copy, so the category area redraws
        // from the server's version.
        businessAccountStepTwoVM.businessAccountUpdated.observe(this) {
            businessAccountStepTwoVM.businessAccount = it
            if (businessAccountStepTwoVM.businessAccount?.business_account!!.categories!!.size > 0) {
                setExistingCategories()
            } else {
                setNewCategory()
            }
        }


        // The submitted account replaces the local copy and is forwarded with the plan as JSON to
        // step three; this activity stays on the back stack.
        businessAccountStepTwoVM.businessAccountSubmitted.observe(this) {
            businessAccountStepTwoVM.businessAccount = it
            val intent = Intent(this, BusinessAccountStepThreeActivity::class.java)
            intent.putExtra(
                "PlanItem",
                Gson().toJson(businessAccountStepTwoVM.selectedPlan)
            )
            intent.putExtra(
                "BusinessAccount",
                Gson().toJson(businessAccountStepTwoVM.businessAccount)
            )
            startActivity(intent)
        }

        // Removing index 0 locally mirrors deleteCategoryDialog, which always deletes the first
        // category's id, so the local list matches the server without a reload.
        businessAccountStepTwoVM.categoryDeleted.observe(this) {
            businessAccountStepTwoVM.businessAccount?.business_account?.categories?.removeAt(0)
            if (businessAccountStepTwoVM.businessAccount?.business_account!!.categories!!.size > 0) {
                setExistingCategories()
            } else {
                setNewCategory()
            }
        }

        businessAccountStepTwoVM.errorMessage.observe(this) {
            showToast(this, it)
        }

        // A true value shows the progress dialog and a false value dismisses it, so each request
        // is expected to emit both.
        businessAccountStepTwoVM.loading.observe(this) {
            if (it) {
                showProgressDialog()
            } else {
                dismissProgressDialog1()
            }
        }

    }


    private fun onClick() {
        // Changing country clears the number typed for the previous country.
        ccp?.setOnCountryChangeListener {
            ccpPhoneNumber.setText("")
        }

        val customDialogTextProvider: CountryCodePicker.CustomDialogTextProvider = object : CountryCodePicker.CustomDialogTextProvider {
            override fun getCCPDialogTitle(language: CountryCodePicker.Language, defaultTitle: String): String {
                return defaultTitle
            }

            override fun getCCPDialogSearchHintText(language: CountryCodePicker.Language, defaultSearchHintText: String): String {
                return defaultSearchHintText
            }

            override fun getCCPDialogNoResultACK(language: CountryCodePicker.Language, defaultNoResultACK: String): String {
                return defaultNoResultACK
            }
        }
        ccp?.setCustomDialogTextProvider(customDialogTextProvider)
        // Links the phone field to the picker so the library formats and checks the number against
        // the selected country.
        ccp.registerCarrierNumberEditText(ccpPhoneNumber)
        ccpPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        ccp.background = ContextCompat.getDrawable(this, R.drawable.bg_stroke_rounded_grey)
        ccpPhoneNumber.background = ContextCompat.getDrawable(this, R.drawable.bg_stroke_rounded_grey)

        // Counts against a 500-character budget, for example a 120-character pre-filled
        // description shows "380 Characters left"; longer text gives a negative count.
        tvCharCount.text = (500 - etBusinessDesc.text.toString().length).toString() + " Characters left"

        etBusinessDesc.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                tvCharCount.text = (500 - s.toString().length).toString() + " Characters left"
            }
        })

        tvAddMore.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        // More categories are allowed only while the count is below categoriesCount, for example
        // with a limit of 3 and 3 categories the toast appears instead of the dialog.
        tvAddMore.setOnClickListener {
            if (businessAccountStepTwoVM.businessAccount?.business_account!!.categories!!.size >= businessAccountStepTwoVM.businessAccount?.business_account!!.categoriesCount!!) {
                showToast(this, "You have added maximum categories allowed.")
            } else {
                showCategoryDialog(false)
            }
        }

        tvShowCategories.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        // Sends the master category list, wrapped in CategoriesModel, together with the current
        // account, so the list screen can resolve names for all saved categories.
        tvShowCategories.setOnClickListener {
            val intent = Intent(this, BusinessCategoryListActivity::class.java)
            intent.putExtra(
                "Category_List",
                Gson().toJson(CategoriesModel(businessAccountStepTwoVM.tempCategoriesList))
            )
            intent.putExtra(
                "BusinessAccount",
                Gson().toJson(businessAccountStepTwoVM.businessAccount)
            )
            startActivity(intent)
        }

        // Inline add: both the main and sub spinners must be off the "Select" row, compared by
        // displayed text. The request carries a null record id for the subcategory, so it
        // describes a new record; a specialized entry is added only when one is chosen.
        tvAddCategory.setOnClickListener {
            if (spMainCategory.selectedItem.toString() == "Select") {
                showToast(this, "Please Select Category")
            } else if (spSubCategory.selectedItem.toString() == "Select") {
                showToast(this, "Please Select Subcategory")
            } else {
                val categoryModel = AddCategoriesRequestModel.Categories()
                categoryModel.cms_id = selectedCategoryId
                categoryModel.sub_categories_attributes?.add(
                    AddCategoriesRequestModel.Categories.SubCategories(
                        null,
                        selectedSubCategoryId
                    )
                )
                if (spSpecializedCategory.selectedItem.toString() != "Select") {
                    categoryModel.sub_categories_attributes?.get(0)
                        ?.specialized_categories_attributes?.add(
                            AddCategoriesRequestModel.Categories.SubCategories.SpecializedCategories(
                                null,
                                selectedSpecCategoryId
                            )
                        )
                }
                businessAccountStepTwoVM.addEditCategory(AddCategoriesRequestModel(categoryModel))
            }
        }

        tvNext.setOnClickListener {
            // Checks run in order: at least one category, a non-empty email, then
            // Validator.validateEmail, which reports an invalid address by throwing. Any exception
            // from it or from setBusinessAccountData shows the invalid email toast. A null
            // category list is not equal to 0, so it passes the first check.
            if (businessAccountStepTwoVM.businessAccount?.business_account?.categories?.size == 0) {
                showToast(this, "Please add category.")
            } else if (TextUtils.isEmpty(etBusinessEmail.text)) {
                showToast(this, "Please enter business email")
            } else if (!TextUtils.isEmpty(etBusinessEmail.text)) {
                try {
                    Validator.validateEmail(this, etBusinessEmail.getText().toString())
                    setBusinessAccountData()
                } catch (e: Exception) {
                    showToast(this, "Please enter valid business email")
                }

            }

        }
    }

    private fun setBusinessAccountData() {
        // Builds a fresh account holding only step-two fields with step=2 and sends it through
        // updateBusinessAccount; its result arrives on businessAccountSubmitted. Exceptions are
        // caught and ignored, so no request is sent in that case.
        try {
            val businessAccount: BusinessAccountSubmit.BusinessAccount =
                BusinessAccountSubmit.BusinessAccount()

            businessAccount.description = etBusinessDesc.getText().toString()

            // Phone, dialing code and country name code are sent only when a number was entered,
            // so an empty field sends none of the three.
            if (!TextUtils.isEmpty(ccpPhoneNumber.text)) {
                businessAccount.businessMobileNumber = ccpPhoneNumber.getText().toString()
                businessAccount.mobileCountryCode = ccp.selectedCountryCode
                businessAccount.countryCode = ccp.selectedCountryNameCode
            }
            businessAccount.businessEmail = etBusinessEmail.getText().toString()
            businessAccount.step = 2
            // Logo and video cover attributes are set to null explicitly, so this step sends no
            // image data.
            businessAccount.businessLogoImageAttributes = null
            businessAccount.businessVideoCoverImageAttributes = null
            businessAccountStepTwoVM.updateBusinessAccount(
                BusinessAccountSubmit(businessAccount)
            )
        } catch (e: Exception) {
        }
    }

    private fun showCategoryDialog(isEdit: Boolean) {
        // Modal dialog for adding a category (isEdit false) or editing the first saved one. It
        // uses the same cascading spinners as the inline picker but writes dialog-local ids, so
        // the activity's fields are untouched. It cannot be cancelled by tapping outside; ivCancel
        // or a successful submit closes it.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.item_rl_new_category)
        val window = dialog.window
        if (window != null) {
            window.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        }

        dialog.findViewById<ConstraintLayout>(R.id.clDialogTitle).visibility = View.VISIBLE
        val ivCancel = dialog.findViewById<AppCompatImageView>(R.id.ivCancel)
        val tvName = dialog.findViewById<RobotoBoldTextView>(R.id.tvName)
        val spCategory = dialog.findViewById<Spinner>(R.id.spMainCategory)
        val spSubCategory = dialog.findViewById<Spinner>(R.id.spSubCategory)
        val tvSpecializedCategory = dialog.findViewById<RobotoMediumTextView>(R.id.tvSpecializedCategory)
        val spSpecializedCategory = dialog.findViewById<Spinner>(R.id.spSpecializedCategory)
        val tvAddCategory = dialog.findViewById<RobotoMediumTextView>(R.id.tvAddCategory)
        setTintColor(tvAddCategory, Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        // Captured by the spinner listeners and the submit click; they start null on each open and
        // are filled by the first selection callbacks.
        var dialogSelectedCategoryId: Int? = null
        var dialogSelectedSubcategoryId: Int? = null
        var dialogSelectedSpecializedCategoryId: Int? = null

        // Assigned only in edit mode and read only in the edit branch of the submit click.
        lateinit var categorySelected: CategoriesModel.Categories

        // This is the view model's own list, so inserting the "Select" placeholder changes it for
        // setNewCategory too; the name check stops a second placeholder when either method runs
        // again.
        val tempCategoriesList = businessAccountStepTwoVM.tempCategoriesList
        if (tempCategoriesList.isEmpty() || !"Select".equals(
                tempCategoriesList[0].name,
                ignoreCase = false
            )
        ) {
            tempCategoriesList.add(
                0, CategoriesModel.Categories(
                    0,
                    0,
                    "Select",
                    "",
                    ArrayList<CategoriesModel.Categories.SubCategories>()
                )
            )
        }

        // Names are mapped in list order, so a spinner position indexes tempCategoriesList
        // directly, with position 0 being the placeholder.
        val spinnerArrayAdapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item,
                tempCategoriesList.map { it.name }
            )
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spCategory.adapter = spinnerArrayAdapter


        // Edit mode pre-selects the saved category by matching its cms_id to a master id; if no
        // match is found the spinner stays on "Select".
        if (isEdit) {
            tvName.text = "Edit Category"
            tvAddCategory.text = "UPDATE"
            categorySelected = businessAccountStepTwoVM.businessAccount?.business_account!!.categories!![0]
            val categorySelectedCMSModel: CategoriesModel.Categories? = tempCategoriesList.firstOrNull{ it.id == categorySelected.cms_id}
            if(categorySelectedCMSModel != null) spCategory.setSelection(tempCategoriesList.indexOf(categorySelectedCMSModel))
        }

        spCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Each category selection rebuilds the subcategory adapter with a leading "Select" and
            // replaces its listener, so the nested closures always index the current
            // subCategories.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val category = tempCategoriesList[position]
                dialogSelectedCategoryId = category.id
                val subCategories = category.sub_categories ?: ArrayList()
                val subCategoryAdapter = ArrayAdapter(
                    this@BusinessAccountStepTwoActivity,
                    android.R.layout.simple_spinner_item,
                    listOf("Select") + subCategories.map { it.name }
                )
                subCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spSubCategory.adapter = subCategoryAdapter
                spSubCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, subPosition: Int, id: Long) {
                        // Position 0 is the placeholder, so list index is position minus one, for
                        // example position 2 maps to subCategories[1].
                        val subCategory = if (subPosition > 0) subCategories[subPosition - 1] else null
                        dialogSelectedSubcategoryId = subCategory?.id
                        val specializedCategories = subCategory?.specialized_categories ?: ArrayList()
                        val specializedAdapter = ArrayAdapter(
                            this@BusinessAccountStepTwoActivity,
                            android.R.layout.simple_spinner_item,
                            listOf("Select") + specializedCategories.map { it.name }
                        )
                        specializedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spSpecializedCategory.adapter = specializedAdapter
                        // The specialized row is hidden when the chosen subcategory has none,
                        // including when the subcategory spinner is on "Select".
                        val specializedVisibility = if (specializedCategories.isEmpty()) View.GONE else View.VISIBLE
                        tvSpecializedCategory.visibility = specializedVisibility
                        spSpecializedCategory.visibility = specializedVisibility
                        spSpecializedCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, specPosition: Int, id: Long) {
                                dialogSelectedSpecializedCategoryId =
                                    if (specPosition > 0) specializedCategories[specPosition - 1].id else null
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                        // Restores the saved specialized choice by cms_id, adding one for the
                        // placeholder row. This runs on every subcategory selection in edit mode,
                        // but only when that id exists in the current list.
                        if (isEdit) {
                            val savedSpecializedCategoryId = businessAccountStepTwoVM.businessAccount?.business_account?.categories?.get(0)
                                ?.sub_categories?.get(0)?.specialized_categories?.firstOrNull()?.cms_id
                            val specializedIndex = specializedCategories.indexOfFirst { it.id == savedSpecializedCategoryId }
                            if (specializedIndex >= 0) spSpecializedCategory.setSelection(specializedIndex + 1)
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
                // Restores the saved subcategory the same way after the category selection
                // rebuilds the subcategory spinner.
                if (isEdit) {
                    val savedSubCategoryId = businessAccountStepTwoVM.businessAccount?.business_account?.categories?.get(0)
                        ?.sub_categories?.get(0)?.cms_id
                    val subCategoryIndex = subCategories.indexOfFirst { it.id == savedSubCategoryId }
                    if (subCategoryIndex >= 0) spSubCategory.setSelection(subCategoryIndex + 1)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        tvAddCategory.setOnClickListener {
            // Validation failures leave the dialog open; only a complete selection sends a request
            // and dismisses it.
            if (spCategory.selectedItem.toString() == "Select") {
                showToast(this, "Please Select Category")
            } else if (spSubCategory.selectedItem.toString() == "Select") {
                showToast(this, "Please Select Subcategory")
            } else {
                val categoryModel = AddCategoriesRequestModel.Categories()
                // Edit keeps the server record ids of the category and its first subcategory, so
                // the request targets existing records while the cms ids come from the dialog.
                if (isEdit) {
                    categoryModel.cms_id = dialogSelectedCategoryId
                    categoryModel.id = categorySelected.id
                    categoryModel.sub_categories_attributes?.add(
                        AddCategoriesRequestModel.Categories.SubCategories(
                            categorySelected.sub_categories?.get(0)?.id,
                            dialogSelectedSubcategoryId
                        )
                    )
                    // When the saved subcategory already has a specialized entry, a new choice
                    // reuses that record id with the new cms id. Keeping "Select" sends the record
                    // id with a null cms id and the extra true argument. The !! operators require
                    // the saved subcategory and its specialized list to be present.
                    if (categorySelected.sub_categories?.get(0)!!.specialized_categories!!.isNotEmpty()) {
                        if (spSpecializedCategory.selectedItem.toString() != "Select") {
                            categoryModel.sub_categories_attributes?.get(0)?.specialized_categories_attributes?.add(
                                AddCategoriesRequestModel.Categories.SubCategories.SpecializedCategories(
                                    categorySelected.sub_categories?.get(0)?.specialized_categories?.get(
                                        0
                                    )?.id,
                                    dialogSelectedSpecializedCategoryId
                                )
                            )
                        } else {
                            categoryModel.sub_categories_attributes?.get(0)?.specialized_categories_attributes?.add(
                                AddCategoriesRequestModel.Categories.SubCategories.SpecializedCategories(
                                    categorySelected.sub_categories?.get(0)?.specialized_categories?.get(0)?.id,
                                    null,
                                    true
                                )
                            )
                        }
                    } else {
                        // With no saved specialized entry, a choice adds a new record with a null
                        // id; otherwise the specialized list is replaced with an empty one.
                        if (spSpecializedCategory.selectedItem.toString() != "Select") {
                            categoryModel.sub_categories_attributes?.get(0)?.specialized_categories_attributes?.add(
                                AddCategoriesRequestModel.Categories.SubCategories.SpecializedCategories(
                                    null,
                                    dialogSelectedSpecializedCategoryId
                                )
                            )
                        } else {
                            categoryModel.sub_categories_attributes?.get(0)?.specialized_categories_attributes = ArrayList()
                        }
                    }
                } else {
                    // Add mode sends null record ids throughout, so every part is new.
                    categoryModel.cms_id = dialogSelectedCategoryId
                    categoryModel.sub_categories_attributes?.add(
                        AddCategoriesRequestModel.Categories.SubCategories(
                            null,
                            dialogSelectedSubcategoryId
                        )
                    )

                    if (spSpecializedCategory.selectedItem.toString() != "Select") {
                        categoryModel.sub_categories_attributes?.get(0)?.specialized_categories_attributes?.add(
                            AddCategoriesRequestModel.Categories.SubCategories.SpecializedCategories(
                                null,
                                dialogSelectedSpecializedCategoryId
                            )
                        )
                    }
                }
                // The result comes back through businessAccountUpdated, which re-renders the
                // category area.
                businessAccountStepTwoVM.addEditCategory(AddCategoriesRequestModel(categoryModel))
                dialog.dismiss()
            }
        }
        // Closes without sending anything; the dialog-local ids are discarded with it.
        ivCancel!!.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    // Pre-fills the fields from the incoming account. It runs from init before onClick registers
    // the country listener, so setting the country here does not clear the number set just after.
    private fun setBusinessAccountStep2Data(businessAccount: BusinessAccountSubmit.BusinessAccount?) {
        if (!businessAccount?.description.isNullOrEmpty()) {
            etBusinessDesc.setText(businessAccount?.description.toString())
        }

        etBusinessEmail.setText(businessAccount?.businessEmail)


        if (!TextUtils.isEmpty(businessAccount?.countryCode))
            ccp.setCountryForNameCode(businessAccount?.countryCode)

        if (!TextUtils.isEmpty(businessAccount?.businessMobileNumber))
            ccpPhoneNumber.setText(businessAccount?.businessMobileNumber)

        // Free plans hide the add-more action; setExistingCategories shows it again only for plans
        // other than Free.
        if (TextUtils.equals(businessAccountStepTwoVM.selectedPlan?.packageType, "Free")) {
            tvAddMore.visibility = View.GONE
        }
    }


    // Summarises only the first saved category. Its names are looked up in the master list by
    // cms_id, so an id missing from that list leaves the text empty. "Show categories" appears
    // only when there are two or more.
    private fun setExistingCategories() {
        val tempCategoriesList = businessAccountStepTwoVM.tempCategoriesList
        if (businessAccountStepTwoVM.businessAccount?.business_account!!.categories!!.size > 1) {
            tvShowCategories.visibility = View.VISIBLE
        } else {
            tvShowCategories.visibility = View.GONE
        }

        if (!TextUtils.equals(businessAccountStepTwoVM.selectedPlan?.packageType, "Free")) {
            tvAddMore.visibility = View.VISIBLE
        }

        layout_list_category.visibility = View.VISIBLE
        layout_new_category.visibility = View.GONE

        val selectedCategory = tempCategoriesList.find {it.id == businessAccountStepTwoVM.businessAccount?.business_account?.categories?.get(0)?.cms_id }
        tvSelectedCategory.text = selectedCategory?.name?.toString()

        val selectedSubCategory = selectedCategory?.sub_categories?.find{ it.id == businessAccountStepTwoVM.businessAccount?.business_account?.categories?.get(0)?.sub_categories?.get(0)?.cms_id }
        tvSelectedSubCategory.text = selectedSubCategory?.name?.toString()

        // Needs the first category to have a first subcategory with a non-null specialized list;
        // the specialized row is shown only when that list has entries.
        if (businessAccountStepTwoVM.businessAccount?.business_account?.categories?.get(0)?.sub_categories?.get(0)?.specialized_categories!!.isNotEmpty()) {
            val selectedSpecializedCategory = selectedSubCategory?.specialized_categories?.find { it.id == businessAccountStepTwoVM.businessAccount?.business_account?.categories?.get(0)?.sub_categories?.get(0)?.specialized_categories?.get(0)?.cms_id }
            tvSelectedSpecializedCategory.text = selectedSpecializedCategory?.name
            tvTitleSpecializedCategory.visibility = View.VISIBLE
            tvSelectedSpecializedCategory.visibility = View.VISIBLE
        } else {
            tvTitleSpecializedCategory.visibility = View.GONE
            tvSelectedSpecializedCategory.visibility = View.GONE
        }

        // Delete and edit both act on the first category, matching the index 0 removal in the
        // categoryDeleted observer.
        tvDelete.setOnClickListener {
            deleteCategoryDialog()
        }

        tvEdit.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        tvEdit.setOnClickListener {
            showCategoryDialog(true)
        }
    }

    // Confirmation before deleting the first category by its server id; the deletion result
    // arrives on categoryDeleted.
    private fun deleteCategoryDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_rl_confirmation)

        val window = dialog.window
        if (window != null) {
            window.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        }
        val tvNo = dialog.findViewById<RobotoMediumTextView>(R.id.tvNo)
        val tvYes = dialog.findViewById<RobotoMediumTextView>(R.id.tvYes)
        setTintColor(tvYes, Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        tvYes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                preventDoubleClick(v)
                // The dialog is dismissed before the request, so the progress dialog from the
                // loading stream is not stacked behind it.
                dialog.dismiss()
                businessAccountStepTwoVM.deleteCategory(businessAccountStepTwoVM.businessAccount?.business_account!!.categories?.get(0)!!.id!!)
            }
        })

        val ivCancel = dialog.findViewById<AppCompatImageView>(R.id.ivCancel)
        ivCancel!!.setOnClickListener { dialog.dismiss() }
        tvNo!!.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    // Shows the inline picker when the account has no categories, hiding add-more and
    // show-categories. It inserts the same placeholder as the dialog and writes the activity-level
    // ids instead of dialog-local ones, with no pre-selection.
    private fun setNewCategory() {
        val tempCategoriesList = businessAccountStepTwoVM.tempCategoriesList
        tvAddMore.visibility = View.GONE
        layout_list_category.visibility = View.GONE
        layout_new_category.visibility = View.VISIBLE
        tvShowCategories.visibility = View.GONE

        if (tempCategoriesList.isEmpty() || !"Select".equals(
                tempCategoriesList[0].name,
                ignoreCase = false
            )
        ) {
            tempCategoriesList.add(
                0, CategoriesModel.Categories(
                    0,
                    0,
                    "Select",
                    "",
                    ArrayList<CategoriesModel.Categories.SubCategories>()
                )
            )
        }

        val spinnerArrayAdapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item,
                tempCategoriesList.map { it.name }
            )
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        spMainCategory.adapter = spinnerArrayAdapter

        spMainCategory.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val category = tempCategoriesList[position]
                    selectedCategoryId = category.id
                    val subCategories = category.sub_categories ?: ArrayList()
                    val subCategoryAdapter = ArrayAdapter(
                        this@BusinessAccountStepTwoActivity,
                        android.R.layout.simple_spinner_item,
                        listOf("Select") + subCategories.map { it.name }
                    )
                    subCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spSubCategory.adapter = subCategoryAdapter
                    spSubCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, subPosition: Int, id: Long) {
                            // Same offset as the dialog: position 0 is "Select", so position n
                            // maps to subCategories[n - 1], and the placeholder leaves the id
                            // null.
                            val subCategory = if (subPosition > 0) subCategories[subPosition - 1] else null
                            selectedSubCategoryId = subCategory?.id
                            val specializedCategories = subCategory?.specialized_categories ?: ArrayList()
                            val specializedAdapter = ArrayAdapter(
                                this@BusinessAccountStepTwoActivity,
                                android.R.layout.simple_spinner_item,
                                listOf("Select") + specializedCategories.map { it.name }
                            )
                            specializedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spSpecializedCategory.adapter = specializedAdapter
                            val specializedVisibility = if (specializedCategories.isEmpty()) View.GONE else View.VISIBLE
                            tvSpecializedCategory.visibility = specializedVisibility
                            spSpecializedCategory.visibility = specializedVisibility
                            spSpecializedCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(parent: AdapterView<*>?, view: View?, specPosition: Int, id: Long) {
                                    selectedSpecCategoryId =
                                        if (specPosition > 0) specializedCategories[specPosition - 1].id else null
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {
                                }
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    // Only the account is reread from the new intent; the plan from the first launch is kept, and
    // the category area is re-rendered from the new account.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("BusinessAccount")) {
            businessAccountStepTwoVM.businessAccount = Gson().fromJson(
                intent.getStringExtra("BusinessAccount"),
                BusinessAccountSubmit::class.java
            )
            if (businessAccountStepTwoVM.businessAccount?.business_account!!.categories!!.size > 0) {
                setExistingCategories()
            } else {
                setNewCategory()
            }
        }
    }
    // Starts step one carrying the current account as JSON, then the default handling finishes
    // this screen.
    override fun onBackPressed() {
        startActivity(
            Intent(
                this,
                BusinessAccountStepOneActivity::class.java
            ).putExtra("BusinessAccount", Gson().toJson(businessAccountStepTwoVM.businessAccount))
        )
        super.onBackPressed()
    }
}
