/*
 * Shows one schedule item's title, description and presenter list, with an add-to-schedule toggle
 * and an event call-to-action button. onCreate reads the intent extras into fields first, then
 * initViews builds the screen from them, so the extras must be read before any view is set up.
 * Tapping the toggle adds or removes the item through RestContext; the callbacks update itemModel
 * and redraw the toggle through showAddScheduleButton. They also broadcast the change with the
 * item id. When a user who was a guest at creation has signed in by onResume, the schedule state
 * is fetched again on a worker thread.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ScheduleBuilderTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.CTAButtonHandler;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.PresenterDetailActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.adapter.PresentersAdapter;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.PresenterModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.DividerItemDecorator;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PresenterListActivity extends BaseActivity implements View.OnClickListener,
        OnSubItemClickListener<PresenterModel> {


    /**
     * Intent extra keys callers must fill. Title and description are plain strings, the presenter
     * list is a Serializable extra, the CTA bean and item model are JSON strings, and the two
     * flags default to false when absent.
     */
    public static final String SCHEDULE_TITLE = "schedule_title";
    public static final String SCHEDULE_DESCRIPTION = "schedule_description";
    public static final String SCHEDULE_PRESENTERS_LIST = "schedule_presenters_list";
    public static final String SCHEDULE_CTA_BUTTON_BEAN = "schedule_cta_button_bean";
    public static final String SCHEDULE_ITEM_MODEL = "schedule_item_model";
    public static final String IS_CTA_ENABLED = "is_cta_enabled";
    public static final String IS_END_TIME_PASSED = "is_end_time_passed";

    private TextView tvDescription;
    private TextView tvTitle;
    private TextView tvCta;
    private ImageView ivAddSchedule;
    private ProgressBar progressBar;
    private RelativeLayout rlRelativeLayout;
    private FrameLayout flButtonContainer;
    private String title, description;
    /**
     * Handed to the adapter as-is in setUpRecyclerView.
     */
    private List<PresenterModel> presenterModelList;
    private CTAButtonBean ctaButtonBean;
    /**
     * Stays null when SCHEDULE_ITEM_MODEL is absent. The add toggle and CTA code paths are only
     * set up when it is non-null.
     */
    private ScheduleItemModel itemModel;
    private boolean isCtaEnabled;
    private boolean isEndTimePassed;
    /**
     * Guest status at creation time. onResume compares it with the current session to detect a
     * sign-in made on another screen.
     */
    private boolean isGuestUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presenter_list);
        isGuestUser = AppSession.getInstance().getMainUser().isGuest();
        getIntentData();
        initViews();
    }

    private void getIntentData() {
        title = getIntent().getStringExtra(SCHEDULE_TITLE);
        description = getIntent().getStringExtra(SCHEDULE_DESCRIPTION);
        presenterModelList = (List<PresenterModel>) getIntent().getSerializableExtra(SCHEDULE_PRESENTERS_LIST);
        if (getIntent().hasExtra(SCHEDULE_CTA_BUTTON_BEAN))
            ctaButtonBean = ConversionHelper.objectFromJson(getIntent().getStringExtra(SCHEDULE_CTA_BUTTON_BEAN), CTAButtonBean.class);
        if (getIntent().hasExtra(SCHEDULE_ITEM_MODEL))
            itemModel = ConversionHelper.objectFromJson(getIntent().getStringExtra(SCHEDULE_ITEM_MODEL), ScheduleItemModel.class);
        isCtaEnabled = getIntent().getBooleanExtra(IS_CTA_ENABLED, false);
        isEndTimePassed = getIntent().getBooleanExtra(IS_END_TIME_PASSED, false);
    }




    private void initViews() {
        AppUtils.changeHeaderBackgroundFromApi(this, findViewById(R.id.toolbar));

        tvDescription = findViewById(R.id.tv_description);
        tvTitle = findViewById(R.id.tv_title);
        tvCta = findViewById(R.id.tv_cta);
        ivAddSchedule = findViewById(R.id.iv_add_schedule);
        progressBar = findViewById(R.id.progressbar);
        rlRelativeLayout = findViewById(R.id.rl_button_layout);


        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(description)) {
            tvDescription.setText(description);
        } else {
            tvDescription.setVisibility(View.GONE);
        }


        flButtonContainer = findViewById(R.id.fl_button_container);

        // Without an item model, the toggle and CTA row is hidden entirely. Otherwise the toggle
        // is hidden only once the event end time has passed, while the CTA is still configured so
        // it can show its ended text.
        if (itemModel == null)
            rlRelativeLayout.setVisibility(View.GONE);
        else {
            rlRelativeLayout.setVisibility(View.VISIBLE);
            if (isEndTimePassed) {
                flButtonContainer.setVisibility(View.GONE);
            } else {
                flButtonContainer.setVisibility(View.VISIBLE);
                showAddScheduleButton();
            }
            setCtaButton();
        }
        
        setUpRecyclerView();
        setTheme();
        findViewById(R.id.iv_close).setOnClickListener(this);
        flButtonContainer.setOnClickListener(this);
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // mutate() gives this divider its own drawable state, so recoloring it does not change
        // other users of the same resource.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.divider_recycler_view).mutate();
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getHeaderColor())) {
            int color = Color.parseColor(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getHeaderColor());
            int newColor = AppUtils.getColorWithAlpha(color, 0.5f);//get tint color
            drawable = AppUtils.changeDrawableColor(drawable, newColor);
        }
        recyclerView.addItemDecoration(new DividerItemDecorator(drawable));

        PresentersAdapter adapter = new PresentersAdapter(this);
        adapter.addAll(presenterModelList);
        adapter.setOnSubItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Chooses one of three CTA states, and isCtaEnabled wins even when isEndTimePassed is also
     * true. Enabled means clickable, with the button name and a themed border. Ended and
     * not-started both drop the listener and background and only swap in their text when the bean
     * supplies it.
     */
    private void setCtaButton() {
        
        if (ctaButtonBean == null) {
            tvCta.setVisibility(View.GONE);
            return;
        }
        
        if (isCtaEnabled) {
            tvCta.setOnClickListener(this);
            if (!TextUtils.isEmpty(ctaButtonBean.getButtonName()))
                tvCta.setText(ctaButtonBean.getButtonName());
            tvCta.setBackground(getCtaBg());


        } else if (isEndTimePassed) {
            tvCta.setOnClickListener(null);
            tvCta.setBackground(null);
            if (!TextUtils.isEmpty(ctaButtonBean.getEventEndedText()))
                tvCta.setText(ctaButtonBean.getEventEndedText());
        } else {
            tvCta.setOnClickListener(null);
            tvCta.setBackground(null);
            if (!TextUtils.isEmpty(ctaButtonBean.getEventNotStartedText()))
                tvCta.setText(ctaButtonBean.getEventNotStartedText());

        }
    }

    /**
     * Runs after setCtaButton, so the header color here also overrides the CTA text color. Colors
     * must be strings Color.parseColor accepts, such as "#RRGGBB".
     */
    private void setTheme() {
        ScheduleBuilderTheme theme = AppSession.getInstance().getObvoMexClient()
                .getScheduleBuilderTheme();
        if (theme != null) {

            if (!TextUtils.isEmpty(theme.getBgColor())) {
                LinearLayout llScrollRoot = (LinearLayout) findViewById(R.id.ll_scroll_root);
                llScrollRoot.setBackgroundColor(Color.parseColor(theme.getBgColor()));
            }

            if (!TextUtils.isEmpty(theme.getHeaderColor())) {
                int headerColor = Color.parseColor(theme.getHeaderColor());
                tvTitle.setTextColor(headerColor);
                tvDescription.setTextColor(headerColor);
                tvCta.setTextColor(headerColor);
                ((TextView) findViewById(R.id.tv_presenters)).setTextColor(headerColor);
            }
        }
    }



    /**
     * The toggle was made unclickable in onClick and is only re-enabled here in the callback. On
     * failure the item is marked not added, and only success sends the "schedule_added" broadcast
     * carrying the item id.
     */
    private void addSchedule() {


        showProgressBar();
        RestContext.addUserSchedule(itemModel.getScheduleBuilderId(), itemModel.getId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {

                flButtonContainer.setClickable(true);
                itemModel.setScheduleAdded(result.isSuccess());
                showAddScheduleButton();

                if (result.isSuccess()) {
                    Intent intent = new Intent("schedule_added");
                    intent.putExtra("itemID", itemModel.getId());
                    sendBroadcast(intent);
                }
            }
        });
    }

    private void removeSchedule() {
        DialogUtils.showScheduleRemoveConfirmation(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    showProgressBar();
                    RestContext.removeUserSchedule(itemModel.getScheduleBuilderId(), itemModel.getId(), new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response result) {
                            flButtonContainer.setClickable(true);
                            // Inverted relative to add: a failed removal leaves the item marked as
                            // added.
                            itemModel.setScheduleAdded(!result.isSuccess());
                            showAddScheduleButton();

                            if (result.isSuccess()) {
                                Intent intent = new Intent("schedule_removed");
                                intent.putExtra("itemID", itemModel.getId());
                                sendBroadcast(intent);
                            }
                        }
                    });
                } else {
                    flButtonContainer.setClickable(true);
                }
                // Dismissed for both buttons. Only the positive button starts the removal request.
                dialog.dismiss();
            }
        });
    }

    /**
     * Swaps the toggle icon for the spinner while a request runs. showAddScheduleButton swaps it
     * back.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        ivAddSchedule.setVisibility(View.GONE);
    }

    /**
     * Requires a non-null itemModel. Added shows a check icon tinted white on the "added" shape.
     * Not added shows a plus icon on the themed border, tinted with the header color or black when
     * none is set.
     */
    private void showAddScheduleButton() {
        progressBar.setVisibility(View.GONE);
        ivAddSchedule.setVisibility(View.VISIBLE);
        //cta is already added
        if (itemModel.isScheduleAdded()) {
            flButtonContainer.setBackgroundResource(R.drawable.shape_schedule_cta_added);
            ivAddSchedule.setImageResource(R.drawable.check_icon);
            AppUtils.changeImageViewTintColor(this, ivAddSchedule, Color.WHITE);

        }
        //cta is not added
        else {
            flButtonContainer.setBackground(getCtaBg());

            ivAddSchedule.setImageResource(R.drawable.profile_icon_plus);
            int tintColor = Color.BLACK;
            if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getHeaderColor())) {
                tintColor = Color.parseColor(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getHeaderColor());
            }
            AppUtils.changeImageViewTintColor(this, ivAddSchedule, tintColor);
        }
    }

    /**
     * Returns a mutated copy of the white bordered button. When a header color exists, its stroke
     * is redrawn 2dp wide in that color, so each caller gets its own instance to modify.
     */
    private Drawable getCtaBg() {
        Drawable bgCta = ContextCompat.getDrawable(this, R.drawable.bg_button_white_border).mutate();
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getHeaderColor())) {
            int headerColor = Color.parseColor(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getHeaderColor());
            int strokeWidth = AppUtils.dpToPx(this, 2); // 2dp border width
            bgCta = AppUtils.changeDrawableStroke(bgCta, strokeWidth, headerColor);
        }
        return bgCta;
    }

    /**
     * Passes the presenter as JSON together with a small snapshot of the current window for the
     * detail screen.
     */
    private void openPresenterDetailScreen(PresenterModel presenter) {
        Intent intent = new Intent(this, PresenterDetailActivity.class);

        intent.putExtra("presenter", ConversionHelper.objectToJson(presenter));

        Bitmap bitmap = AppUtils.getBitmapFromView(getWindow().getDecorView());
        // Integer division by 25: a 1080x1920 display gives a 43x76 bitmap.
        final int scaleRatio = 25;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                bitmap,//current bitmap
                (getResources().getDisplayMetrics().widthPixels / scaleRatio),//calculated width by the scaleRatio
                (getResources().getDisplayMetrics().heightPixels / scaleRatio),//calculated height by the scaleRatio
                true);//do filtering of the scaled bitmap
        // The full-size capture is no longer needed once scaled, so its pixel memory is released
        // before starting the activity.
        bitmap.recycle();

        intent.putExtra("view", scaledBitmap);

        startActivity(intent);
    }

    //    *******************CLICK LISTENERS******************
    @Override
    public void onClick(View v, PresenterModel item, int position) {
        switch (v.getId()) {
            case R.id.ll_root:
                openPresenterDetailScreen(item);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The guard's false result drops the click. For the toggle, clickability is turned off
        // before the request so repeated taps cannot stack requests.
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.fl_button_container:
                if (!checkGuestUserWithWarning())
                    return;
                flButtonContainer.setClickable(false);

                if (itemModel.isScheduleAdded())
                    removeSchedule();
                else
                    addSchedule();
                break;
            case R.id.tv_cta:

                if (!checkGuestUserWithWarning())
                    return;

                // This listener is only attached when a CTA bean exists and the CTA is enabled,
                // which also implies itemModel is non-null. The join time is recorded and the card
                // tagged with the item id before the handler runs.
                RestContext.updateScheduleEventJoinTime(itemModel.getId(), true);
                if (ctaButtonBean.getCard() != null) {
                    ctaButtonBean.getCard().setScheduleBuilderItemId(itemModel.getId());
                }


                CTAButtonHandler.onCTAButtonClicked(PresenterListActivity.this, ctaButtonBean);
                break;
        }
    }


    /**
     * Asks RestContext for the user's schedule filtered to this one item id, off the main thread.
     * The item counts as added when the returned set contains its id, and the toggle is then
     * redrawn back on the UI thread.
     */
    private void updateUserSchedule() {
        showProgressDialog(R.string.dialog_progress_title);

        new Thread(new Runnable() {
            @Override
            public void run() {

                List<String> userScheduleList = new ArrayList<>();
                userScheduleList.add(String.valueOf(itemModel.getId()));
                Set<Integer> intSet = RestContext.getUserSchedule(itemModel.getScheduleBuilderId(),
                        userScheduleList);


                itemModel.setScheduleAdded(intSet.contains(itemModel.getId()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAddScheduleButton();
                        dismissProgressDialog();

                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the refresh only once: the flag is cleared before updateUserSchedule so later
        // resumes do not fetch again.
        if (isGuestUser && !AppSession.getInstance().getMainUser().isGuest()) {
            isGuestUser = false;
            if (itemModel != null)
                updateUserSchedule();
        }
    }
}
