package com.obvomex.ObvoMex.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BuildConfig;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.LikeUser;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.LikeFrequency;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivityMovies;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivitySeries;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;
import com.obvomex.ObvoMex.ui.activity.AAPPlaylistActivity;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by every screen: colours from the client's theme, sizes, dates, text formats,
 * URL opening and sharing, the card and share menus, the guest and access gates, favourites
 * bookkeeping and analytics events.
 */
public class AppUtils {

    /**
     * Set when a purchase page was opened in the external browser, so the screen refetches the
     * user's VIP state when it comes back.
     */
    public static boolean isAlternateBrowserClosed;

    /** How many items a user may keep as favourites. */
    public static final int MAX_FAVORITE_COUNT = 100;

    private static final String KEY_FAVORITE_COUNT = "utils_favorite_count";
    private static final long THREE_MINUTES_MS = 3 * 60 * 1000L;
    /** Analytics property values are cut to this many characters. */
    private static final int MAX_ANALYTICS_TEXT = 100;
    /** Marks the mentions ("@{name}") kept out of translation. */
    private static final Pattern MENTION_PATTERN = Pattern.compile("@\\{[^}]*\\}");

    private AppUtils() {
    }

    // region Colours from the client theme

    private static ObvoMexClient client() {
        return AppSession.getInstance() != null ? AppSession.getInstance().getObvoMexClient() : null;
    }

    private static Integer parseColor(String color) {
        if (StringUtils.isBlank(color)) return null;
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The client's theme colour, or the app's primary colour when the client has none.
     */
    public static int getObvomexPrimaryColorCms(Context context) {
        ObvoMexClient client = client();
        Integer color = client != null ? parseColor(client.getAppThemeColor()) : null;
        return color != null ? color : ContextCompat.getColor(context, R.color.colorPrimary);
    }

    /**
     * The theme colour as "#RRGGBB", for HTML and CSS.
     */
    public static String getObvomexPrimaryColorCmsString(Context context) {
        return String.format("#%06X", 0xFFFFFF & getObvomexPrimaryColorCms(context));
    }

    /**
     * Checked controls in the first colour, the rest in the second.
     */
    public static ColorStateList getColorStateListCms(int checkedColor, int uncheckedColor) {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{checkedColor, uncheckedColor});
    }

    /**
     * The header bar colour: the main feed's header theme colour, else the client's, else black.
     */
    public static String getHeaderBarColor(Context context) {
        FeaturedFeeds mainFeed = context != null ? SharedPref.getInstance(context).getMainThemeInfoObject() : null;
        if (mainFeed != null && parseColor(mainFeed.getHeader_theme_color()) != null) {
            return mainFeed.getHeader_theme_color().trim();
        }
        ObvoMexClient client = client();
        if (client != null && parseColor(client.getMain_feed_header_theme_color()) != null) {
            return client.getMain_feed_header_theme_color().trim();
        }
        return "#000000";
    }

    /**
     * Header text and icons are black when the client (or the saved preference) says "black",
     * white otherwise.
     */
    private static int getHeaderTextColor(Context context) {
        ObvoMexClient client = client();
        if (client != null && "black".equals(client.getHeader_font_icon_color())) {
            return ContextCompat.getColor(context, R.color.black_color);
        }
        if ("black".equals(SharedPref.getInstance(context).getSavedHeaderTextColor())) {
            return ContextCompat.getColor(context, R.color.black_color);
        }
        return ContextCompat.getColor(context, R.color.white_color);
    }

    public static int getTitleTextColor(Context context) {
        return getHeaderTextColor(context);
    }

    public static void changeHeaderImageViewTintColor(Context context, ImageView imageView) {
        if (imageView == null) return;
        imageView.setColorFilter(getHeaderTextColor(context), PorterDuff.Mode.SRC_IN);
    }

    public static void changeHeaderTextColorFromApi(Context context, TextView textView) {
        if (textView == null) return;
        textView.setTextColor(getHeaderTextColor(context));
    }

