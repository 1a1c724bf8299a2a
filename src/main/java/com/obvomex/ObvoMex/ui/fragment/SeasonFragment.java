/*
 * Shows the seasons of one series as a paged list and starts playback or an in-app unlock when a
 * season is tapped. onViewCreated builds the RecyclerView and adapter and calls requestListData.
 * That method fetches a page on a background thread and hands the cards to the adapter on the UI
 * thread. The scroll listener calls it again for later pages. The adapter's pagination object is
 * the shared state: getPageNumberAlbum reads the next page from it, and the scroll listener checks
 * it before loading more. The loading flag stops a second request from starting until the current
 * page has been handled.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.Nflpa.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.SeasonAdapter;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.SeasonAdapterData;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;

/**
 * Acts as its own listener for toolbar clicks, billing state, list item taps and IAP unlock
 * results, so all these callbacks land on this instance.
 */
public class SeasonFragment extends BaseFragment implements View.OnClickListener, BillingStateListener,  SeasonAdapter.OnClickListItemListener, ContentAccessUtil.IapUnlockCallback
{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Taken from the newInstance arguments in onCreate; the rest of this class never reads them.
     */
    private String mParam1;
    private String mParam2;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private SeasonAdapter adapter;
    private TextView tvEmptyText;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list given to the SeasonAdapter when it is built; onClickItem indexes into it by the
     * tapped position.
     */
    private ArrayList<NewsFeedItem> seasionObjects;
    /**
     * Scratch values for the scroll listener, overwritten on every downward scroll.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    private ImageView toolbar_btn_back;
    private TextView custom_header_title, tvGenre;
    private View loaderView;
    /**
     * Written on the background thread from the ShowsListActivity location object; if that lookup
     * throws, they keep their earlier values, which start as null.
     */
    private String latitude, longitude;

    /**
     * Series id read from the "id" argument in onCreateView and sent to the seasons request and to
     * playback.
     */
    private long id = 0;
    /**
     * Guard for paging: the scroll listener sets it to false when it triggers a load, and
     * requestListData sets it back to true only after a response is fully handled, so a second
     * page request cannot start while one is running.
     */
    private boolean loading = true;
    private String series_title = null;
    private MovieThemeInfo movieThemeInfo = null;

    /**
     * Most recent response; the UI-thread runnable, playVideo and openFirstSeason all read it.
     */
    private NewsFeedResponse seasionBean;

    /**
     * Key under which this fragment registers with the activity's billing manager; it is set to
     * hashCode() in onCreate.
     */
    private int billingManagerRequestToken = 0;

    /**
     * Creates the backing list here so it exists before onViewCreated gives it to the adapter.
     */
    public SeasonFragment() {
        // Required empty public constructor
        seasionObjects = new ArrayList< NewsFeedItem>();
    }

