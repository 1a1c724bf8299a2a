/*
 * Shows album search results in a paged list for the audio player screen, and hands a tapped album
 * to the parent search fragment's player tab. A query comes from the activity's search view or
 * from searchCall, and requestSearchItem fetches one page on a background thread.
 * onNewsFeedResponse then applies that page on the UI thread. Scrolling near the end, or a first
 * result with fewer than eight items, asks for the next page, whose number is read from the
 * adapter's stored pagination link. Each request gets a fresh tag, and only the response to the
 * newest tag is applied to the list.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContentImages;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.adapter.AapSearchAlbumAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;

public class AapAlbumSearchFragment extends com.obvomex.ObvoMex.ui.fragment.BaseFragment  implements AapSearchAlbumAdapter.OnItemClickListener, AapSearchParentFragment.OnFragmentChangedListener {

    private RecyclerView albumRecyclerView;
    private AapSearchAlbumAdapter aapSearchAlbumAdapter;
    private ProgressBar progressBarShows;
    private ProgressBar progressBarCenter;
    private LinearLayoutManager mAlbumLayoutManager;
    private TextView tvEmptyList;
    /**
     * Set through setParentFragment; without it a tapped album never reaches the player tab.
     */
    private AapSearchParentFragment parentFragment;

    /**
     * Rebuilt on every request so the search is always limited to the "Album" card type.
     */
    private ArrayList<String> cardTypes;

    /**
     * Tag of the newest request; a background response is applied only if its captured tag still
     * equals this value.
     */
    private String requestTag;


    /**
     * Gate for scroll paging: cleared when a next-page request starts and set again when a page of
     * items arrives, so one scroll gesture cannot queue the same page twice.
     */
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;


    /**
     * Filled from the activity's last known location on each request; they stay null, and are sent
     * as null, until a location is available.
     */
    private String latitude;
    private String longitude;
    /**
     * searchQuery is the text sent with requests, while currentQuery is the last query searchCall
     * actually ran and is used to skip repeats.
     */
    private String searchQuery = "";
    private String currentQuery = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aap_search_fragment, container, false);

        albumRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBarShows = (ProgressBar) view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressBar);
        progressBarCenter = (ProgressBar) view.findViewById(R.id.progressBarCenter);
        AppUtils.changeIndeterminateProgressColor(getContext(), progressBarCenter);
        AppUtils.changeIndeterminateProgressColor(getContext(), progressBarShows);
        tvEmptyList = (TextView) view.findViewById(R.id.tvEmptyList);

        aapSearchAlbumAdapter = new AapSearchAlbumAdapter(getActivity());
        albumRecyclerView.setAdapter(aapSearchAlbumAdapter);
        aapSearchAlbumAdapter.setItemClickListener(this);
        mAlbumLayoutManager = new LinearLayoutManager(getActivity());
        albumRecyclerView.setLayoutManager(mAlbumLayoutManager);

        // Starts with whatever text the activity's search view already holds, or an empty query
        // when there is no search view.
        SearchView searchView = ((AdvanceAudioPlayerActivity) getActivity()).getSearchView();
        searchQuery = searchView != null ? searchView.getQuery().toString() : "";
        showLoadingProgress();
        removeEmptyTextVisibility();
        requestSearchItem(searchQuery, true);
        albumRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mAlbumLayoutManager.getChildCount();
                    totalItemCount = mAlbumLayoutManager.getItemCount();
                    pastVisiblesItems = mAlbumLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Fires when the last visible row reaches the end of the list, e.g. 6
                        // visible rows starting at position 14 with 20 items gives 20 >= 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            // A request is made only when the server supplied a next-page link;
                            // the loader row is appended first so the adapter shows a footer while
                            // the page loads.
                            if(aapSearchAlbumAdapter!=null && aapSearchAlbumAdapter.getPagination()!=null && aapSearchAlbumAdapter.getPagination().getNext()!=null) {

                                aapSearchAlbumAdapter.addLoader();
                                requestSearchItem(searchQuery, true);
                            }
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * Reads the "page" query parameter of the adapter's next-page link, e.g. a link ending
     * "?page=3" yields "3". It falls back to "1" when there is no pagination or no next link,
     * which is the state searchCall creates before a fresh search.
     */
    private String getPageNumberAlbum() {
        String pageNumber = "1";
        if (aapSearchAlbumAdapter != null && aapSearchAlbumAdapter.getPagination() != null && aapSearchAlbumAdapter.getPagination().getNext() != null) {
            Uri url = Uri.parse(aapSearchAlbumAdapter.getPagination().getNext());
            pageNumber = url.getQueryParameter("page");
        }
        return pageNumber;
    }

    /**
     * Collects location, token and user profile data, then calls the search API off the main
     * thread. UI changes are posted back with runOnUiThread.
     */
    private void requestSearchItem(String searchQuery, boolean clear) {

        if (isAlive()) {
            Location location = ((AdvanceAudioPlayerActivity) getActivity()).getCurrentLocationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }

        cardTypes = new ArrayList<>();
        cardTypes.add("Album");

        // Any response already in flight now carries an older tag and will be dropped when it
        // returns.
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Runnable showSearchFailed = new Runnable() {
                    public void run() {
                        if (aapSearchAlbumAdapter != null) {
                            aapSearchAlbumAdapter.removeLoader();
                        }
                        loading = true;
                        removeLoadingProgress();
                        setEmptyTextVisible();
                    }
                };
                try {

                    String accessToken;

                    OAuthAccessToken bearerToken = ObvoMexOAuthManager.getAccessToken();
                    // Without an access token no request is made; the spinner is hidden and the
                    // empty-list message may appear.
                    if (bearerToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            public void run() {
                                removeLoadingProgress();
                                setEmptyTextVisible();
                            }
                        });
                        return;
                    }
                    accessToken = bearerToken.getAccessToken();

                    String ageString = null;
                    String gender = null;
                        /* current user, MainUser */
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()),
                                    DateTimeFormat.forPattern("MM/dd/yyyy"));
                            // The age in whole years from the full birth date is sent as
                            // the age string.
                            ageString = Years.yearsBetween(dateTime, DateTime.now()).getYears() + "";
                        }

                        if(!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }

                    // The page number is read here on the background thread from the adapter's
                    // current pagination, so it reflects whatever page was last applied.
                    Response response = RestContext.getAapSearchResult(accessToken,
                            getPageNumberAlbum(), cardTypes, searchQuery, latitude, longitude,
                            ageString, gender, false, getActivity());

                    // On failure the error is shown, the spinner hidden and, if the list is still
                    // empty, the no-results text displayed.
                    if(!response.isSuccess()){
                        showResponseError(response);
                        runOnUiThread(showSearchFailed);
                        return;
                    }

                    final AapSearchResponse aapSearchResponse = (AapSearchResponse) response;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(currentRequestTag.equals(requestTag)){
                                onNewsFeedResponse(aapSearchResponse, searchQuery);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(showSearchFailed);
                }

            }
        }).start();
    }


    /**
     * Runs on the UI thread: it removes the loader row, appends the new cards and stores the new
     * pagination. It then either chains another request or settles the empty-text and spinner
     * state.
     */
    private void onNewsFeedResponse(final AapSearchResponse aapSearchResponse, final String searchQuery) {
        runOnUiThread(new Runnable() {
            public void run() {
                List<NewsFeedItem> items = null;
                NewsFeedPagination pagination = null;
                // A response without an album section leaves items null, so the list is left
                // unchanged and only the empty or loading state is updated.
                if (aapSearchResponse.getAlbum() != null) {
                    items = aapSearchResponse.getAlbum().getCards();
                    pagination = aapSearchResponse.getAlbum().getPagination();
                }
                SharedPref.getInstance(getContext()).getMainThemeInfoObject();


                if (items != null) {

                    if(aapSearchAlbumAdapter!=null) {
                        aapSearchAlbumAdapter.removeLoader();
                    }

                    aapSearchAlbumAdapter.updateList(items);
                    aapSearchAlbumAdapter.setPagination(pagination);

                    // Re-enables scroll paging now that the requested page has arrived.
                    loading = true;

                    // Keeps fetching while fewer than 8 items are shown and a next link exists.
                    // For example, a first page of 5 items triggers another request at once, and
                    // chaining stops at 8 or more items or when no next link is returned.
                    if (aapSearchAlbumAdapter != null && aapSearchAlbumAdapter.getPagination() != null && aapSearchAlbumAdapter.getPagination().getNext() != null && aapSearchAlbumAdapter.getItems().size() < 8) {
                        requestSearchItem(searchQuery, true);
                        return;
                    }

                }

                if (aapSearchAlbumAdapter != null && aapSearchAlbumAdapter.getItems().size() == 0) {
                    setEmptyTextVisible();
                } else {
                    removeEmptyTextVisibility();
                }
                removeLoadingProgress();
            }
        });
    }

    public void setParentFragment(AapSearchParentFragment parentFragment) {
        this.parentFragment = parentFragment;
    }


    /**
     * A query equal to the current one, ignoring case, does nothing. Otherwise the adapter's items
     * and pagination are cleared so the new search starts again from page "1".
     */
    public void searchCall(String searchQuery) {
        if (currentQuery.equalsIgnoreCase(searchQuery)) {
            return;
        }
        this.searchQuery = searchQuery;
        this.currentQuery = searchQuery;
        aapSearchAlbumAdapter.getItems().clear();
        aapSearchAlbumAdapter.setPagination(null);
        aapSearchAlbumAdapter.notifyDataSetChanged();
        showLoadingProgress();
        removeEmptyTextVisibility();
        requestSearchItem(searchQuery, true);
    }

    private void removeLoadingProgress() {
        progressBarCenter.setVisibility(View.GONE);
    }

    private void showLoadingProgress() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the no-results text only when the list really is empty, so an error during paging does
     * not hide loaded results.
     */
    private void setEmptyTextVisible() {
        if (aapSearchAlbumAdapter != null && aapSearchAlbumAdapter.getItems().size() == 0) {
            tvEmptyList.setVisibility(View.VISIBLE);
            tvEmptyList.setText(getResources().getString(R.string.search_no_result_found));
        }
    }

    private void removeEmptyTextVisibility() {
        tvEmptyList.setVisibility(View.GONE);
    }


    @Override
    public void onFragmentChanged() {
        searchCall(searchQuery);
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    public void onItemClick(View v, int position) {

        ((AdvanceAudioPlayerActivity)getActivity()).removeOuterQuery();

        NewsFeedItem item = (NewsFeedItem) aapSearchAlbumAdapter.getItems().get(position);
        if (item.getContent().getActive_audio_tracks_count() > 0) {
            openPlayer(item);
            onBackPressed();
        } else {
            showEmptySongAlert();
        }
    }

    public void showEmptySongAlert() {
        String message = String.format(getString(R.string.no_audio_available), getSongPluralName());
        getBaseActivity().showDialogWithOneButton(message);
    }

    /**
     * Uses the app's configured plural name for songs, and falls back to the plural_songs string
     * resource if that lookup throws.
     */
    private String getSongPluralName() {
        String message;
        try {
            message = AppUtils.getSongPluralName(getContext());
        } catch (Exception ex) {
            message = getString(R.string.plural_songs);
        }
        return message;
    }

    /**
     * Copies the card's id, promo image URL, title, caption, track count and release date into a
     * new Album, with the release date stored as posted_at. The Album is turned into a bundle for
     * the parent fragment's player tab, and nothing happens when the fragment is detached from its
     * activity.
     */
    private void openPlayer(NewsFeedItem item) {
        if (getActivity() == null) {
            return;
        }
        Album album = new Album();
        album.setContent(new NewsFeedItemContent());
        album.getContent().setImages(new NewsFeedItemContentImages());
        album.getContent().getImages().setPromo(new NewsFeedItemContentImages.Image());
        album.getContent().set_id(item.getContent().getId());
        album.getContent().getImages().getPromo().setOriginal_url(item.getContent().getImages().getPromo().getOriginalUrl());
        album.getContent().setTitle(item.getContent().getTitle());
        album.getContent().setCaption(item.getContent().getCaption());
        album.getContent().setPosted_at(item.getContent().getRelease_date());
        album.getContent().setActive_audio_tracks_count(item.getContent().getActive_audio_tracks_count());

        Bundle bundle = ApplicationPager.createBundleFromAlbum(album);

        if (parentFragment != null) {
            parentFragment.moveToPlayerTab(bundle, true);
        }

    }

}