    /**
     * Header texts (titles, Done/Cancel) in the header text colour.
     */
    public static void setTextColorOnToggle(Context context, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(getHeaderTextColor(context));
        }
    }

    public static void changeMenuItemColor(Context context, Drawable icon) {
        if (icon == null) return;
        icon.mutate().setColorFilter(getHeaderTextColor(context), PorterDuff.Mode.SRC_IN);
    }

    public static void changeBackColor(Context context, Toolbar toolbar) {
        if (toolbar == null || toolbar.getNavigationIcon() == null) return;
        toolbar.getNavigationIcon().mutate().setColorFilter(getHeaderTextColor(context), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Paints the screen's action bar in the header colour.
     */
    public static void changeHeaderBackgroundFromApi(Activity activity) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar()
                    .setBackgroundDrawable(new ColorDrawable(Color.parseColor(getHeaderBarColor(activity))));
        }
        changeStatusBarStuff(activity);
    }

    public static void changeHeaderBackgroundFromApi(Context context, View header) {
        if (header == null) return;
        header.setBackgroundColor(Color.parseColor(getHeaderBarColor(context)));
    }

    /**
     * The status bar in a darker shade of the header colour.
     */
    public static void changeStatusBarStuff(Activity activity) {
        if (activity == null) return;
        Window window = activity.getWindow();
        window.setStatusBarColor(getDarkerColor(Color.parseColor(getHeaderBarColor(activity)), 20));
    }

    public static void changeIndeterminateProgressColor(Context context, ProgressBar progressBar) {
        if (progressBar == null) return;
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(getObvomexPrimaryColorCms(context)));
    }

    public static void setProgressColor(Context context, Activity activity, int progressBarId) {
        if (activity == null) return;
        View view = activity.findViewById(progressBarId);
        if (view instanceof ProgressBar) {
            changeIndeterminateProgressColor(context, (ProgressBar) view);
        }
    }

    /** The same for a progress bar inside a view (a fragment's or a dialog's layout). */
    public static void setProgressColor(Context context, View parent, int progressBarId) {
        View view = parent == null ? null : parent.findViewById(progressBarId);
        if (view instanceof ProgressBar) {
            changeIndeterminateProgressColor(context, (ProgressBar) view);
        }
    }

    /** The same for a progress bar inside a dialog. */
    public static void setProgressColor(Context context, android.app.Dialog dialog, int progressBarId) {
        View view = dialog == null ? null : dialog.findViewById(progressBarId);
        if (view instanceof ProgressBar) {
            changeIndeterminateProgressColor(context, (ProgressBar) view);
        }
    }

    public static void changeImageViewTintColor(Context context, ImageView imageView) {
        changeImageViewTintColor(context, imageView, getObvomexPrimaryColorCms(context));
    }

    public static void changeImageViewTintColor(Context context, ImageView imageView, int color) {
        if (imageView == null) return;
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Fills a shape (or colour) drawable with the theme colour, and returns it.
     */
    public static Drawable changeDrawableSolidColor(Context context, Drawable drawable) {
        int color = getObvomexPrimaryColorCms(context);
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setColor(color);
        } else if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable.mutate()).getPaint().setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable.mutate()).setColor(color);
        } else if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /**
     * Outlines a shape drawable with a 1dp line in the theme colour.
     */
    public static void changeDrawableStrokColor(Context context, Drawable drawable) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setStroke(dpToPx(context, 1), getObvomexPrimaryColorCms(context));
        }
    }

    public static Drawable changeDrawableStroke(Drawable drawable, int strokeWidth, int color) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setStroke(strokeWidth, color);
        }
        return drawable;
    }

    public static Drawable changeDrawableColor(Drawable drawable, int color) {
        if (drawable == null) return null;
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * Loads a layer-list and paints its layer with the given id in the theme colour (e.g. the
     * progress layer of a bar).
     */
    public static Drawable changeDrawableLayerList(Context context, int drawableResId, int layerId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        if (drawable == null) return null;
        drawable = drawable.mutate();
        if (drawable instanceof LayerDrawable) {
            Drawable layer = ((LayerDrawable) drawable).findDrawableByLayerId(layerId);
            if (layer != null) {
                layer.setColorFilter(getObvomexPrimaryColorCms(context), PorterDuff.Mode.SRC_IN);
            }
        }
        return drawable;
    }

    public static void changeEditTextCursor(Context context, EditText editText) {
        if (editText == null) return;
        int color = getObvomexPrimaryColorCms(context);
        editText.setHighlightColor(getColorWithAlpha(color, 0.4f));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && editText.getTextCursorDrawable() != null) {
            Drawable cursor = editText.getTextCursorDrawable().mutate();
            cursor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            editText.setTextCursorDrawable(cursor);
        }
    }

    public static void changeSearchViewCursor(Context context, SearchView searchView) {
        if (searchView == null) return;
        View text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (text instanceof EditText) {
            changeEditTextCursor(context, (EditText) text);
        }
    }

    public static void changeSearchViewTextColor(Context context, SearchView searchView) {
        if (searchView == null) return;
        View text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (text instanceof TextView) {
            int color = getHeaderTextColor(context);
            ((TextView) text).setTextColor(color);
            ((TextView) text).setHintTextColor(getColorWithAlpha(color, 0.6f));
        }
    }

    /**
     * The colour made darker by the given percentage of its brightness (30 keeps 70%).
     */
    public static int getDarkerColor(int color, int percent) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] * (100 - Math.max(0, Math.min(100, percent))) / 100f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * The colour with its opacity set to the given share (0..1).
     */
    public static int getColorWithAlpha(int color, float ratio) {
        int alpha = Math.round(255 * Math.max(0f, Math.min(1f, ratio)));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * A rounded box filled with fillColor (0 for none) and outlined with borderColor, or the given
     * drawable with the outline behind it.
     */
    public static Drawable getFillDrawable(Context context, int fillColor, int borderColor, Drawable drawable) {
        GradientDrawable box = new GradientDrawable();
        box.setColor(fillColor);
        box.setStroke(dpToPx(context, 2), borderColor);
        box.setCornerRadius(dpToPx(context, 6));
        if (drawable == null) return box;
        LayerDrawable layers = new LayerDrawable(new Drawable[]{box, drawable});
        int inset = dpToPx(context, 2);
        layers.setLayerInset(1, inset, inset, inset, inset);
        return layers;
    }

    /**
     * A level bar: the track in backgroundColor and the progress in progressColor.
     */
    public static void setProgressDrawable(ProgressBar progressBar, int backgroundColor, int progressColor) {
        if (progressBar == null) return;
        float radius = progressBar.getResources().getDisplayMetrics().density * 4;
        GradientDrawable track = new GradientDrawable();
        track.setColor(backgroundColor);
        track.setCornerRadius(radius);
        GradientDrawable fill = new GradientDrawable();
        fill.setColor(progressColor);
        fill.setCornerRadius(radius);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, new ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(layers);
    }

    /**
     * Moves the bar from 0 to the given progress.
     */
    public static void progressBarAnimation(ProgressBar progressBar, int progress) {
        if (progressBar == null) return;
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
        animator.setDuration(800);
        animator.start();
    }

    // endregion

    // region Tool bar

    /**
     * Makes the screen's tool bar (my_toolbar) its action bar, coloured from the theme; returns
     * it, or null when the layout has none.
     */
    public static Toolbar addToolBar(AppCompatActivity activity) {
        View view = activity.findViewById(R.id.my_toolbar);
        if (!(view instanceof Toolbar)) return null;
        Toolbar toolbar = (Toolbar) view;
        activity.setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.parseColor(getHeaderBarColor(activity)));
        toolbar.setTitleTextColor(getHeaderTextColor(activity));
        return toolbar;
    }

    /**
     * Hides the screen's tool bar and action bar (screens that draw their own header).
     */
    public static void removeToolBar(AppCompatActivity activity) {
        View view = activity.findViewById(R.id.my_toolbar);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().hide();
        }
    }

    // endregion

    // region Sizes and screen

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getPxFromDip(Context context, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
    }

    public static float convertDpToPixelTop(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static Context getApplicationContext(Context context) {
        return context.getApplicationContext();
    }

    /**
     * Widens the view's touch area by 12dp on every side (small arrow buttons).
     */
    public static void increaseTouchArea(final View view) {
        if (view == null || !(view.getParent() instanceof View)) return;
        final View parent = (View) view.getParent();
        parent.post(() -> {
            Rect rect = new Rect();
            view.getHitRect(rect);
            int extra = dpToPx(view.getContext(), 12);
            rect.top -= extra;
            rect.bottom += extra;
            rect.left -= extra;
            rect.right += extra;
            parent.setTouchDelegate(new TouchDelegate(rect, view));
        });
    }

    /**
     * Shows the left arrow unless the list is at its start and the right arrow unless it is at its
     * end.
     */
    public static void handleArrowVisibility(View arrowLeft, View arrowRight, RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        if (recyclerView == null || layoutManager == null || recyclerView.getAdapter() == null) return;
        int count = recyclerView.getAdapter().getItemCount();
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        if (arrowLeft != null) arrowLeft.setVisibility(first > 0 ? View.VISIBLE : View.INVISIBLE);
        if (arrowRight != null) arrowRight.setVisibility(last >= 0 && last < count - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Tells the listener when the soft keyboard opens (with its height) or closes, judged by how
     * much of the root view the window still shows.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final Activity activity, final View rootView, final KeyboardInterface listener) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = rootView.getRootView().getHeight();
                int keyboardHeight = screenHeight - visible.bottom;
                boolean nowShown = keyboardHeight > screenHeight * 0.15;
                if (nowShown != shown) {
                    shown = nowShown;
                    if (nowShown) {
                        listener.onShowKeyboard(keyboardHeight);
                    } else {
                        listener.onHideKeyboard();
                    }
                }
            }
        };
    }

    /**
     * How many action items fit in the tool bar: one per 56dp of the screen's width, less the title.
     */
    public static int getPossibleNoOfVisbleMenuItems(Context context) {
        float widthDp = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
        return Math.max(1, (int) (widthDp / 56) - 2);
    }

    public static void hideFromMenu(int itemId, PopupMenu popupMenu) {
        MenuItem item = popupMenu.getMenu().findItem(itemId);
        if (item != null) item.setVisible(false);
    }

    public static void showFromMenu(int itemId, PopupMenu popupMenu) {
        MenuItem item = popupMenu.getMenu().findItem(itemId);
        if (item != null) item.setVisible(true);
    }

    /**
     * A popup menu anchored to the view that draws its items' icons.
     */
    public static PopupMenu getPopupMenuWithIconsEnabled(Context context, View anchor) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true);
        }
        return popupMenu;
    }

    // endregion

    // region Text, numbers, dates

    public static void showToast(Context context, String message) {
        if (context == null || message == null) return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void printLog(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * The flag registerReceiver needs for receivers that take only the app's own broadcasts.
     */
    public static int getReceiverNotExportedFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Context.RECEIVER_NOT_EXPORTED : 0;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Today's date in UTC, as yyyy-MM-dd.
     */
    public static String getCurrentDateInUTC() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Whether at least three minutes lie between the last time and now (video coin rewards).
     */
    public static boolean isTimeIsGreatorThanThreeMinute(long now, long lastTime) {
        return now - lastTime >= THREE_MINUTES_MS;
    }

    /**
     * An amount in dollars with two decimals, e.g. "$4.99".
     */
    public static String formatPrice(float amount) {
        return "$" + String.format(Locale.US, "%.2f", amount);
    }

    /**
     * A number with thousands separators and no needless decimals, e.g. "1,250" or "2.5".
     */
    public static String formatPriceWithOutCurrency(float amount) {
        return new DecimalFormat("#,##0.##").format(amount);
    }

    public static String getConcertPrice(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * A number given as text with thousands separators and two decimals, e.g. "1,234.50"; the text
     * as it is when it is no number.
     */
    public static String decimalFormatCommafy(String number) {
        try {
            return new DecimalFormat("#,##0.00").format(Double.parseDouble(number));
        } catch (NumberFormatException | NullPointerException e) {
            return number;
        }
    }

    /**
     * A byte count for people, e.g. "3.4 MB".
     */
    public static String convertToStringRepresentation(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * A duration in seconds as m:ss or h:mm:ss; null for none.
     */
    public static String getFormatedDuration(long seconds) {
        if (seconds <= 0) return null;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * The text followed by a raised asterisk, marking a required field.
     */
    public static SpannableString appendSuperScript(String text) {
        SpannableString result = new SpannableString((text == null ? "" : text) + "*");
        int start = result.length() - 1;
        result.setSpan(new SuperscriptSpan(), start, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new RelativeSizeSpan(0.7f), start, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    public static void setUnderline(TextView textView) {
        SpannableString text = new SpannableString(textView.getText());
        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        textView.setText(text);
    }

    /**
     * Sets a font file from the app's assets (e.g. "font/Roboto-Regular.ttf") on the view.
     */
    public static void setFontType(TextView textView, String assetPath) {
        if (textView == null) return;
        textView.setTypeface(android.graphics.Typeface.createFromAsset(textView.getContext().getAssets(), assetPath));
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * The web addresses found in the text, in order.
     */
    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        if (text == null) return urls;
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    /**
     * The host of the URL without "www.", or the URL itself when it has no host.
     */
    public static String getDomainName(String url) {
        try {
            String host = new URI(url).getHost();
            if (host == null) return url;
            return host.startsWith("www.") ? host.substring(4) : host;
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * The id of a YouTube video from its watch, short, embed or live link; the text itself when it
     * matches none.
     */
    public static String getVideoId(String url) {
        if (url == null) return null;
        Matcher matcher = Pattern.compile("(?:v=|youtu\\.be/|embed/|live/|shorts/)([A-Za-z0-9_-]{6,})").matcher(url);
        return matcher.find() ? matcher.group(1) : url;
    }

    /**
     * Whether a result code is the given request code as a fragment's request reaches its activity
     * (the fragment's index in the upper 16 bits).
     */
    public static boolean isEncodedRequestCode(int requestCode, int code) {
        return requestCode != code && (requestCode & 0xffff) == code;
    }

    /**
     * The discussion id at the start of an upload's file name ("<id>_full_<n>.jpg"); null when the
     * name holds none.
     */
    public static String getGroupIdFromfileName(String path) {
        if (StringUtils.isBlank(path)) return null;
        String name = new File(path).getName();
        int end = name.indexOf('_');
        return end > 0 ? name.substring(0, end) : null;
    }

    /**
     * Replaces each mention ("@{...}") by a numbered token that translation leaves alone.
     */
    public static String converToEncodeString(String text) {
        if (text == null) return null;
        Matcher matcher = MENTION_PATTERN.matcher(text);
        StringBuffer result = new StringBuffer();
        int index = 0;
        while (matcher.find()) {
            matcher.appendReplacement(result, "[[" + index++ + "]]");
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Puts the mentions of the original text back in place of the tokens of its translation.
     */
    public static String converToOriginalString(String translated, String original) {
        if (translated == null || original == null) return translated;
        List<String> mentions = new ArrayList<>();
        Matcher matcher = MENTION_PATTERN.matcher(original);
        while (matcher.find()) {
            mentions.add(matcher.group());
        }
        String result = translated;
        for (int i = 0; i < mentions.size(); i++) {
            result = result.replace("[[" + i + "]]", mentions.get(i));
        }
        return result;
    }

    /**
     * The text cut to the length analytics accept.
     */
    public static String checkAndReturenMaxCharaterLimit(String text) {
        if (text == null) return "";
        return text.length() > MAX_ANALYTICS_TEXT ? text.substring(0, MAX_ANALYTICS_TEXT) : text;
    }

    /**
     * "First Last" when the user has a name, else the user name, else "".
     */
    public static String getUserDisplayName(String userName, String firstName, String lastName) {
        String name = ((firstName == null ? "" : firstName.trim()) + " " + (lastName == null ? "" : lastName.trim())).trim();
        if (!name.isEmpty()) return name;
        return userName == null ? "" : userName;
    }

    /**
     * Whether two drawables show the same picture.
     */
    public static boolean isDrawableEqual(Drawable first, Drawable second) {
        if (first == null || second == null) return first == second;
        if (first.getConstantState() != null && first.getConstantState().equals(second.getConstantState())) {
            return true;
        }
        Bitmap a = drawableToBitmap(first);
        Bitmap b = drawableToBitmap(second);
        return a != null && b != null && a.sameAs(b);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect old = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }

    // endregion

    // region Bitmaps and files

    /**
     * The bitmap cut to a circle (centre square of the picture).
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new RectF(0, 0, size, size), paint);
        return output;
    }

    /**
     * A picture of the view as drawn now.
     */
    public static Bitmap getBitmapFromView(View view) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The drawable resource as a 24dp square icon (tool bar items).
     */
    public static Drawable getScaledBitmap(Context context, int drawableResId) {
        return scaledDrawable(context, drawableResId, 24, 24);
    }

    /**
     * The drawable resource as a 24dp-high icon keeping its proportions.
     */
    public static Drawable getScaledRectangleBitmap(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        if (drawable == null) return null;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int widthDp = width > 0 && height > 0 ? Math.round(24f * width / height) : 24;
        return scaledDrawable(context, drawableResId, widthDp, 24);
    }

    private static Drawable scaledDrawable(Context context, int drawableResId, int widthDp, int heightDp) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        if (drawable == null) return null;
        Bitmap bitmap = Bitmap.createBitmap(dpToPx(context, widthDp), dpToPx(context, heightDp), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Writes the bitmap to the file as a JPEG.
     */
    public static void saveBitmapToDevice(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Moves the file at sourcePath into the directory outputPath under fileName.
     */
    public static void moveFile(String sourcePath, String fileName, String outputPath) {
        File directory = new File(outputPath);
        if (!directory.exists() && !directory.mkdirs()) return;
        File source = new File(sourcePath);
        File target = new File(directory, fileName);
        if (source.renameTo(target)) return;
        try (java.io.InputStream in = new java.io.FileInputStream(source);
             FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            source.delete();
        } catch (IOException e) {
            target.delete();
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * A content:// address through which other apps may read the app's file.
     */
    public static Uri getFileProviderUri(Context context, String filePath) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
    }

    public static void setDownloadedImage(String url, ImageView imageView) {
        if (imageView == null) return;
        ImageHelper.displayDefaultImage(url, imageView);
    }

    /**
     * A user's picture: the thumbnail, or the full picture when there is no thumbnail; round when
     * isCircle.
     */
    public static void loadThumbnailImage(ImageView imageView, String thumbUrl, String fullUrl, boolean isCircle, boolean isRect) {
        if (imageView == null) return;
        String url = !StringUtils.isBlank(thumbUrl) ? thumbUrl : fullUrl;
        if (isCircle) {
            ImageHelper.displayAvatarImage(url, imageView);
        } else if (isRect) {
            ImageHelper.displayAvatarImage(url, imageView, ImageHelper.sRectAvatarImageOption);
        } else {
            ImageHelper.displayDefaultImage(url, imageView);
        }
    }

    /**
     * Shows the verified-user badge: in the image view, or after the text of a text view.
     */
    public static void setVerifiedDrawable(final Context context, String iconUrl, final View target) {
        if (target instanceof ImageView) {
            ImageHelper.displayDefaultImage(iconUrl, (ImageView) target);
        } else if (target instanceof TextView && !StringUtils.isBlank(iconUrl)) {
            final TextView textView = (TextView) target;
            new Thread(() -> {
                Bitmap bitmap = ImageHelper.getBitMapFromUrl(iconUrl);
                if (bitmap == null) return;
                textView.post(() -> {
                    int size = Math.round(textView.getTextSize());
                    Drawable badge = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, size, size, true));
                    badge.setBounds(0, 0, size, size);
                    textView.setCompoundDrawables(null, null, badge, null);
                    textView.setCompoundDrawablePadding(dpToPx(context, 4));
                });
            }).start();
        }
    }

    /**
     * The client's VIP icon in the view.
     */
    public static void setVIPIconLarge(ImageView imageView) {
        ObvoMexClient client = client();
        if (imageView == null || client == null || client.getSubscription_controls() == null) return;
        ImageHelper.displayDefaultImage(client.getSubscription_controls().getSubscription_icon(), imageView);
    }

    // endregion

    // region Web links, mail and sharing

    public static void openUrl(Context context, String url, boolean inAppBrowser, boolean enableRelativeHandling, android.os.Bundle extras) {
        openUrl(context, false, url, inAppBrowser, enableRelativeHandling, extras);
    }

    /**
     * Opens a link: in the app's browser screen when inAppBrowser (restricted to the link's site
     * when restrictedBrowser; extras carry custom headers), else in the phone's browser. With
     * enableRelativeHandling, a link without a scheme is taken as a path on the community's site
     * (when it starts with "/") or as an http address. With extras naming a CSS type, url is a
     * markdown page's content, which the browser screen shows.
     */
    public static void openUrl(Context context, boolean restrictedBrowser, String url, boolean inAppBrowser, boolean enableRelativeHandling, android.os.Bundle extras) {
        if (context == null || StringUtils.isBlank(url)) return;
        String link = url.trim();
        if (enableRelativeHandling && Uri.parse(link).getScheme() == null) {
            ObvoMexClient client = client();
            if (link.startsWith("/") && client != null && !StringUtils.isBlank(client.getCommunity_base_url())) {
                link = client.getCommunity_base_url() + link;
            } else {
                link = "http://" + link;
            }
        }
        if (link.startsWith("mailto:")) {
            openMailClient(context, link);
            return;
        }
        if (inAppBrowser) {
            Intent intent = new Intent(context, com.obvomex.ObvoMex.ui.activity.WebViewActivity.class);
            // the screen hands its "extra_bundle" to its WebViewFragment as the arguments
            android.os.Bundle args = new android.os.Bundle();
            // a markdown page (CTA mp: its callers name a CSS type) hands its content, not a link
            args.putString(extras != null && extras.containsKey("extra_css_type") ? "markdown_content" : "key_url", link);
            args.putBoolean("is_restricted_internal", restrictedBrowser);
            if (extras != null) args.putAll(extras);
            intent.putExtra("extra_bundle", args);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // no in-app browser screen in this build: the phone's browser shows the link
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, context.getString(R.string.error_no_app_for_link));
        }
    }

    /**
     * Opens the mail app for a mailto: link.
     */
    public static void openMailClient(Context context, String mailto) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, context.getString(R.string.error_no_app_for_link));
        }
    }

    /**
     * Opens a mail to the given address, or to the client's support addresses, with the app and
     * its version in the subject.
     */
    public static void sendSupportEmail(Context context, String email) {
        String[] recipients = !StringUtils.isBlank(email) ? new String[]{email} : getSupporterEmails();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.client_name) + " (Android " + BuildConfig.VERSION_NAME + ")");
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, context.getString(R.string.error_no_app_for_link));
        }
    }

    /**
     * The client's support addresses (its support settings, else its support e-mail).
     */
    public static String[] getSupporterEmails() {
        List<String> emails = new ArrayList<>();
        ObvoMexClient client = client();
        if (client != null && client.getCustomerSupportSettings() != null) {
            for (com.obvomex.ObvoMex.api.model.response.CustomerSupportSetting setting : client.getCustomerSupportSettings()) {
                if (setting != null && !StringUtils.isBlank(setting.getEmail())) emails.add(setting.getEmail().trim());
            }
        }
        if (emails.isEmpty() && client != null && !StringUtils.isBlank(client.getCustomer_support_email())) {
            for (String email : client.getCustomer_support_email().split(",")) {
                if (!StringUtils.isBlank(email)) emails.add(email.trim());
            }
        }
        return emails.toArray(new String[0]);
    }

    /**
     * The support addresses shown to users (the client's display address, else the support ones).
     */
    public static String[] getDisplaySupporterEmails() {
        ObvoMexClient client = client();
        if (client != null && !StringUtils.isBlank(client.getDisplay_support())) {
            List<String> emails = new ArrayList<>();
            for (String email : client.getDisplay_support().split(",")) {
                if (!StringUtils.isBlank(email)) emails.add(email.trim());
            }
            return emails.toArray(new String[0]);
        }
        return getSupporterEmails();
    }

    public static String getSupporterEmailsSeperatedbyComma(String[] emails) {
        return emails == null ? "" : TextUtils.join(", ", emails);
    }

    public static void copyStringToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return;
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.client_name), text));
        showToast(context, context.getString(R.string.link_copied));
    }

    /**
     * The public link of a feed card ("/feed/<id>"), a cover photo ("/photo/<id>") or a forum post
     * ("/forum/<id>") on the community's site.
     */
    public static String getShareUrl(boolean isFeed, Object id, boolean isCoverPhoto) {
        ObvoMexClient client = client();
        String base = client != null && !StringUtils.isBlank(client.getCommunity_base_url())
                ? client.getCommunity_base_url() : Constants.SERVER_URL;
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        String path = isCoverPhoto ? "/photo/" : isFeed ? "/feed/" : "/forum/";
        return base + path + id;
    }

    /**
     * Offers the link (with its title) to the apps that share text, then calls onShared.
     */
    public static void shareObvomexUrl(Context context, String title, String url, Runnable onShared) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, StringUtils.isBlank(title) ? url : title + "\n" + url);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_via));
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        if (onShared != null) onShared.run();
    }

    /**
     * Forgets the web sessions (cookies) of the app's web views.
     */
    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * The URL with the device's last known position added as "lat" and "lng" parameters, when
     * there is one.
     */
    public static String setLocationInUrl(Context context, String url) {
        android.location.Location location = AppDelegate.getInstance().getCurrentLocation();
        if (url == null || location == null) return url;
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("lat", String.valueOf(location.getLatitude()))
                .appendQueryParameter("lng", String.valueOf(location.getLongitude()))
                .build().toString();
    }

    public static void setHtmlTextToWebView(WebView webView, String html) {
        if (webView == null) return;
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "UTF-8", null);
    }

    /**
     * The first address line for the position, or "" when none is known.
     */
    public static String getAddressFromLocation(Context context, Double latitude, Double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            AndroidLogger.logException(e.getMessage());
        }
        return "";
    }

    /**
     * A Volley HTTP stack for uploads; timeoutMs 0 keeps the platform's timeouts.
     */
    public static com.android.volley.toolbox.HurlStack getHurlStackObject(Context context, final int timeoutMs) {
        return new com.android.volley.toolbox.HurlStack() {
            @Override
            protected java.net.HttpURLConnection createConnection(java.net.URL url) throws IOException {
                java.net.HttpURLConnection connection = super.createConnection(url);
                if (timeoutMs > 0) {
                    connection.setConnectTimeout(timeoutMs);
                    connection.setReadTimeout(timeoutMs);
                }
                return connection;
            }
        };
    }

    // endregion

    // region The user and the client's settings

    public static boolean isGuestUser() {
        MainUser user = AppSession.getInstance().getMainUser();
        return user == null || user.isGuest();
    }

    /**
     * Whether the community uses groups.
     */
    public static boolean isGroupActive() {
        ObvoMexClient client = client();
        return client != null && client.has_group_feature();
    }

    public static boolean isPrivateCommunity() {
        ObvoMexClient client = client();
        return client != null && Boolean.TRUE.equals(client.getIs_private());
    }

    public static boolean isStrongPasswordActive() {
        ObvoMexClient client = client();
        return client != null && client.isActivate_strong_password();
    }

    /**
     * Whether the new subscription flow is on for Android.
     */
    /**
     * The host and folder of the image store that uploads go to (the stand-in's uploads/ under the
     * one server setting), as a URL's authority and path without its scheme.
     */
    public static String getS3BucketURL() {
        return com.obvomex.ObvoMex.Constants.SERVER_URL.replaceFirst("^[a-z]+://", "") + "uploads";
    }

    /** Whether the client lets only VIP users open other users' profiles. */
    public static boolean isAccessToUserProfileToVip() {
        ObvoMexClient client = client();
        return client != null && client.getCommunity_access_control() != null
                && client.getCommunity_access_control().isAccess_user_profile_to_vip();
    }

    /** Whether the client lets only VIP users edit their message-board threads. */
    public static boolean isAccessToEditThreadToVip() {
        ObvoMexClient client = client();
        return client != null && client.getCommunity_access_control() != null
                && client.getCommunity_access_control().isAccess_edit_thread_to_vip();
    }

    public static boolean isNewSubscriptionEnable() {
        ObvoMexClient client = client();
        return client != null && client.getNewSubscriptionInfoBean() != null
                && client.getNewSubscriptionInfoBean().isEnabled_for_android();
    }

    public static boolean isSlantEnabled() {
        ObvoMexClient client = client();
        return client != null && client.isEnable_slant();
    }

    public static AapSetting getAapSetting() {
        ObvoMexClient client = client();
        return client != null ? client.getAap_setting() : null;
    }

    /**
     * Whether search looks through the feed (no audio player configured) rather than the audio
     * library.
     */
    public static boolean isFeedSearch() {
        AapSetting setting = getAapSetting();
        return !Constants.IS_AAP_ENABLED || setting == null || !setting.is_aap_enable();
    }

    public static boolean isDMEnable() {
        ObvoMexClient client = client();
        return client != null && client.getDMOption() != null && client.getDMOption().isEnabled();
    }

    public static boolean isDMShow_only_if_unread_message() {
        ObvoMexClient client = client();
        return client != null && client.getDMOption() != null && client.getDMOption().isShow_only_if_unread_message();
    }

    /**
     * Whether the direct-message item belongs in the tool bar: messages are on and, when the client
     * shows it only for unread messages, some are unread.
     */
    public static boolean ifShowDmActionBarItem(long unreadConversations) {
        return isDMEnable() && (!isDMShow_only_if_unread_message() || unreadConversations > 0);
    }

    public static void setVisibilityOfDMIcon(MenuItem menuItem) {
        if (menuItem == null) return;
        menuItem.setVisible(ifShowDmActionBarItem(AppDelegate.getDataContext().getUnreadConversations()));
    }

    /**
     * The client's name for its VIP subscription ("VIP" when it has none).
     */
    public static String getVIPName(Context context) {
        ObvoMexClient client = client();
        if (client != null && client.getSubscription_controls() != null
                && !StringUtils.isBlank(client.getSubscription_controls().getSubscription_program_name())) {
            return client.getSubscription_controls().getSubscription_program_name();
        }
        return context.getString(R.string.vip_default_name);
    }

    /**
     * The level to show for a user: the display level the server sends, else the level name
     * capitalised.
     */
    public static String getSupporterLevelDisplay(String level, String displayLevel) {
        if (!StringUtils.isBlank(displayLevel)) return displayLevel;
        return capitalize(level);
    }

    /**
     * The client's name for the level (e.g. "bronze" -> the name of its supporter level at that
     * rank), else the level capitalised.
     */
    public static String getSupporterLevelDisplayForHomeScreen(String level) {
        ObvoMexClient client = client();
        if (level != null && client != null && client.getClient_supporter_levels() != null) {
            for (com.obvomex.ObvoMex.api.model.response.obvomex.ClientSupporterLevel supporterLevel : client.getClient_supporter_levels()) {
                if (supporterLevel != null && level.equalsIgnoreCase(supporterLevel.getName())) {
                    return supporterLevel.getName();
                }
            }
        }
        return capitalize(level);
    }

    private static String capitalize(String text) {
        if (StringUtils.isBlank(text)) return "";
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * Whether the item is open to the user: content restricted by age or gender is only for
     * registered users. The context form tells a guest why it stays closed.
     */
    public static boolean isAvailableToUser(Context context, NewsFeedItem item) {
        boolean available = isAvailableToUser(item);
        if (!available && context != null) {
            showToast(context, context.getString(R.string.message_register_to_view_content));
        }
        return available;
    }

    public static boolean isAvailableToUser(NewsFeedItem item) {
        return item == null || !item.isRestrictedByAgeOrGender() || !isGuestUser();
    }

    public static boolean isAvailableToUser(FeaturedFeeds feed) {
        return feed == null || !feed.isRestrictedByAgeOrGender() || !isGuestUser();
    }

    /**
     * The main feed's theme (saved from the feed topics) read as a card theme, for cards that have
     * none of their own (ad cards); null when no main feed is saved.
     */
    public static NewsFeedThemeInfo getMainFeedThemeAsNewsFeedThemeInfo(Context context) {
        FeaturedFeeds mainFeed = SharedPref.getInstance(context).getMainThemeInfoObject();
        if (mainFeed == null) return null;
        return ConversionHelper.objectFromJson(ConversionHelper.objectToJson(mainFeed), NewsFeedThemeInfo.class);
    }

    /**
     * Whether the main user started the discussion.
     */
    public static boolean isSameUser(Group group) {
        MainUser user = AppSession.getInstance().getMainUser();
        return group != null && user != null && group.getCreatedBy() != null
                && user.getId() != null && user.getId().equals(group.getCreatedBy().getId());
    }

    /**
     * Whether the card belongs to a feed topic the session knows, so it opens in that topic's screen.
     */
    public static boolean shouldOpenInFeedtopicScreen(NewsFeedItem item) {
        return item != null && item.getThemeInfo() != null
                && AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId()) != null;
    }

    private static int getFavoriteCount() {
        try {
            return Integer.parseInt(SharedPref.getInstance(AppDelegate.getAppContext()).getValueByKey(KEY_FAVORITE_COUNT, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void setFavoriteCount(int count) {
        SharedPref.getInstance(AppDelegate.getAppContext()).setValueByKey(KEY_FAVORITE_COUNT, String.valueOf(Math.max(0, count)));
    }

    public static void increaseFavoriteCountOfUser() {
        setFavoriteCount(getFavoriteCount() + 1);
    }

    public static void decreaseFavoriteCountOfUser() {
        setFavoriteCount(getFavoriteCount() - 1);
    }

    /**
     * When the user already keeps the most favourites allowed, says so and returns true (the new
     * favourite is refused).
     */
    public static boolean showWarningIfMaxFavoriteReached(Context context) {
        if (getFavoriteCount() < MAX_FAVORITE_COUNT) return false;
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.client_name)
                    .setMessage(context.getString(R.string.message_max_favorites_reached, MAX_FAVORITE_COUNT))
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
        }
        return true;
    }

    /**
     * After the server has logged the user out: forgets the user, the access token, the favourites
     * count, the tracked likes and the web cookies, and starts the app over.
     */
    public static void clearDataOnLogout(Context context) {
        AppDelegate.getInstance().endSession(false);
        SharedPref.getInstance(context).setAccessToken(null);
        setFavoriteCount(0);
        LikeAndCommentTracker.getInstance().clearTrackerArrayList();
        clearCookies(context);
        Intent restart = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (restart != null) {
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(restart);
        }
    }

    /**
     * The small icon of the app's notifications.
     */
    public static int getNotificationIcon(Context context) {
        return R.drawable.utils_ic_notification;
    }

    // endregion

    // region Audio library names and downloads

    /** The client's names for songs, albums and genres (singular and plural). */
    public static String getSongDynamicName(Context context) {
        return context.getString(R.string.utils_song);
    }

    public static String getSongPluralName(Context context) {
        return context.getString(R.string.plural_songs);
    }

    public static String getAlbumDynamicName(Context context) {
        return context.getString(R.string.utils_album);
    }

    public static String getAlbumPluralDynamicName(Context context) {
        return context.getString(R.string.utils_albums);
    }

    public static String getGenrePluralDynamicName(Context context) {
        return context.getString(R.string.utils_genres);
    }

    /**
     * Forgets a downloaded song: its file and its entry in the database.
     */
    public static void deleteSongFromDB(String songId) {
        com.obvomex.ObvoMex.data.DataContext dataContext = AppDelegate.getDataContext();
        com.obvomex.ObvoMex.dao.Song song = dataContext.getSong(songId);
        if (song == null) return;
        if (!StringUtils.isBlank(song.getFilePath())) {
            new File(song.getFilePath()).delete();
        }
        dataContext.getDaoSession().getSongDao().deleteByKey(songId);
    }

    // endregion

    // region Card and share menus

    /**
     * The share menu: one entry per Constants.PopupId, its id being the constant's ordinal.
     */
    public static List<PopupItem> getPopupList(Context context) {
        List<PopupItem> items = new ArrayList<>();
        for (Constants.PopupId id : Constants.PopupId.values()) {
            int title;
            switch (id) {
                case MAIL: title = R.string.popup_share_mail; break;
                case FACEBOOK: title = R.string.popup_share_facebook; break;
                case TWITTER: title = R.string.popup_share_twitter; break;
                case SMS: title = R.string.popup_share_sms; break;
                case INSTA: title = R.string.popup_share_instagram; break;
                case PINTEREST: title = R.string.popup_share_pinterest; break;
                case COPYLINK: title = R.string.popup_copy_link; break;
                case MENU_DELETE_DISCUSSION: title = R.string.popup_delete; break;
                case MENU_REPORT: title = R.string.popup_report; break;
                default: continue;
            }
            items.add(new PopupItem(id.ordinal(), context.getString(title), 0));
        }
        return items;
    }

    /**
     * The menu of a feed card: edit, delete and report.
     */
    public static List<PopupItem> getCardMenuPopupList(Context context) {
        List<PopupItem> items = getCardMenuPopupListForumPost(context);
        removeItem(items, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
        return items;
    }

    /**
     * The menu of a forum post: edit, delete, report and ignore the author.
     */
    public static List<PopupItem> getCardMenuPopupListForumPost(Context context) {
        List<PopupItem> items = new ArrayList<>();
        for (Constants.CardOptionsPopUp option : Constants.CardOptionsPopUp.values()) {
            int title;
            switch (option) {
                case MENU_EDIT: title = R.string.popup_edit; break;
                case MENU_DELETE: title = R.string.popup_delete; break;
                case MENU_REPORT: title = R.string.popup_report; break;
                case MENU_START_IGNORE_USER: title = R.string.menu_ignore_user; break;
                default: continue;
            }
            items.add(new PopupItem(option.ordinal(), context.getString(title), 0));
        }
        return items;
    }

    /**
     * Drops the entry with the given id.
     */
    public static void removeItem(List<PopupItem> items, int id) {
        if (items == null) return;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getId() == id) items.remove(i);
        }
    }

    /**
     * Shows the menu under the tapped view; parent is the list the view belongs to.
     */
    public static Popup showPopup(Context context, View parent, View anchor, Object userData, List<PopupItem> items) {
        Popup popup = new Popup(context, items, userData);
        popup.show(anchor);
        return popup;
    }

    /**
     * A dialog with a text field holding the text, and the positive button given; the listener
     * set on the returned popup gets the edited text on save.
     */
    public static EditTextPopup showEditTextPopup(Context context, String text, String title, String positiveButtonText) {
        EditTextPopup popup = new EditTextPopup(context, text, title, positiveButtonText);
        popup.show();
        return popup;
    }

    public static class EditTextPopup {

        public interface OnPopupSaveClickListener {
            void onSave(String text);
        }

        private final AlertDialog mDialog;
        private final EditText mEditText;
        private OnPopupSaveClickListener mListener;

        EditTextPopup(Context context, String text, String title, String positiveButtonText) {
            mEditText = new EditText(context);
            mEditText.setText(text);
            if (text != null) mEditText.setSelection(text.length());
            int padding = dpToPx(context, 16);
            mEditText.setPadding(padding, padding, padding, padding);
            mDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(mEditText)
                    .setPositiveButton(positiveButtonText, (dialog, which) -> {
                        if (mListener != null) mListener.onSave(mEditText.getText().toString().trim());
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }

        void show() {
            mDialog.show();
        }

        public EditTextPopup setPopupSaveClickListener(OnPopupSaveClickListener listener) {
            mListener = listener;
            return this;
        }
    }

    // endregion

    // region Likes

    /**
     * The reaction picker: a row of the reaction icons above the view; the choice goes to the
     * listener.
     */
    public static void showLikePopup(Context context, View anchor, final OnEmojiLikeSelectedListener listener) {
        android.widget.LinearLayout row = new android.widget.LinearLayout(context);
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dpToPx(context, 24));
        background.setStroke(1, Color.LTGRAY);
        row.setBackground(background);
        int padding = dpToPx(context, 6);
        row.setPadding(padding, padding, padding, padding);
        final android.widget.PopupWindow window = new android.widget.PopupWindow(row,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int size = dpToPx(context, 36);
        for (final LikeType likeType : LikeType.values()) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(likeType.getIconRes());
            icon.setContentDescription(likeType.getTypeName());
            icon.setPadding(padding, padding, padding, padding);
            icon.setOnClickListener(v -> {
                window.dismiss();
                if (listener != null) listener.onLikeSelected(likeType);
            });
            row.addView(icon, new android.widget.LinearLayout.LayoutParams(size, size));
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor, 0, -(anchor.getHeight() + size + 2 * padding));
    }

    /**
     * "You", "You and N others", "Name and N others" or "N likes", for the bar under a card.
     */
    public static String getLikeUserBarText(Context context, int likesCount, boolean likedByMe, List<LikeUser> likedByUsers) {
        if (likesCount <= 0) return "";
        if (likedByMe) {
            return likesCount == 1 ? context.getString(R.string.like_bar_you)
                    : context.getResources().getQuantityString(R.plurals.like_bar_you_and_others, likesCount - 1, likesCount - 1);
        }
        String firstName = null;
        if (likedByUsers != null) {
            for (LikeUser user : likedByUsers) {
                if (user != null && !StringUtils.isBlank(user.getDisplayName())) {
                    firstName = user.getDisplayName();
                    break;
                }
            }
        }
        if (firstName == null) {
            return context.getResources().getQuantityString(R.plurals.like_bar_count, likesCount, likesCount);
        }
        return likesCount == 1 ? firstName
                : context.getResources().getQuantityString(R.plurals.like_bar_name_and_others, likesCount - 1, firstName, likesCount - 1);
    }

    /**
     * The like button of a card: the icon of the user's reaction in the selected colour, or the
     * plain like icon in the other colour.
     */
    public static void setLikeIconFilter(ImageView imageView, NewsFeedItem item, int selectedColor, int unselectedColor) {
        if (item == null) return;
        setLikeIcon(imageView, item.getHas_liked() == 1, item.getLikeType(), selectedColor, unselectedColor);
    }

    public static void setLikeIconFilterGroup(ImageView imageView, Group group, int selectedColor, int unselectedColor) {
        if (group == null) return;
        setLikeIcon(imageView, group.isLikedBy(), group.getLikeType(), selectedColor, unselectedColor);
    }

    public static void setLikeIconFilterCoverPhoto(ImageView imageView, CoverPhotoBean photo, int selectedColor, int unselectedColor) {
        if (photo == null) return;
        setLikeIcon(imageView, photo.getHas_liked() == 1, photo.getLikeType(), selectedColor, unselectedColor);
    }

    private static void setLikeIcon(ImageView imageView, boolean liked, LikeType likeType, int selectedColor, int unselectedColor) {
        if (imageView == null) return;
        if (liked && likeType != null && likeType != LikeType.LIKE) {
            // a reaction keeps its own colours
            imageView.clearColorFilter();
            imageView.setImageResource(likeType.getIconRes());
        } else {
            imageView.setImageResource(LikeType.LIKE.getIconRes());
            imageView.setColorFilter(liked ? selectedColor : unselectedColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * For a guest, hides the like, comment and share buttons that the client's guest settings flag
     * (as the card bindings read show_like, show_comment and show_share) and shows favourite only
     * when show_favorite is set; a registered user sees all.
     */
    public static void changeLikeCommentShareOnCondition(ImageView like, ImageView comment, ImageView share, ImageView favorite) {
        ObvoMexClient client = client();
        com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings settings =
                client != null ? client.getGuestUserSettings() : null;
        boolean guest = isGuestUser() && settings != null;
        setShown(like, !guest || !settings.isShow_like());
        setShown(comment, !guest || !settings.isShow_comment());
        setShown(share, !guest || !settings.isShow_share());
        setShown(favorite, !guest || settings.isShow_favorite());
    }

    private static void setShown(View view, boolean shown) {
        if (view != null) view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    // endregion

    // region Analytics

    private static AnalyticsProvider analytics() {
        return AppDelegate.getInstance() != null ? AppDelegate.getInstance().getAnalyticsProvider() : null;
    }

    private static void record(String event, HashMap<String, Object> props) {
        AnalyticsProvider provider = analytics();
        if (provider != null) provider.recordEvent(event, props);
    }

    /**
     * The properties of an event about a forum post (group) or a feed card (item).
     */
    private static HashMap<String, Object> contentProps(Context context, Group group, NewsFeedItem item) {
        HashMap<String, Object> props = new HashMap<>();
        if (group != null) {
            props.put("Content Type", "Forum Post");
            props.put("Forum Post Name", checkAndReturenMaxCharaterLimit(group.getName()));
            props.put("Forum Post Id", String.valueOf(group.getId()));
        } else if (item != null) {
            props.put("Content Type", String.valueOf(item.getType()));
            props.put("Feed Content Name", checkAndReturenMaxCharaterLimit(context != null ? item.getDisplayTitle(context) : null));
            props.put("Feed Content Id", String.valueOf(item.getId()));
            if (item.getThemeInfo() != null) {
                props.put("Feed Topic", String.valueOf(item.getThemeInfo().getName()));
            }
        }
        return props;
    }

    private static String contentEvent(Group group, String action) {
        return (group != null ? "Forum Post " : "Feed Content ") + action;
    }

    public static HashMap<String, Object> getEventPropsImpressions(Context context, Group group, NewsFeedItem item) {
        return contentProps(context, group, item);
    }

    public static HashMap<String, Object> getEventPropsCommented(Context context, Group group, NewsFeedItem item) {
        return contentProps(context, group, item);
    }

    public static void sendEngagedevent(Context context, Group group, NewsFeedItem item) {
        record(contentEvent(group, "Engaged"), contentProps(context, group, item));
    }

    public static void sendLikedevent(Context context, Group group, NewsFeedItem item) {
        record(contentEvent(group, "Liked"), contentProps(context, group, item));
    }

    public static void sendFavoriteEvent(Context context, Group group, NewsFeedItem item) {
        record(contentEvent(group, "Favorited"), contentProps(context, group, item));
    }

    public static void sendSharedEvent(Context context, Group group, NewsFeedItem item, String channel) {
        HashMap<String, Object> props = contentProps(context, group, item);
        props.put("Share Channel", channel);
        record(contentEvent(group, "Shared"), props);
    }

    public static void sendLivetextChatEvent(Context context, boolean isVideoChat, NewsFeedItem item) {
        HashMap<String, Object> props = contentProps(context, null, item);
        props.put("Chat Type", isVideoChat ? "Video" : "Text");
        record("Live Chat Joined", props);
    }

    public static void sendFeedTopicViewEvent(String feedTopicName) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Feed Topic Name", checkAndReturenMaxCharaterLimit(feedTopicName));
        record("Feed Topic Viewed", props);
    }

    private static HashMap<String, Object> coverPhotoProps(CoverPhotoBean photo) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Content Type", "CoverPhoto");
        if (photo != null) {
            props.put("Feed Content Name", checkAndReturenMaxCharaterLimit(photo.getImage_caption()));
            props.put("Feed Content Id", String.valueOf(photo.get_id()));
        }
        return props;
    }

    public static void sendInteractionEventForCoverPhoto(CoverPhotoBean photo) {
        record("Feed Content Interactions", coverPhotoProps(photo));
    }

    public static void sendLikeeventForCoverPhoto(CoverPhotoBean photo) {
        record("Feed Content Liked", coverPhotoProps(photo));
    }

    public static void attachAmplitudeAnalyticsBuy(NewsFeedItem item) {
        record("Buy Now Clicked", contentProps(AppDelegate.getAppContext(), null, item));
    }

    public static void attachAmplitudeAnalyticsAudio(NewsFeedItem item) {
        record("Audio Played", contentProps(AppDelegate.getAppContext(), null, item));
    }

    public static void attachAmplitudeAnalyticsVideo(NewsFeedItem item) {
        record("Video Played", contentProps(AppDelegate.getAppContext(), null, item));
    }

    public static void attachAmplitudeAnalyticsViewedScreen(String screenName) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Screen Name", screenName);
        record("Screen Viewed", props);
    }

    // endregion

    // region feeds: the feed and forum screens

    /** The forum screen when the client names it as its message board (the label is its title). */
    public static void openForumScreen(Activity activity) {
        Intent intent = new Intent(activity, com.obvomex.ObvoMex.ui.activity.ForumActivity.class);
        ObvoMexClient client = client();
        if (client != null && client.getMessage_board_label() != null) {
            intent.putExtra("forum_title", client.getMessage_board_label());
        }
        activity.startActivity(intent);
    }

    /** The forum screen (the caller has passed the forum lock check). */
    public static void openForumScreen1(Activity activity) {
        activity.startActivity(new Intent(activity, com.obvomex.ObvoMex.ui.activity.ForumActivity.class));
    }

    /** The main feed screen. */
    public static void openFeedScreen(Activity activity) {
        activity.startActivity(new Intent(activity, com.obvomex.ObvoMex.ui.activity.FeedActivity.class));
    }

    /** The forum groups the user has joined, from the list RestContext.getAllForumGroups keeps (empty before it). */
    public static ArrayList<GroupItem> getAllForumGroupList() {
        ArrayList<GroupItem> joined = new ArrayList<>();
        if (AppSession.getInstance().getGroupItemListResponse() != null) {
            for (GroupItem item : AppSession.getInstance().getGroupItemListResponse()) {
                if (item.getMembership_status() == GroupItem.GroupState.JOINED) joined.add(item);
            }
        }
        return joined;
    }

    /** The user's groups whose posts may show in the feed. */
    public static ArrayList<GroupItem> getAllFeedGroupList() {
        ArrayList<GroupItem> feedGroups = new ArrayList<>();
        for (GroupItem item : getAllForumGroupList()) {
            if (item.isEnabled_for_feed()) feedGroups.add(item);
        }
        return feedGroups;
    }

    // endregion

    // region commerce: subscriptions, the buyer's details

    /**
     * Where the client sells its subscription: an alternate purchase page (then true, so the
     * caller refreshes the user when it comes back), the package list of the new subscription
     * flow, or the VIP popup.
     */
    public static boolean showSubscription(Activity activity) {
        ObvoMexClient client = client();
        com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean controls = client != null ? client.getSubscription_controls() : null;
        if (controls != null && controls.is_alt_purchase_enabled() && !StringUtils.isBlank(controls.getAlt_puchase_url())) {
            isAlternateBrowserClosed = !controls.isopenInternaly();
            openUrl(activity, controls.getAlt_puchase_url(), controls.isopenInternaly(), false, null);
            return true;
        }
        if (isNewSubscriptionEnable()) {
            activity.startActivity(new Intent(activity, com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity.class));
        } else {
            MainUser user = AppSession.getInstance().getMainUser();
            new com.obvomex.ObvoMex.ui.activity.DialogActivity.Builder(activity)
                    .vipPopUpType(user != null && user.isObvoMexVip())
                    .dimBackground(true)
                    .enableCloseButton(true)
                    .show();
        }
        return false;
    }

    /**
     * The package list, to change the plan of the subscription shown; true (and nothing opens)
     * when that subscription was bought on iOS and can only be changed there.
     */
    public static boolean openPackagePlanActivity(Activity activity, com.obvomex.ObvoMex.api.model.response.SubscriptionResponse subscriptionResponse) {
        if (subscriptionResponse != null && "iOS".equalsIgnoreCase(subscriptionResponse.getDevicetype())) {
            return true;
        }
        Intent intent = new Intent(activity, com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity.class);
        intent.putExtra("fromManageScreen", true);
        activity.startActivity(intent);
        return false;
    }

    /**
     * Store details of the subscription SKUs would come from Play Billing, which this app does not
     * use (billing/Billing only keeps its listeners): there is nothing to ask the store for.
     */
    public static void requestSkuDetailsForSubscrition(Activity activity, com.obvomex.ObvoMex.billing.Billing billing, int requestToken) {
    }

    /** A card's call to action: its link, in the app's browser unless the card opens it outside. */
    public static void openUrlOnCtaClick(Context context, NewsFeedItem item) {
        if (item != null && item.getContent() != null && !StringUtils.isBlank(item.getContent().getCta_button_url())) {
            openUrl(context, item.getContent().getCta_button_url(), !item.getContent().isOpen_externally_on_android(), true, null);
        }
    }

    /** The user's gender as the forms show it ("male" gives "Male"); "" when none. */
    public static String getLocalizedGenderName(Context context, com.obvomex.ObvoMex.api.model.response.GuestUser user) {
        if (user == null || StringUtils.isBlank(user.getGender())) {
            return "";
        }
        String[] values = context.getResources().getStringArray(R.array.gender_values);
        String[] names = context.getResources().getStringArray(R.array.gender_names);
        for (int i = 0; i < values.length; i++) {
            if (values[i].equalsIgnoreCase(user.getGender().trim())) {
                return names[i];
            }
        }
        return user.getGender();
    }

    /** The gender a form shows ("Male"), as requests send it ("male"). */
    public static String getGenderName(Context context, String localizedName) {
        if (StringUtils.isBlank(localizedName)) {
            return localizedName;
        }
        String[] values = context.getResources().getStringArray(R.array.gender_values);
        String[] names = context.getResources().getStringArray(R.array.gender_names);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(localizedName.trim())) {
                return values[i];
            }
        }
        return localizedName.toLowerCase();
    }

    /** Whether forms require the last name as well as the first. */
    public static boolean isFirstNameAndLastNameRequired() {
        ObvoMexClient client = client();
        return client != null && client.getRegistration_controls() != null && client.getRegistration_controls().isFirstNameLastNameRequired();
    }

    // endregion

    // region hub: forum and CTA helpers, registration controls, sessions, players and the audio library

    /** The forum's lock for a user who isn't VIP: the community keeps its forum's comments to VIPs. */
    private static boolean isForumForVipOnly() {
        ObvoMexClient client = client();
        return client != null && client.getCommunity_access_control() != null
                && client.getCommunity_access_control().isAccess_view_forum_comments_to_vip();
    }

    /**
     * Whether the forum may open: true unless the whole forum is kept to VIPs and the user isn't
     * one; that user gets the VIP offer instead.
     */
    public static boolean checkIfEntireForumIsLocked(Context context, Activity activity) {
        MainUser user = AppSession.getInstance().getMainUser();
        if (!isForumForVipOnly() || (user != null && user.isObvoMexVip())) {
            return true;
        }
        new com.obvomex.ObvoMex.ui.activity.DialogActivity.Builder(activity != null ? activity : context)
                .vipPopUpType(false)
                .dimBackground(true)
                .enableCloseButton(true)
                .show();
        return false;
    }

    /** The forum as a CTA button (the ham menu's forum entry), with the client's forum name and this image. */
    public static com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean getCTAButtonObjectForForum(Context context, String image) {
        com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean button =
                new com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean();
        button.setButton_type(Constants.CtaType.FORUM_CTA.getCtaType());
        ObvoMexClient client = client();
        String title = client != null ? client.getForum_name() : null;
        button.setTitle(StringUtils.isBlank(title) ? context.getString(R.string.hub_forum) : title);
        button.setBackground_image(image);
        button.setShortcut_image(image);
        button.setInclude_in_ham_menu(true);
        return button;
    }

    /** What the toolbar's forum-alternative button does (FeedActivity.AltForumListener extends it). */
    public interface AltForumListener {
        void onRetialLocatorSelected();

        void onExternalUrlSelected();
    }

    /** The forum-alternative button: the client's fan-wall page when it has one, else the retail locator. */
    public static void launchForumAltFunctionality(Activity activity, AltForumListener listener) {
        ObvoMexClient client = client();
        if (client != null && client.isFan_wall_external_url_enabled() && !StringUtils.isBlank(client.getFan_wall_external_url())) {
            listener.onExternalUrlSelected();
        } else {
            listener.onRetialLocatorSelected();
        }
    }

    /** The client's fan-wall page, in the app's browser. */
    public static void LaunchExternalUrl(Activity activity) {
        ObvoMexClient client = client();
        if (client != null) {
            openUrl(activity, client.getFan_wall_external_url(), true, true, null);
        }
    }

    private static com.obvomex.ObvoMex.api.model.response.RegistrationControlBean registrationControls() {
        ObvoMexClient client = client();
        return client != null ? client.getRegistration_controls() : null;
    }

    /** The register form's optional fields, as the client's registration controls set them. */
    public static boolean isUserDOBEnable() {
        return registrationControls() != null && registrationControls().isDob_enabled();
    }

    public static boolean isUserDOBMandatory() {
        return isUserDOBEnable() && registrationControls().isDob_mandatory();
    }

    public static boolean isUserGenderEnable() {
        return registrationControls() != null && registrationControls().isGender_enabled();
    }

    public static boolean isUserGenederMandatory() {
        return isUserGenderEnable() && registrationControls().isGender_mandatory();
    }

    public static boolean isUserLocationEnable() {
        return registrationControls() != null && registrationControls().isLocation_enabled();
    }

    public static boolean isUserLocationMandatory() {
        return isUserLocationEnable() && registrationControls().isLocation_mandatory();
    }

    public static boolean isMobileNoOnRegistration() {
        return registrationControls() != null && registrationControls().isMobile_number_enabled();
    }

    public static boolean isMobileNoOnRegMandatory() {
        return isMobileNoOnRegistration() && registrationControls().isMobile_number_mandatory();
    }

    public static boolean isShowShippingAddress() {
        return registrationControls() != null && registrationControls().isShipping_address_enabled();
    }

    public static boolean isShippingAddressMandatory() {
        return isShowShippingAddress() && registrationControls().isShipping_address_mandatory();
    }

    /** Whether a new account verifies its e-mail before going on. */
    public static boolean isVerifyEmailEnable() {
        ObvoMexClient client = client();
        return client != null && client.isEnable_email_verification();
    }

    /** Whether registering with optional fields left empty asks the user first. */
    public static boolean isShowMessage() {
        return registrationControls() != null && registrationControls().isShow_optional_fields_message();
    }

    /** Which shown, optional fields are empty: [location, birth date, gender]. */
    public static boolean[] isShowMessageForNonMandatoryFields(String location, String birthDate, String gender) {
        return new boolean[]{
                isUserLocationEnable() && !isUserLocationMandatory() && StringUtils.isBlank(location),
                isUserDOBEnable() && !isUserDOBMandatory() && StringUtils.isBlank(birthDate),
                isUserGenderEnable() && !isUserGenederMandatory() && StringUtils.isBlank(gender)};
    }

    public static int getNoOfBlankFields(boolean[] blankFields) {
        int count = 0;
        for (boolean blank : blankFields) {
            if (blank) count++;
        }
        return count;
    }

    /** "You haven't entered your location and birth date. ..." for the empty fields. */
    public static String getErrorMessageForNonMandatoryFields(Context context, boolean[] blankFields) {
        int[] names = {R.string.hub_field_location, R.string.hub_field_birthdate, R.string.hub_field_gender};
        List<String> empty = new ArrayList<>();
        for (int i = 0; i < names.length && i < blankFields.length; i++) {
            if (blankFields[i]) empty.add(context.getString(names[i]));
        }
        String fields;
        if (empty.size() <= 1) {
            fields = empty.isEmpty() ? "" : empty.get(0);
        } else {
            fields = TextUtils.join(", ", empty.subList(0, empty.size() - 1)) + " " + context.getString(R.string.hub_and) + " " + empty.get(empty.size() - 1);
        }
        return context.getString(R.string.hub_optional_fields_empty, fields);
    }

    /** Starts the analytics session of a user who has just registered or logged in; its id is kept on the delegate. */
    public static void startTassSession(final MainUser user) {
        new Thread(() -> {
            com.obvomex.ObvoMex.api.model.request.RequestBuilder.NewTammAnalyticsBuilder builder = tassBuilder("start_session", user);
            builder.setStartDate(getCurrentDateInUTC());
            com.obvomex.ObvoMex.api.model.response.Response response = AppDelegate.getTammClient()
                    .requestSync(com.obvomex.ObvoMex.api.client.RequestType.TammNewSessionStart, builder.build());
            if (response instanceof com.obvomex.ObvoMex.api.model.response.TammSessionResponse && response.isSuccess()
                    && ((com.obvomex.ObvoMex.api.model.response.TammSessionResponse) response).getData() != null) {
                AppDelegate.getInstance().setTassSessionID(((com.obvomex.ObvoMex.api.model.response.TammSessionResponse) response).getData().getTass_id());
            }
        }).start();
    }

    /** Ends the analytics session the delegate holds (the root screen closing), with its last active time. */
    public static void syncSessionInfo() {
        final String sessionId = AppDelegate.getInstance().getTassSessionID();
        if (StringUtils.isBlank(sessionId)) return;
        AppDelegate.getInstance().setTassSessionID(null);
        new Thread(() -> {
            com.obvomex.ObvoMex.api.model.request.RequestBuilder.NewTammAnalyticsBuilder builder =
                    tassBuilder("end_session", AppDelegate.getUserManager().getUser());
            builder.setPathIds(sessionId);
            builder.setLastActiveAt(getCurrentDateInUTC());
            AppDelegate.getTammClient().requestSync(com.obvomex.ObvoMex.api.client.RequestType.TammNewNewSessionEnd, builder.build());
        }).start();
    }

    private static com.obvomex.ObvoMex.api.model.request.RequestBuilder.NewTammAnalyticsBuilder tassBuilder(String event, MainUser user) {
        com.obvomex.ObvoMex.api.model.request.RequestBuilder.NewTammAnalyticsBuilder builder =
                com.obvomex.ObvoMex.api.model.request.RequestBuilder.getNewTammAnalyticsBuilder();
        builder.setEntityName("Session");
        builder.setEventName(event);
        if (user != null) {
            builder.setUserUuid(user.getId());
            builder.setuserType(user.isGuest() ? "guest" : "user");
        }
        builder.setPlatform("android");
        builder.setCommunityUuid(AppDelegate.getInstance().getCurrentCommunityId());
        return builder;
    }

    /** Adds the community and the card to an analytics event's properties. */
    public static void setCleverTabMetaTags(HashMap<String, Object> properties, ObvoMexClient client, NewsFeedItem item) {
        if (properties == null) return;
        if (client != null && !StringUtils.isBlank(client.getName())) {
            properties.put("Community", client.getName());
        }
        if (item != null) {
            properties.put("Card Id", item.getId());
            properties.put("Card Type", item.getType());
        }
    }

    private static final String KEY_REACHED_10K = "hub_reached_10k_points";

    /** Records, once per user, that the user's score has reached 10,000 points. */
    public static void adjustEventReach10KPoint(Context context, double score) {
        MainUser user = AppSession.getInstance().getMainUser();
        if (score < 10000 || user == null || user.isGuest()) return;
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        String key = KEY_REACHED_10K + "_" + user.getId();
        if (prefs.getBoolean(key, false)) return;
        prefs.edit().putBoolean(key, true).apply();
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Score", score);
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Reached 10K Points", properties);
    }

    private static final String KEY_GENRE_LIST = "hub_aap_genre_list";

    /** Keeps the client's audio genres (when its genre screens are on), fetched in the background. */
    public static void setGenreList(final Context context) {
        ObvoMexClient client = client();
        if (!Constants.IS_AAP_ENABLED || client == null || !client.isGenre_enable()) return;
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            com.obvomex.ObvoMex.api.model.response.Response response = AppDelegate.getObvoMexApiClient()
                    .requestSync(com.obvomex.ObvoMex.api.client.RequestType.GetAapGenres,
                            com.obvomex.ObvoMex.api.model.request.RequestBuilder.getBuilder().build());
            if (response instanceof com.obvomex.ObvoMex.api.model.response.obvomex.GenreResponse && response.isSuccess()) {
                android.preference.PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                        .putString(KEY_GENRE_LIST, ConversionHelper.objectToJson(
                                ((com.obvomex.ObvoMex.api.model.response.obvomex.GenreResponse) response).getGenres()))
                        .apply();
            }
        }).start();
    }

    /** Fetches the signed-in user again (after a purchase page, say) and keeps it everywhere the app holds it. */
    public static void updateUser(Activity activity) {
        final MainUser user = AppSession.getInstance().getMainUser();
        if (user == null || user.isGuest()) return;
        new Thread(() -> {
            com.obvomex.ObvoMex.api.model.request.APIRequest.Builder builder = com.obvomex.ObvoMex.api.model.request.RequestBuilder.getBuilder();
            builder.setPathIds(user.getId());
            builder.setTimeZone(getTimeZone());
            final com.obvomex.ObvoMex.api.model.response.Response response = AppDelegate.getAPIClient()
                    .requestSync(com.obvomex.ObvoMex.api.client.RequestType.GetUser, builder.build());
            if (response instanceof MainUser && response.isSuccess()) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    AppDelegate.getInstance().setMainUser((MainUser) response);
                    AppDelegate.getUserManager().setUser((MainUser) response);
                    AppSession.getInstance().setMainUser((MainUser) response);
                });
            }
        }).start();
    }

    /** Whether messages show their replies nested under them. */
    public static boolean isNestedCommentsEnabled() {
        ObvoMexClient client = client();
        return client != null && client.isEnable_nested_comments();
    }

    /** Whether on-device translation knows this language (a BCP-47 tag). */
    public static boolean isTranslatorForLanguage(String languageCode) {
        return !StringUtils.isBlank(languageCode) && !"und".equals(languageCode)
                && com.google.mlkit.nl.translate.TranslateLanguage.fromLanguageTag(languageCode) != null;
    }

    /** The line under a card's header: the name of the topic (theme) the card belongs to. */
    public static String getBylineText(NewsFeedThemeInfo themeInfo) {
        return themeInfo != null ? themeInfo.getName() : null;
    }

    /** Fills the like bar's emoji slots with the reactions the item got, most given first; unused slots hide. */
    public static void setLikeCountBarEmojiImages(List<ImageView> emojiViews, LikeFrequency likeFrequency) {
        if (emojiViews == null) return;
        List<LikeType> given = new ArrayList<>();
        if (likeFrequency != null) {
            for (LikeType type : LikeType.values()) {
                if (likeFrequency.getCount(type.getTypeName()) > 0) given.add(type);
            }
            java.util.Collections.sort(given, (a, b) -> likeFrequency.getCount(b.getTypeName()) - likeFrequency.getCount(a.getTypeName()));
        }
        for (int i = 0; i < emojiViews.size(); i++) {
            ImageView view = emojiViews.get(i);
            if (view == null) continue;
            if (i < given.size()) {
                view.setImageResource(given.get(i).getIconRes());
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }


    /** Closes the wait dialog the calling screen showed before asking for a player. */
    private static void dismissWaitDialog(Activity activity) {
        if (activity instanceof com.obvomex.ObvoMex.ui.activity.ParentBaseActivity) {
            ((com.obvomex.ObvoMex.ui.activity.ParentBaseActivity) activity).dismissProgressDialog();
        }
    }

    private static void startPlayer(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(activity, activity.getString(R.string.error_screen_unavailable));
        } finally {
            dismissWaitDialog(activity);
        }
    }

    /**
     * Plays a video card: in the advanced player when the client has it, else full screen in the
     * internal player. fragment is the screen that asked (it showed the wait dialog).
     */
    public static void playVideo(NewsFeedItem item, Activity activity, androidx.fragment.app.Fragment fragment) {
        String url = !StringUtils.isBlank(item.playableUrl) ? item.playableUrl : item.getContent().getUrl();
        Intent intent;
        if (AppDelegate.getInstance().isAvpEnabled()) {
            intent = new Intent(activity, AdvancedVideoPlayerActivity.class);
            intent.putExtra("newsfeeditem", item.toBundle());
            intent.putExtra("url", url);
            intent.putExtra("video_fragment_layout_type", 0);
        } else {
            intent = new Intent(activity, InternalVideoPlayer.class);
            intent.putExtra("url", url);
            intent.putExtra("card_content_id", String.valueOf(item.getContent().getId()));
            intent.putExtra("labelText", item.getMeta_tags().getLableValue(""));
            intent.putExtra("islivevideo", item.getContent().isEnable_live_streaming());
        }
        startPlayer(activity, intent);
    }

    /** Plays a movie of a movies list (position in it), with the list's theme. */
    public static void playVideoForMovies(int position, NewsFeedItem item, Activity activity,
                                          androidx.fragment.app.Fragment fragment, com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo themeInfo) {
        startPlayer(activity, moviesIntent(activity, item, themeInfo, false));
    }

    /** Plays a movie (or movie extra) card of a feed. */
    public static void playVideoForMoviesFeed(int position, NewsFeedItem item, Activity activity,
                                              androidx.fragment.app.Fragment fragment, com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo themeInfo) {
        startPlayer(activity, moviesIntent(activity, item, themeInfo, true));
    }

    private static Intent moviesIntent(Activity activity, NewsFeedItem item, com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo themeInfo, boolean fromFeed) {
        Intent intent = new Intent(activity, AdvancedVideoPlayerActivityMovies.class);
        intent.putExtra("movie_id", item.getContent().getId());
        intent.putExtra("newsfeeditem", item.toBundle());
        intent.putExtra("extra_movie_from_feed", fromFeed);
        if (themeInfo != null) intent.putExtra("movie_theme", ConversionHelper.bundleFromObject(themeInfo));
        return intent;
    }

    /** Plays an episode (or season extra) card of a feed in the series player. */
    public static void playVideoPlayerForSeriesFromFeed(NewsFeedItem item, Activity activity, androidx.fragment.app.Fragment fragment) {
        Intent intent = new Intent(activity, AdvancedVideoPlayerActivitySeries.class);
        intent.putExtra("seasonepisode", item.toBundle());
        intent.putExtra("series_id", item.getSeriesId());
        intent.putExtra("season_id", item.getSeasonId());
        startPlayer(activity, intent);
    }

    /**
     * Opens the series player on a series (contentId): "shows" from a series card, at its first
     * season; "season" from the seasons list, at the season in position; response is the list it
     * was picked from.
     */
    public static void playVideoForMoviesAndSeries(String screenName, long contentId, int position,
                                                   com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse response, Activity activity,
                                                   androidx.fragment.app.Fragment fragment, String title,
                                                   com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo themeInfo) {
        Intent intent = new Intent(activity, AdvancedVideoPlayerActivitySeries.class);
        intent.putExtra("series_id", contentId);
        intent.putExtra("item_position", "season".equals(screenName) ? position : 0);
        intent.putExtra("series_title", title);
        if (themeInfo != null) intent.putExtra("movie_theme", ConversionHelper.bundleFromObject(themeInfo));
        startPlayer(activity, intent);
    }

    /** The cards a player's suggestion list can play: no live-commenting videos, no YouTube links. */
    public static List<NewsFeedItem> filterLiveComAndYoutubeVideos(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse response) {
        List<NewsFeedItem> playable = new ArrayList<>();
        if (response == null || response.getCards() == null) return playable;
        for (NewsFeedItem card : response.getCards()) {
            if (card == null || card.getContent() == null) continue;
            String url = card.getContent().getUrl();
            boolean youtube = url != null && (url.contains("youtube") || url.contains("youtu.be"));
            if (!card.getContent().isLive_commentingEnable() && !youtube) playable.add(card);
        }
        return playable;
    }

    /** An audio CTA's screen: 0 albums, 1 playlists, 2 the third library tab, 3 downloads, 4 the second tab; else the player. */
    public static void launchAAPTopic(int screen, Activity activity) {
        switch (screen) {
            case 0:
                openAlbumActivity(activity, 0);
                break;
            case 1:
                openPlaylistActivity(activity, 1);
                break;
            case 2:
                openAlbumActivity(activity, 2);
                break;
            case 3:
                com.obvomex.ObvoMex.ui.ApplicationPager.openAdvancedAudioPlayerWithDownloads(activity, false);
                break;
            case 4:
                openAlbumActivity(activity, 1);
                break;
            default:
                com.obvomex.ObvoMex.ui.ApplicationPager.openAdvancedAudioPlayer(activity);
                break;
        }
    }

    /**
     * The audio library on its albums (tab), or its genres (byGenre): the audio player screen on
     * albums with none given, which lists the library's albums (it has no tabs of its own).
     */
    public static void openAlbumActivity(Activity activity, int tab) {
        openAlbumActivity(activity, tab, false);
    }

    public static void openAlbumActivity(Activity activity, int tab, boolean byGenre) {
        startPlayer(activity, new Intent(activity, com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.class)
                .putExtra(com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.EXTRA_SCREEN_TYPE, "ALBUM"));
    }

    /** The audio library on the user's playlists: the audio player screen. */
    public static void openPlaylistActivity(Activity activity, int tab) {
        com.obvomex.ObvoMex.ui.ApplicationPager.openAdvancedAudioPlayer(activity);
    }

    /** "There are no songs in this album/playlist yet." for the player screen type (ALBUM or PLAYLIST). */
    public static String getSongName(Context context, Enum<?> screenType) {
        String collection = screenType != null && "PLAYLIST".equals(screenType.name())
                ? context.getString(R.string.hub_playlist) : getAlbumDynamicName(context);
        return context.getString(R.string.hub_no_songs_in, getSongPluralName(context).toLowerCase(), collection.toLowerCase());
    }

    /** What the add-to-playlist popup does on "download" (AudioPlayerFragment.DownloadListener extends it). */
    public interface SongDownloadListener {
        void onDownload(NewsFeedItem item);
    }

    /** The song's popup: add it to a playlist, or (withDownload) download it through the listener. */
    public static void openPopupAddToPlaylist(final Activity activity, final NewsFeedItem song, boolean withDownload,
                                              final SongDownloadListener listener) {
        final boolean download = withDownload && listener != null;
        String[] options = download
                ? new String[]{activity.getString(R.string.add_to_playlist), activity.getString(R.string.hub_download)}
                : new String[]{activity.getString(R.string.add_to_playlist)};
        new AlertDialog.Builder(activity)
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        Intent intent = new Intent(activity, AAPPlaylistActivity.class);
                        intent.putExtras(song.toBundle());
                        startPlayer(activity, intent);
                    } else {
                        listener.onDownload(song);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /** Marks the song as downloading when the store holds it with no file yet. */
    public static void getCurrentStateOfDownload(Activity activity, NewsFeedItem item) {
        com.obvomex.ObvoMex.dao.Song song = AppDelegate.getDataContext().getSong(item.getId());
        item.setIsDownloading(song != null && StringUtils.isBlank(song.getFilePath()));
    }

    /** Whether the whole album or playlist with this id is waiting in the download queue. */
    public static boolean isAlreadyInDownloading(String collectionId, Context context) {
        if (collectionId == null) return false;
        for (com.obvomex.ObvoMex.audioplayer.GroupDownloader.GroupDownloadingIem group
                : com.obvomex.ObvoMex.audioplayer.GroupDownloader.getInstance(context).getGroupDownloadingIems()) {
            if (collectionId.equalsIgnoreCase(group.groupItemId)) return true;
        }
        return false;
    }

    /** The system screen where the user lets the app draw over other apps (the music bar). */
    public static void checkPermissionForMusicBar(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * The base of the image store's addresses: as uploads give them, or as the public reads them
     * (public); this store serves both at one address.
     */
    public static String getS3PublicURL(boolean isPublic) {
        return Constants.SERVER_URL + "uploads/";
    }

    // endregion
}