    /**
     * Puts both strings into the argument bundle. The "id", "series_title" and "movie_theme" keys
     * read in onCreateView are not set here, so callers must add them to the same bundle.
     */
    public static SeasonFragment newInstance(String param1, String param2) {
        SeasonFragment fragment = new SeasonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers this fragment as a billing listener under its hashCode token and builds the custom
     * action bar. This runs before any view exists, so the toolbar comes from the activity and not
     * from the fragment layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Setup Billing
        billingManagerRequestToken = hashCode();
        ((BaseActivity) getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);

        setCustomActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if ( getArguments() != null ) {
            id = getArguments().getLong("id");
            series_title = getArguments().getString("series_title");
            try {
                // A missing or unconvertible "movie_theme" bundle is caught, so movieThemeInfo
                // stays null and is passed on to playback as null.
                movieThemeInfo = (MovieThemeInfo) ConversionHelper.objectFromBundle(getArguments().getBundle("movie_theme"));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The loader lives in the activity layout and not in this fragment's view, which is why
        // onDestroyView hides it explicitly.
        loaderView = getActivity().findViewById(R.id.loaderview);
        return inflater.inflate(com.obvomex.ObvoMex.R.layout.fragment_shows, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(com.obvomex.ObvoMex.R.id.movies_series_recycler_view);
        tvEmptyText = (TextView) view.findViewById(R.id.tvEmptyText);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        AppUtils.changeIndeterminateProgressColor(getActivity(), progressBar);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created and attached before the first request, so requestListData can
        // always reach it.
        adapter = new SeasonAdapter(getActivity(), seasionObjects,this);
        recyclerView.setAdapter(adapter);
        requestListData();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls (positive dy) can trigger a load; upward scrolls and
                // layout passes with dy 0 are ignored.
                if(dy > 0)
                {
                    //check for scroll down
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // Fires when the last visible row reaches the end of the data. For example,
                    // with 5 rows visible starting at position 15, 5 + 15 = 20 is at least a total
                    // of 20, so the next page is loaded.
                    if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                    {
                        loading = false;
                        if (adapter != null) {
                            // A load happens only when the stored pagination has a next link. On
                            // the last page, loading stays false, so later scrolls never request
                            // again.
                            if (adapter.getPagination() != null && adapter.getPagination().getNext() != null )
                            {
                                progressBar.setVisibility(View.VISIBLE);
                                requestListData();
                            }
                        }
                    }
                }
            }
        });
    }

