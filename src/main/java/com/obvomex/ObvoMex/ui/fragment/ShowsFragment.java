/*
 * Lists movie or series cards page by page, chosen by the integer shows type (2 fetches movies,
 * any other value fetches series), with a right-hand genre drawer that narrows the list.
 * requestListData runs on a background thread, reads the next page number from the adapter's
 * pagination, and sends user age, gender, location and selected genre ids to RestContext. It then
 * appends the cards on the UI thread and records impression analytics. Scrolling to the end, or
 * closing the drawer after clearing the list, triggers the next request; the shared loading flag
 * keeps a scroll from starting a second page while one is pending. Item taps send series through
 * an access check and movies straight to playback, and in-app purchase callbacks come back through
 * onIapUnlock.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.location.Location;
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
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.ShowsAdapter;
import com.obvomex.ObvoMex.ui.fragment.core.BaseFragmentWithDrawerLayout;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;

/**
 * Acts as its own click, billing, back-press, list-item, filter-data and IAP-unlock listener, so
 * every callback below works on the same fields.
 */
public class ShowsFragment extends BaseFragmentWithDrawerLayout implements View.OnClickListener
        , BillingStateListener, ShowsListActivity.HandleBackPress, ShowsAdapter.OnClickListItemListener, FilterItemReceived, ContentAccessUtil.IapUnlockCallback {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String SHOWS_TYPE = "shows_type";
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View listBaseView;
    private TextView tvEmptyText;
    /**
     * True while no scroll-started page request is outstanding; the scroll listener sets it false
     * before requesting and requestListData sets it back to true once a page arrives or fails.
     */
    private boolean loading = true;
    /**
     * Advanced whenever the list restarts, so pages from an earlier request are dropped.
     */
    private volatile int listRequestGeneration;
    private LinearLayoutManager layoutManager;
    /**
     * Scratch values refreshed on every downward scroll to decide whether the last item is on
     * screen.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private TextView tvGenre;
    private ShowsListActivity mBaseActivity;
    /**
     * 1 selects series and 2 movies for titles, empty text and tap handling; the fetch treats
     * every value other than 2 as series.
     */
    private int showsType;
    private String mParam2;
    private ShowsAdapter adapter;
    private View loaderView;
    /**
     * Kept as fields so the last known coordinates are reused when the current location is null;
     * they stay null until a location has been seen.
     */
    private String latitude;
    private String longitude;

    // mgm
    private TextView custom_header_title;
    private ThemeInfo themeInfo = null;
    private ImageView toolbar_btn_back;
    private ImageView imageViewGenreIcon;
    private MovieThemeInfo movieThemeInfo;

    private RecyclerView genreRecyclerView;
    private boolean isFirstTime = true;

    /**
     * Key under which this fragment registers with the activity's billing manager; hashCode gives
     * each instance its own key.
     */
    private int billingManagerRequestToken = hashCode();

    public ShowsFragment() {
        // Required empty public constructor
    }

    public static ShowsFragment newInstance(int param1, String param2) {
        ShowsFragment fragment = new ShowsFragment();
        Bundle args = new Bundle();
        args.putInt(SHOWS_TYPE, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if the host is any activity other than
        // ShowsListActivity.
        mBaseActivity = (ShowsListActivity) getActivity();
        if (getArguments() != null) {
            // getInt yields 0 when "shows_type" is absent; 0 takes the series path in the fetch
            // but matches neither title case.
            showsType = getArguments().getInt(SHOWS_TYPE);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Connect to Billing Manager
        ((BaseActivity)getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);
    }

    // Android default method
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated here but handed to addUI in onViewCreated; the view returned to the framework
        // is the one the base class builds.
        listBaseView = inflater.inflate(R.layout.fragment_shows, container, false);
        // The full-screen loader lives in the activity layout, not in this fragment's view.
        loaderView = getActivity().findViewById(com.obvomex.ObvoMex.Nflpa.R.id.loaderview);
        // Runs during onCreateView, so tvGenre and imageViewGenreIcon exist before onViewCreated
        // touches them.
        setCustomActionBar(showsType);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setLoaderVisible(boolean display) {
        if (display) {
            loaderView.setVisibility(View.VISIBLE);
        } else {
            loaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the page query parameter from the adapter's next-page URL, so a next link ending in
     * ?page=3 yields "3". With no adapter, pagination or next link it returns "1", which also
     * marks a fresh list.
     */
    private String getPageNumberAlbum() {
        String pageNumber;
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            Uri uri = Uri.parse(adapter.getPagination().getNext());
            pageNumber = uri.getQueryParameter("page");
        } else {
            pageNumber = "1";
        }
        return pageNumber;
    }

    private void requestListData() {
        final int generation = listRequestGeneration;
        // Only the first page shows the full-screen loader; later pages rely on the bottom
        // progress bar shown by the scroll listener.
        if (getPageNumberAlbum().equalsIgnoreCase("1")) {
            setLoaderVisible(true);
        }
        // Network and analytics calls run off the main thread; every view change inside is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String birthDate;
                    String gender = birthDate = null;
                    String age = null;
                    OAuthAccessToken auth = ObvoMexOAuthManager.getAccessToken();
                    if (auth != null) {
                        Response response = null;
                        // Age and gender are sent only for a signed-in non-guest user; otherwise
                        // both stay null.
                        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                                // The age is counted in whole years from the full birth date,
                                // so a birthday not yet reached this year is not counted.
                                DateTime dateOfBirth = DateTime.parse(birthDate, DateTimeFormat.forPattern("MM/dd/yyyy"));
                                age = Years.yearsBetween(dateOfBirth, DateTime.now()).getYears() + "";
                            }
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                            }
                        }

                        Location location = AppDelegate.getInstance().getCurrentLocation();
                        if (location != null) {
                            latitude = location.getLatitude() + "";
                            longitude = location.getLongitude() + "";
                        }

                        // Both listing calls take the same parameters; an empty genre list is sent
                        // until the drawer adapter exists.
                        if (showsType == ShowsListActivity.MOVIES_TYPE) {
                            response = RestContext.getMoviesListingWithFilter(auth.getAccessToken(), getPageNumberAlbum(), filterRecyclerViewAdapter == null ? new ArrayList<Integer>() : filterRecyclerViewAdapter.getSelectedGenreIds(),
                                    latitude, longitude, age, gender,
                                   (BaseActivity)getBaseActivity());
                        } else {
                            response = RestContext.getSeriesListingWithFilter(auth.getAccessToken(), getPageNumberAlbum(), filterRecyclerViewAdapter == null ? new ArrayList<Integer>() : filterRecyclerViewAdapter.getSelectedGenreIds(),
                                    latitude, longitude, age, gender,
                                    (BaseActivity)getBaseActivity());

                        }
                        if (generation != listRequestGeneration) {
                            return;
                        }
                        if (!response.isSuccess()) {
                            showResponseError(response);
                            loading = true;
                            hideLoaders();
                            return;
                        }
                        final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                        // Pagination is updated before the page-count check below, so a chained
                        // request reads the following page number at once.
                        adapter.setPagination(newsFeedResponse.getPagination());
                        final int itemCount = adapter.getAllItems().size() + newsFeedResponse.getCards().size();
                        // addAll changes the adapter backing the RecyclerView, so it must run on
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation == listRequestGeneration) {
                                    adapter.addAll(newsFeedResponse.getCards());
                                }
                            }
                        });
                        // One IdTypePair per card is batched into a single impression call, then
                        // each card is also reported on its own to both analytics providers.
                        ArrayList<IdTypePair> ids = new ArrayList<>();
                        for (NewsFeedItem newsFeedItem : newsFeedResponse.getCards()) {
                            IdTypePair idTypePair = new IdTypePair(newsFeedItem.getId(), newsFeedItem.getType());
                            ids.add(idTypePair);
                        }
                        TammAnalyticsManager.callCardImpressionAnalytics(ids);
                        for (NewsFeedItem compositeDetailItem : newsFeedResponse.getCards()) {
                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(getContext(), null, compositeDetailItem));
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(getContext(), null, compositeDetailItem);
                        }
                        // Reopens scroll paging now that this page has arrived.
                        loading = true;
                        // Keeps fetching while fewer than 8 items are held and a next page exists,
                        // so a short first page still fills the screen. The early return leaves
                        // theme and loader handling to the last request in the chain.
                        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
                            if (itemCount < 8) {
                                requestListData();
                                return;
                            }
                        }
                        // The adapter theme is replaced only when the response carries one, but
                        // movieThemeInfo takes the value even when null; it is passed on to
                        // season, detail and playback screens.
                        if (newsFeedResponse.getTheme_info() != null) {
                            adapter.setThemeInfo(newsFeedResponse.getTheme_info());
                        }
                        adapter.setPagination(newsFeedResponse.getPagination());
                        movieThemeInfo = newsFeedResponse.getTheme_info();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Exceptions are swallowed so a view that is gone does not
                                    // crash the worker thread.
                                    progressBar.setVisibility(View.GONE);
                                    // Remove loader here
                                    setLoaderVisible(false);
                                    checkIfEmpty();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else{
                        // Without a token nothing is requested; the warning is shown and both
                        // loaders are cleared.
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        hideLoaders();
                    }
                } catch (Exception e) {
                    // Any failure, including network or parsing errors, is printed and the
                    // loaders are cleared.
                    e.printStackTrace();
                    loading = true;
                    hideLoaders();
                }
            }
        }).start();

    }

    private void hideLoaders() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBar.setVisibility(View.GONE);
                    setLoaderVisible(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Collects product ids worth querying: cards with a null or empty product id are skipped, and
     * ids already in the purchased map are left out, a null map counting as nothing purchased. The
     * result is a list, so two cards sharing a product id add it twice.
     */
    private ArrayList<String> getListProductId(final List<NewsFeedItem> list) {
        ArrayList<String> productIdList = new ArrayList<>();
        String productId;
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem news : list) {
            productId = news.getProductId();
            if (productId != null && !productId.equals("")) {
                // If it is already in the purchase list, no need to query
                if (purchasedItems == null || !purchasedItems.containsKey(productId)) {
                    productIdList.add(productId);
                }
            }
        }
        return productIdList;
    }

    private void checkIfEmpty() {

        // A null item list counts as non-empty and hides the text; for a shows type other than 1
        // or 2 the text is made visible with its text unchanged.
        if (adapter.getAllItems() != null && adapter.getAllItems().size() == 0) {
            tvEmptyText.setVisibility(View.VISIBLE);
            if (showsType == ShowsListActivity.MOVIES_TYPE) {
                tvEmptyText.setText("There are no Movie available in your area.");

            } else if (showsType == ShowsListActivity.SERIES_TYPE) {
                tvEmptyText.setText("There are no Series available in your area.");
            }
        } else {
            tvEmptyText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void fillDrawerLayoutData(View fragmentContainerView, List<GenreItem> filters) {

        // An entry with id -1 is put first as the catch-all option, labelled by the title_all
        // string plus the client's genre label, ahead of the server's genres.
        List<GenreItem> genreItems = new ArrayList<>();
        genreItems.add(new GenreItem(-1, getContext().getString(R.string.title_all) + " " + AppSession.getInstance().getObvoMexClient().getGenre()));

        genreItems.addAll(filters);
        super.updateDrawerLayoutData(fragmentContainerView, genreItems);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Title stays empty when showsType is neither 1 nor 2.
        String title = "";
        switch (showsType) {
            case ShowsListActivity.SERIES_TYPE:
                title = getString(R.string.mgm_title_series).toUpperCase();
                break;
            case ShowsListActivity.MOVIES_TYPE:
                title = getString(R.string.mgm_title_movies).toUpperCase();
                break;
        }
        getActivity().setTitle(title);

        // addUI must run before the lookups below, which search inside listBaseView.
        addUI(listBaseView);
        // With genres enabled only the text control is shown; otherwise the drawer is locked and
        // both genre controls are hidden.
        if (AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
            tvGenre.setOnClickListener(this);
            imageViewGenreIcon.setVisibility(View.GONE);
           tvGenre.setVisibility(View.VISIBLE);
        } else {
            if (drawerLayout != null) {
                // 1 = locked closed
                drawerLayout.setDrawerLockMode(1);
            }
            tvGenre.setVisibility(View.GONE);
            imageViewGenreIcon.setVisibility(View.GONE);
        }

        // mgm
        recyclerView = (RecyclerView) listBaseView.findViewById(R.id.movies_series_recycler_view);
        tvEmptyText = (TextView) listBaseView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvEmptyText);
        tvEmptyText.setVisibility(View.GONE);
        progressBar = (ProgressBar) listBaseView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The fragment itself is passed as the item-click listener, so taps land in onClickItem.
        adapter = new ShowsAdapter(showsType, getActivity(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and layout passes with dy 0 never trigger paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Fires once the last item is visible: with 5 children shown, the first at
                        // position 15 and 20 items in total, 5 + 15 >= 20 starts a request.
                        // loading is cleared first, so further scroll events wait for the
                        // response.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            // Without a next link loading stays false, and no scroll starts
                            // another request until a later requestListData response sets it true
                            // again.
                            if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
                                progressBar.setVisibility(View.VISIBLE);
                                requestListData();
                            }
                        }
                    }
                }
            }
        });
        // The first page is requested as soon as the views exist; genres load in parallel only
        // when enabled.
        requestListData();
        if (AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
            requestFilters();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the black custom toolbar with back button, title and genre controls. The heading
     * comes from the client's series or movie label and falls back to the string resource when
     * that label is null or only whitespace; any showsType other than 1 takes the movie label.
     */
    private void setCustomActionBar(int showsType) {
        final LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        final View v = inflater.inflate(R.layout.mgm_custom_action_bar, null);

        toolbar_btn_back = v.findViewById(R.id.toolbar_btn_back);
        custom_header_title = v.findViewById(R.id.custom_header_title);
        tvGenre = v.findViewById(R.id.tvGenre);

        imageViewGenreIcon = (ImageView) v.findViewById(R.id.iv_genre_icon);
        tvGenre.setText(AppSession.getInstance().getObvoMexClient().getGenre());
        if (showsType == ShowsListActivity.SERIES_TYPE) {
            if (AppSession.getInstance().getObvoMexClient().getSeries_heading_label() != null && !AppSession.getInstance().getObvoMexClient().getSeries_heading_label().trim().isEmpty()) {
                custom_header_title.setText(AppSession.getInstance().getObvoMexClient().getSeries_heading_label());
            } else {
                custom_header_title.setText(getResources().getString(R.string.mgm_title_series));
            }
        } else {
            if (AppSession.getInstance().getObvoMexClient().getMovie_heading_label() != null && !AppSession.getInstance().getObvoMexClient().getMovie_heading_label().trim().isEmpty()) {
                custom_header_title.setText(AppSession.getInstance().getObvoMexClient().getMovie_heading_label());
            } else {
                custom_header_title.setText(getResources().getString(R.string.mgm_title_movies));
            }
        }

        toolbar_btn_back.setOnClickListener(this);
        tvGenre.setOnClickListener(this);
        imageViewGenreIcon.setOnClickListener(this);
        ActionBarUtils.setCustomView(getBaseActivity(), v);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), true);

        // The custom view only has a Toolbar parent after setCustomView attaches it; zeroing
        // padding and insets lets it span the full bar width.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        // A blank title keeps the default title from drawing over the custom header.
        ActionBarUtils.setTitle(getBaseActivity(), "");

        View backgroundColor = v.findViewById(R.id.home_button_feeds);
        backgroundColor.setBackgroundColor(Color.BLACK);

        AppUtils.changeHeaderImageViewTintColor(getContext(), toolbar_btn_back);
        AppUtils.setTextColorOnToggle(getContext(), custom_header_title);
        AppUtils.setTextColorOnToggle(getContext(), tvGenre);
        AppUtils.changeHeaderBackgroundFromApi(getContext(), v.findViewById(R.id.home_button_feeds));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClickItem(View view, int position, NewsFeedItem newsFeedItem) {
        // An engagement event is recorded for every tap, even when access is refused below.
        AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);

        switch (showsType) {
            case ShowsListActivity.SERIES_TYPE:
                // Series taps stop here when the user lacks access; the fragment is passed as
                // IapUnlockCallback so a purchasable item can come back through onIapUnlock.
                if (!ContentAccessUtil.userHasAccess(getBaseActivity(), newsFeedItem, this)) {
                    return;
                }
                // With the intermediate page enabled, the series id, title and theme go to
                // SeasonFragment on the back stack; otherwise the series detail opens directly.
                if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", newsFeedItem.getContent().getId());
                    bundle.putString("series_title", newsFeedItem.getContent().getTitle());
                    bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(movieThemeInfo));
                    ((ShowsListActivity) getActivity()).getSegueBuilderTo(SeasonFragment.class).withArgs(bundle).addToBackStack().segueTo();
                } else {
                    openSeriesDetailScreen("shows", newsFeedItem.getContent().getId(), position, null, newsFeedItem.getContent().getTitle(), movieThemeInfo);
                }
                break;
            case ShowsListActivity.MOVIES_TYPE:
                // Movie taps go straight to playback with the current theme and no access check in
                // this method.
                playMovie(position, newsFeedItem, movieThemeInfo);
                break;
        }
    }

    // Opens Series Detail Screen
    private void openSeriesDetailScreen(String screenName, long contentId, int position, final NewsFeedResponse newsFeedResponse, String titleName, MovieThemeInfo movieThemeInfo) {
        // The wait dialog is shown here and not dismissed in this class; the helper receives this
        // fragment as well as the activity.
        showProgressDialog(R.string.dialog_msg_wait);
        AppUtils.playVideoForMoviesAndSeries(screenName, contentId, position, newsFeedResponse, getActivity(), this, titleName, movieThemeInfo);
    }

    public void changeCustomActionBarOnGenre() {
        // In the drawer-open state the genre control reads the done text and the header title is
        // disabled until changeCustomActionBarOnDone restores them.
        tvGenre.setText(getResources().getString(R.string.title_done));
        tvGenre.setVisibility(View.VISIBLE);
        imageViewGenreIcon.setVisibility(View.GONE);
        custom_header_title.setEnabled(false);
    }

    public void changeCustomActionBarOnDone() {
        tvGenre.setVisibility(View.VISIBLE);
        imageViewGenreIcon.setVisibility(View.GONE);
        if (filterRecyclerViewAdapter != null) {
            // Tints the genre icon with the primary colour only for a partial selection: 3
            // selected of 10 items tints it, while none or all selected clears the filter with 0.
            if (filterRecyclerViewAdapter.getSelectedGenreIds().size() > 0
                    && filterRecyclerViewAdapter.getSelectedGenreIds().size() < filterRecyclerViewAdapter.getItemCount()) {
                imageViewGenreIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.obvomex_primary_color, null));
            } else {
                imageViewGenreIcon.setColorFilter(0);
            }
        }
        tvGenre.setText(AppSession.getInstance().getObvoMexClient().getGenre());
        toolbar_btn_back.setEnabled(true);
        toolbar_btn_back.setClickable(true);
        custom_header_title.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The genre text toggles the drawer, while the genre icon only ever opens it.
        if (id == R.id.toolbar_btn_back) {
            onBackPressed();
        } else if (id == R.id.tvGenre) {
            if (!isDrawerOpen()) {
                openNavigationDrawer();
                changeCustomActionBarOnGenre();
            } else {
                closeNavigationDrawer();
                changeCustomActionBarOnDone();
            }
        } else if (id == R.id.iv_genre_icon) {
            openNavigationDrawer();
            changeCustomActionBarOnGenre();
        }
    }

    @Override
    public boolean onBackPressed() {
        // An open drawer is closed instead of leaving; otherwise the host activity is finished.
        // Both paths return the base class result.
        if (isDrawerOpen()) {
            closeNavigationDrawer();
            changeCustomActionBarOnDone();
        } else {
            getActivity().finish();
            return super.onBackPressed();
        }
        return super.onBackPressed();
    }


    private void playMovie(int position, NewsFeedItem newsFeedItem, MovieThemeInfo movieThemeInfo) {
        showProgressDialog(R.string.dialog_msg_wait);
        AppUtils.playVideoForMovies(position, newsFeedItem, getActivity(), this, movieThemeInfo);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Keeps the toolbar in step when the drawer is opened by a swipe rather than by the genre
        // control.
        changeCustomActionBarOnGenre();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        changeCustomActionBarOnDone();
        // Closing the drawer restarts the list from page 1 with the current genre selection:
        // clearing pagination makes getPageNumberAlbum return "1", which also brings back the
        // full-screen loader. Nothing happens until the genre adapter exists.
        if (adapter != null && filterRecyclerViewAdapter != null) {
            listRequestGeneration++;
            adapter.getAllItems().clear();
            adapter.notifyDataSetChanged();
            adapter.setPagination(null);
            requestListData();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onDataReceived(List<GenreItem> filters) {
        fillDrawerLayoutData(listBaseView, filters);
    }

    /**
     * Fetches genres on a background thread and passes them to onDataReceived, which builds the
     * drawer list; a null response leaves the drawer untouched.
     */
    private void requestFilters() {
        showRightDrawerProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken != null) {
                        GenreResponse genreResponse = (GenreResponse) RestContext.getMoviesSeriesGenresResult(accessToken.getAccessToken());
                        if (genreResponse != null) {
                            onDataReceived(genreResponse.getGenres());
                        }
                    } else {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onFragmentBackpress() {
        // Activity back presses go through the same drawer-aware logic.
        onBackPressed();
    }

    // InApp Purchase
    @Override
    public void onIapUnlock(CustomSku sku) {
        // Without a sku there is nothing to sell, so only a warning is shown.
        if (sku == null) {
            getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
            return;
        }
        AccessControlBean accessControlBean = new AccessControlBean();
        // Unlock type 6 and the sku are packed into an AccessControlBean for the VIP purchase
        // popup.
        accessControlBean.setUnlockType(6);
        accessControlBean.setProductSku(sku);
        ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), accessControlBean);
    }

    public void showInAppPurchasePopup(final CustomSku sku) {
        // A full-screen dialog on a transparent window, so the only background seen is the layout
        // root, set to the CMS primary colour.
        final Dialog inAppDialog = new Dialog(getBaseActivity());
        inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inAppDialog.setContentView(R.layout.dialog_inapp_purchase);

        Window window = inAppDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams windowLayoutParam = new WindowManager.LayoutParams();
        windowLayoutParam.copyFrom(window.getAttributes());
        windowLayoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParam.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(windowLayoutParam);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        inAppDialog.show();

        // Views are looked up after show(); the price text is filled only when a sku is given,
        // otherwise the layout's own text stays.
        TextView textView = (TextView) inAppDialog.findViewById(R.id.inapp_pop_up_text);
        ((LinearLayout) inAppDialog.findViewById(R.id.emoji_root_layout)).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        final Button button = (Button) inAppDialog.findViewById(R.id.button_buy_inapp);

        if(sku != null){
            textView.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
        }

        // Both buttons only dismiss the dialog; no purchase is started from this code.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inAppDialog.dismiss();
            }
        });

        final Button cancelButton = (Button) inAppDialog.findViewById(R.id.button_cancel_inapp);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inAppDialog.dismiss();
            }
        });
    }

    private void addPurchasedProductInPurchasedList(String productId) {
        // Adds a placeholder CustomSku built from just the product id. A null purchased map or an
        // id already present leaves the map unchanged, so existing SKU details are never
        // overwritten.
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> purchasedProducts = InAppItemsBean.getInstance().getPurchasedItems();
            if (!purchasedProducts.containsKey(productId)) {
                // key doesn't exist
                CustomSku sku = new CustomSku(productId);
                purchasedProducts.put(productId, sku);
            }
        }
    }

    private void updateNewsFeedItems(List<CustomSku> items ) {
        if(items == null) {
            return;
        }
        // Indexes the incoming SKUs by id, a later duplicate replacing an earlier one. Each card
        // with a non-empty product id that is not yet purchased and is found in that index gets
        // its sku set, and the adapter is not refreshed here.
        HashMap<String, CustomSku> updateProductList = new HashMap<>();
        for(CustomSku sku : items) {
            updateProductList.put(sku.getSku(), sku);
        }
        List<NewsFeedItem> itemList = adapter.getAllItems();
        for(NewsFeedItem news :itemList) {
            if(!TextUtils.isEmpty(news.getProductId()) && !news.isPurchased() && updateProductList.containsKey(news.getProductId())) {
                news.setSku(updateProductList.get(news.getProductId()));
            }
        }
    }
    // END: InApp Purchase
}
