/*
 * Lets the user search for an address with the Places autocomplete widget, then passes the chosen
 * place on to one of two list screens. onCreate styles the layout first, then initializes Places
 * and wires up the selection listener. A selection stores the name-plus-address text and the
 * coordinates in fields and then calls onBackPressed. onBackPressed reads those fields and the
 * "from" extra to choose which list activity to start, then runs the inherited back handling. If
 * nothing was selected, pressing back only does the inherited back handling.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.ui.widget.base.BaseCustomAutoCompleteTV

class ConnectionDirectoryAutoCompleteActivity : RetailLocatorBaseActivity() {

    /**
     * Set only when a place is selected; while it is null or empty, onBackPressed skips starting a
     * list screen.
     */
    private var textAddress: String? = null
    /**
     * Both coordinates stay null when the selected place has no latLng, and they are still put
     * into the intent as extras.
     */
    private var textAddressLat: Double? = null
    private var textAddressLong: Double? = null
    /**
     * Read in init; only the exact value "CAT" picks the category list, and any other value,
     * including null, picks the spec-category list.
     */
    private var from : String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_directory_auto_complete)
        init()
        setUpLocation()

    }

    /**
     * Reads the Maps API key from the manifest meta-data; the !! throws if that entry is missing.
     * The fragment is asked only for ID, name, address and lat/lng, which covers every field the
     * listener reads.
     */
    private fun setUpLocation() {
        // Initialize the SDK
        val appInfo: ApplicationInfo = packageManager
            .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val apiKey = appInfo.metaData.getString("com.google.android.geo.API_KEY")
        // Places is set up only once per process, so reopening this screen does not initialize it
        // again.
        if (!Places.isInitialized()) {
            Places.initialize(applicationContext, apiKey!!)
        }

        // Initialize the AutocompleteSupportFragment.
        val autocompleteFragment = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment
        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS,Place.Field.LAT_LNG))
        autocompleteFragment.view?.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_corner_grey_rl)
        autocompleteFragment.setOnPlaceSelectedListener(object : PlaceSelectionListener {
            override fun onPlaceSelected(place: Place) {
                // A place named Cafe at 1 Main St gives "Cafe, 1 Main St"; a null name or address
                // turns into the literal text "null".
                textAddress = place.name.toString() + ", " + place.address.toString()
                textAddressLat = place.latLng?.latitude
                textAddressLong = place.latLng?.longitude
                // Reuses the back handler, so one selection both forwards the result and leaves
                // this screen.
                onBackPressed()
            }

            // Errors are only logged: no address is stored, and the screen stays open.
            override fun onError(status: Status) {
                Log.i("FragmentActivity.TAG", "An error occurred: $status")
            }
        })
    }
    private fun init() {
        setToolbar(false)
        setScreenTitle("Search Address")
        from = intent.getStringExtra("from")

        val clMainLayout = findViewById<ConstraintLayout>(R.id.clMain)
        // The setting must be a colour string that Color.parseColor accepts, or it throws.
        clMainLayout.setBackgroundColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.backgroundColor))

        val etString = findViewById<BaseCustomAutoCompleteTV>(R.id.etEnterAddress)
        // The cast requires the field's background to be a GradientDrawable; its stroke is then
        // set to 2dp.
        val etStringBackground = etString.background as GradientDrawable
        etStringBackground.setStroke(
            Utilities.convertDpToPx(2),
            ContextCompat.getColor(this, R.color.et_stroke_color)
        )


    }

    override fun onBackPressed() {
        // Once an address is picked, open the matching list screen with it
        if (!textAddress.isNullOrEmpty()){
            if (from.equals("CAT")){
                val intent = Intent(this, ConnectionDirectoryCategoryListActivity::class.java)
                intent.putExtra("Address", textAddress)
                intent.putExtra("Latitude", textAddressLat)
                intent.putExtra("Longitude", textAddressLong)
                startActivity(intent)
            }else{
                val intent = Intent(this, ConnectionDirectorySpecCategoryListActivity::class.java)
                intent.putExtra("Address", textAddress)
                intent.putExtra("Latitude", textAddressLat)
                intent.putExtra("Longitude", textAddressLong)
                startActivity(intent)
            }

        }
        // Runs whether or not a list screen was started.
        super.onBackPressed()


    }


}