    /** Hides the bottom spinner and the full-screen loader on the UI thread. */
    private void hideLoaders(){
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progressBar.setVisibility(View.GONE);
                    setLoaderVisible(false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Toggles the full-screen loader; bringToFront keeps it above sibling views in the activity
     * layout.
     */
    private void setLoaderVisible(boolean visible){

        if(visible){
            loaderView.setVisibility(View.VISIBLE);
            loaderView.bringToFront();
        }else{
            loaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the "page" query parameter of the pagination's next link, or "1" when there is no
     * adapter, no pagination or no next link. For example, a next link ending in "?page=3" gives
     * "3".
     */
    private String getPageNumberAlbum()
    {
        String pageNumber = "1";
        if (adapter != null) {
            if (adapter.getPagination() != null && adapter.getPagination().getNext() != null )
            {
                String queryString = adapter.getPagination().getNext();
                Uri uri1 = Uri.parse(queryString);
                pageNumber = uri1.getQueryParameter("page");
            }
        }
        return pageNumber;
    }

    /**
     * The blocking loader is shown only when the page to fetch is the first. Later pages rely on
     * the small progress bar that the scroll listener makes visible.
     */
    private void requestListData()
    {
        if(getPageNumberAlbum().equalsIgnoreCase("1")){
            setLoaderVisible(true);
        }

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            // Without a token, the request stops before any network call. The UI
                            // runnable hides both spinners, and loading stays as it was.
                            OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                            if ( accessToken == null ) {
                                showWarningDialog(getString(com.obvomex.ObvoMex.R.string.error_access_token_not_found));

                                hideLoaders();
                                return;
                            }

                            String gender = null;
                            String birthdate = null;
                            // Age and gender filters are sent only for a signed-in, non-guest
                            // user; otherwise both stay null.
                            if(AppSession.getInstance().getMainUser()!=null && !AppSession.getInstance().getMainUser().isGuest())
                            {
                                if(!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate()))
                                {
                                    String dob = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                                    DateTime localTime = DateTime.parse(dob, DateTimeFormat.forPattern("MM/dd/yyyy"));
                                    // The user's age in whole years from the full birth date is
                                    // sent as the birthdate filter.
                                    birthdate  = Years.yearsBetween(localTime, DateTime.now()).getYears() + "";
                                }
                                if(!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                                {
                                    gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                                }
                            }

                            try {
                                latitude = ((ShowsListActivity)getActivity()).getLocationObject().getLatitude()+"";
                                longitude = ((ShowsListActivity)getActivity()).getLocationObject().getLongitude()+"";
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // The page number comes from the pagination that is stored at the time
                            // of the call, and the activity is passed as the last argument for the
                            // REST layer.
                            String requestedPage = getPageNumberAlbum();
                            Response response = RestContext.getSeasonsWithFilter(accessToken.getAccessToken(), id + "",requestedPage,latitude,longitude,birthdate,gender, getBaseActivity());

                            seasionBean = (NewsFeedResponse) response;
                            // Pagination is updated on this background thread before the UI post,
                            // so a scroll that fires straight afterwards already sees the new next
                            // link.
                            adapter.setPagination(seasionBean.getPagination());

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The cards are added on the UI thread because the adapter
                                    // backs a visible RecyclerView.
                                    adapter.addAll(seasionBean.getCards());
                                }
                            });

                            // A short first page is topped up with the next page right away
                            if(requestedPage.equalsIgnoreCase("1")) {
                                if(seasionBean!=null && seasionBean.getCards() !=null){
                                    int items = seasionBean.getCards().size();
                                    // The nested requestListData call runs on this same background
                                    // thread. The early return skips the theme update, the reset
                                    // of loading and the hiding of the loader, because the nested
                                    // call does those once it finishes.
                                    if(adapter!=null && adapter.getPagination()!=null && adapter.getPagination().getNext()!=null && adapter!=null && adapter.getAllItems()!=null && items < 8){
                                        requestListData();
                                        return;
                                    }
                                }
                            }

                            if(seasionBean.getTheme_info()!=null)
                            {
                                adapter.setThemeInfo(seasionBean.getTheme_info());
                            }

                            // The pagination is set again here from the same response.
                            adapter.setPagination(seasionBean.getPagination());

                            // This re-arms the scroll listener. If any earlier step throws, the
                            // catch below re-arms it and hides the spinners.
                            loading = true;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try{
                                        progressBar.setVisibility(View.GONE);
                                        setLoaderVisible(false);
                                        if(adapter.getAllItems().isEmpty()){
                                            showNoSeasonText();
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            });

                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            loading = true;
                            hideLoaders();
                        }
                    }
                }
        ).start();
    }

    /**
     * Collects product ids that still need store details. Cards with a null or empty id are
     * skipped, and so are ids already in the purchased map; a null purchased map skips nothing.
     * Duplicate ids are kept.
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> cards)
    {
        ArrayList<String> inAppIds = new ArrayList<>();

        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();

        for (NewsFeedItem track: cards)
        {
            String productId = track.getProductId();
            if(productId == null || productId.equals(""))
                continue;

            if(purchasedItems!=null && purchasedItems.containsKey(productId))
                continue;

            inAppIds.add(productId);
        }
        return inAppIds;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * After setCustomView attaches the inflated header, its parent is the activity's Toolbar. The
     * insets can only be cleared after that call, because getParent returns null before the header
     * is attached.
     */
    private void setCustomActionBar()
    {
        LayoutInflater mInflater = LayoutInflater.from(getBaseActivity());
        View mCustomView = mInflater.inflate(com.obvomex.ObvoMex.R.layout.mgm_custom_action_bar, null);
        toolbar_btn_back = (ImageView) mCustomView.findViewById(com.obvomex.ObvoMex.R.id.toolbar_btn_back);
        custom_header_title = (TextView) mCustomView.findViewById(com.obvomex.ObvoMex.R.id.custom_header_title);
        tvGenre = (TextView) mCustomView.findViewById(com.obvomex.ObvoMex.R.id.tvGenre);
        // The "next" label is set up disabled, half transparent and invisible, so its click
        // listener has no visible target.
        tvGenre.setText(getString(com.obvomex.ObvoMex.R.string.next).toUpperCase());
        tvGenre.setEnabled(false);
        tvGenre.setClickable(false);
        tvGenre.setAlpha(0.5f);
        tvGenre.setVisibility(View.INVISIBLE);

        // A non-blank season heading from the client config wins; a null or whitespace-only label
        // falls back to the string resource.
        if ( AppSession.getInstance().getObvoMexClient().getSeason_heading_label() != null
                && !AppSession.getInstance().getObvoMexClient().getSeason_heading_label().trim().isEmpty() )
        {
            custom_header_title.setText(AppSession.getInstance().getObvoMexClient().getSeason_heading_label());
        }
        else
        {
            custom_header_title.setText(getResources().getString(com.obvomex.ObvoMex.R.string.mgm_select_season));
        }

        toolbar_btn_back.setOnClickListener(this);
        tvGenre.setOnClickListener(this);

        ActionBarUtils.setCustomView(getBaseActivity(), mCustomView);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), true);

        View parent = (View) mCustomView.getParent();
        Toolbar parentToolbar = (Toolbar) parent;
        parentToolbar.setPadding(0,0, 0, 0);
        parentToolbar.setContentInsetsAbsolute(0,0);

        ActionBarUtils.setTitle(getBaseActivity(), "");

        mCustomView.findViewById(com.obvomex.ObvoMex.R.id.home_button_feeds).setBackgroundColor(Color.BLACK);

        AppUtils.changeHeaderImageViewTintColor(getContext(), toolbar_btn_back);

        AppUtils.setTextColorOnToggle(getContext(), custom_header_title);
        AppUtils.setTextColorOnToggle(getContext(), tvGenre);

        AppUtils.changeHeaderBackgroundFromApi(getContext(), mCustomView.findViewById(com.obvomex.ObvoMex.R.id.home_button_feeds));
    }

    /**
     * Tapped items go through the access check first. If the user lacks access, ContentAccessUtil
     * handles it, and with this fragment as the IapUnlockCallback the outcome can come back
     * through onIapUnlock.
     */
    @Override
    public void onClickItem(View v, final int position)
    {
        if (ContentAccessUtil.userHasAccess(getBaseActivity(), seasionObjects.get(position), SeasonFragment.this)) {
            playVideo(id, position, seasionBean, series_title, movieThemeInfo);
        }
    }

    @Override
    public void onClick(View v) {
        // Back pops this fragment when the back stack has entries. Otherwise it closes the
        // activity, but only while isAlive holds.
        if (v.getId() == com.obvomex.ObvoMex.R.id.toolbar_btn_back) {
            FragmentManager fm = getFragmentManager();
            if ( fm != null && fm.getBackStackEntryCount() > 0 )
            {
                popBackStack();
            }
            else if ( isAlive() )
            {
                getActivity().finish();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the activity-level loader so a request still running cannot leave it on screen
        // after this view is gone.
        if(loaderView!=null) {
            loaderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the SeasonAdapterData singleton when the fragment is destroyed, so its records do
        // not carry over to the next screen that uses it.
        SeasonAdapterData.getInstance().clearRecords();
    }

    /**
     * Shows a wait dialog, hands playback to AppUtils with the "season" content type and the whole
     * response, then sends an engaged event for the adapter item at the same position.
     */
    private void playVideo( long seriesId, int seriesPosition, NewsFeedResponse seriesResponse, String title , MovieThemeInfo themeInfo)
    {
        showProgressDialog(com.obvomex.ObvoMex.R.string.dialog_msg_wait);
        AppUtils.playVideoForMoviesAndSeries("season", seriesId,seriesPosition,seriesResponse, getActivity(), this, title, themeInfo);
        AppUtils.sendEngagedevent(getActivity(), null, adapter.getAllItems().get(seriesPosition));
    }

    @Override
    public void onIapUnlock(CustomSku customSku) {
        // A null SKU means no store product was found, so the user sees an error instead of the
        // purchase popup.
        if(customSku!=null){
            AccessControlBean accessControlBean = new AccessControlBean();
            accessControlBean.setUnlockType(6);
            accessControlBean.setProductSku(customSku);
            ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), accessControlBean);
        }else{
            getBaseActivity().showWarningDialog(getBaseActivity().getString(com.obvomex.ObvoMex.R.string.inapp_purchase_product_error));
        }
    }

    /**
     * Adds a placeholder CustomSku with empty fields for a new product id. Nothing happens when
     * the purchased map is null or already holds the id, so an existing entry is never replaced.
     */
    private void addPurchasedProductInPurchasedList(String productId)
    {
        if(InAppItemsBean.getInstance().getPurchasedItems() != null)
        {
            HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
            if(purchasedItems!=null && !purchasedItems.containsKey(productId))
            {
                CustomSku customSku = new CustomSku(productId,"","");
                purchasedItems.put(productId,customSku);
            }
        }
    }

    /**
     * Shows the fixed empty-state message in the fragment's text view.
     */
    private void showNoSeasonText() {
        tvEmptyText.setVisibility(View.VISIBLE);
        tvEmptyText.setText("There are no Season available in your area.");
    }

    /**
     * Plays the season at position 0 of the current response.
     */
    private void openFirstSeason() {
        playVideo(id,0, seasionBean, series_title, movieThemeInfo);
    }

    // Update NewsFeedItem with CustomSku
    @SuppressWarnings("ConstantConditions")
    private void updateNewsFeedItems( List<CustomSku> customSkuList )
    {
        // A null list is ignored. If two SKUs share an id, the later one wins in the map.
        if ( customSkuList == null ) {
            return;
        }

        HashMap<String, CustomSku> skuMap = new HashMap<>();
        for (CustomSku customSku : customSkuList) {
            skuMap.put(customSku.getSku(), customSku );
        }
        List<NewsFeedItem> newsFeedItems = adapter.getAllItems();
        for (NewsFeedItem newsFeedItem : newsFeedItems)
        {
            // A card gets store details only when it has a product id, is not yet purchased and
            // has a matching SKU. Other cards keep whatever SKU they had.
            if (
                    !TextUtils.isEmpty(newsFeedItem.getProductId()) &&
                            !newsFeedItem.isPurchased() &&
                            skuMap.containsKey(newsFeedItem.getProductId())
                    )
            {
                newsFeedItem.setSku(skuMap.get(newsFeedItem.getProductId()));
            }
        }
    }

    /**
     * Builds a full-screen dialog with a transparent window background, so only the layout's own
     * colored root shows. The price is filled into the title only when a SKU is given.
     */
    public void showInAppPurchasePopup(final CustomSku sku){
        final Dialog dialog = new Dialog(getBaseActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.obvomex.ObvoMex.R.layout.dialog_inapp_purchase);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
        windowManagerParams.copyFrom(window.getAttributes());
        windowManagerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowManagerParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowManagerParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        TextView titleInapp = (TextView) dialog.findViewById(com.obvomex.ObvoMex.R.id.inapp_pop_up_text);
        LinearLayout layout = (LinearLayout) dialog.findViewById(com.obvomex.ObvoMex.R.id.emoji_root_layout);

        int colorPrimaryStart = AppUtils.getObvomexPrimaryColorCms(getContext());
        // The dialog root takes the primary color configured in the CMS.
        layout.setBackgroundColor(colorPrimaryStart);

        Button btnBuyInApp = (Button)dialog.findViewById(com.obvomex.ObvoMex.R.id.button_buy_inapp);
        if(sku!=null){
            titleInapp.setText(getBaseActivity().getString(com.obvomex.ObvoMex.R.string.inapp_purchase_title,sku.getPrice()));
        }

        // Tapping this button closes the dialog.
        btnBuyInApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btnCancelIndApp = (Button)dialog.findViewById(com.obvomex.ObvoMex.R.id.button_cancel_inapp);
        // Cancel also just closes the dialog.
        btnCancelIndApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

}
