/*
 * Static helpers that configure an AppCompat activity's support action bar or a Toolbar: display
 * flags, titles, custom header title and logo views, background colors and the show/hide
 * animation. Most methods fetch getSupportActionBar() each time and do nothing when it is null.
 * The custom-header methods look up views by id inside the action bar's custom view or the
 * toolbar, so that view must be installed first, for example with setCustomView and
 * setDisplayShowCustomEnabled. Header text color comes from the client config held by AppDelegate,
 * then from a value saved in SharedPref, then defaults to white. Logo images go through AppUtils
 * and ImageHelper, and the home banner through Glide with a scale taken from AppSession's client
 * config.
 */
package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.logs.L;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActionBarUtils {


    /**
     * Enables both showing the home area and using the logo in it, so a logo already set on the
     * bar becomes visible; nothing happens without a support action bar.
     */
    public static void setIcon(AppCompatActivity context, Drawable drawable) {
        if (context.getSupportActionBar() != null) {
            context.getSupportActionBar().setDisplayShowHomeEnabled(true);
            context.getSupportActionBar().setDisplayUseLogoEnabled(true);
        }
    }

    /**
     * Toggles logo use; hiding also clears the icon with setIcon(null), so showing it again later
     * needs the icon to be set anew.
     */
    public static void showLogo(AppCompatActivity context, boolean visible) {
        if (context.getSupportActionBar() != null) {

            context.getSupportActionBar().setDisplayUseLogoEnabled(visible);

            if (!visible) {
                context.getSupportActionBar().setIcon(null);
            }
        }
    }

    /**
     * Styles and shows the custom_header_title view found inside the given toolbar, or hides it
     * with GONE so it takes no space; a null toolbar or a toolbar without that view is ignored.
     */
    public static void setCustomHeaderTitle(Toolbar toolBar, String title, boolean visible) {
        if (toolBar != null) {
            TextView customTitle = toolBar.findViewById(R.id.custom_header_title);
            if (customTitle != null) {
                if (visible) {

                    // Text color precedence: the client config's header_font_icon_color wins when
                    // it equals exactly "black"; otherwise the color saved in SharedPref is
                    // checked the same way; any other case, including a null config or a value
                    // like "Black", falls back to white. For example config "white" with saved
                    // "black" gives black through the second branch.
                    if (AppDelegate.getInstance().getObvomexClient() != null && AppDelegate.getInstance().getObvomexClient().getHeader_font_icon_color() != null && AppDelegate.getInstance().getObvomexClient().getHeader_font_icon_color().equals("black")) {
                        customTitle.setTextColor(toolBar.getContext().getResources().getColor(R.color.black_color));
                    } else if (SharedPref.getInstance(toolBar.getContext()).getSavedHeaderTextColor() != null && SharedPref.getInstance(toolBar.getContext()).getSavedHeaderTextColor().equals("black")) {
                        customTitle.setTextColor(toolBar.getContext().getResources().getColor(R.color.black_color));
                    } else {
                        customTitle.setTextColor(toolBar.getContext().getResources().getColor(R.color.white_color));
                    }

                    customTitle.setText(title);
                    // Size is in dip, so 18 scales with screen density but not with the user's
                    // font scale setting.
                    customTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    customTitle.setVisibility(View.VISIBLE);
                } else {
                    customTitle.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same rules as the toolbar variant, but custom_header_center_title is searched in the whole
     * activity layout; context must be an Activity because it is cast directly, otherwise a
     * ClassCastException is thrown.
     */
    public static void setCustomHeaderCenterTitle(Context context, String title, boolean visible) {
        TextView customTitle = ((Activity) context).findViewById(R.id.custom_header_center_title);
        if (customTitle != null) {
            if (visible) {

                if (AppDelegate.getInstance().getObvomexClient() != null && AppDelegate.getInstance().getObvomexClient().getHeader_font_icon_color() != null && AppDelegate.getInstance().getObvomexClient().getHeader_font_icon_color().equals("black")) {
                    customTitle.setTextColor(context.getResources().getColor(R.color.black_color));
                } else if (SharedPref.getInstance(context).getSavedHeaderTextColor() != null && SharedPref.getInstance(context).getSavedHeaderTextColor().equals("black")) {
                    customTitle.setTextColor(context.getResources().getColor(R.color.black_color));
                } else {
                    customTitle.setTextColor(context.getResources().getColor(R.color.white_color));
                }

                customTitle.setText(title);
                customTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                customTitle.setVisibility(View.VISIBLE);
            } else {
                customTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Action-bar variant: the title view is searched in the bar's custom view, which must be
     * installed beforehand since getCustomView() is dereferenced directly. Unlike the toolbar
     * variant it leaves the text size as the layout defines it.
     */
    public static void setCustomHeaderTitle(AppCompatActivity context, String title, boolean visible) {
        if (context.getSupportActionBar() != null) {
            TextView customTitle = context.getSupportActionBar().getCustomView().findViewById(R.id.custom_header_title);
            if (customTitle != null) {
                if (visible) {

                    if (AppDelegate.getInstance().getObvomexClient() != null && AppDelegate.getInstance().getObvomexClient().getHeader_font_icon_color() != null && AppDelegate.getInstance().getObvomexClient().getHeader_font_icon_color().equals("black")) {
                        customTitle.setTextColor(context.getResources().getColor(R.color.black_color));
                    } else if (SharedPref.getInstance(context).getSavedHeaderTextColor() != null && SharedPref.getInstance(context).getSavedHeaderTextColor().equals("black")) {
                        customTitle.setTextColor(context.getResources().getColor(R.color.black_color));
                    } else {
                        customTitle.setTextColor(context.getResources().getColor(R.color.white_color));
                    }

                    customTitle.setText(title);
                    customTitle.setVisibility(View.VISIBLE);
                } else {
                    customTitle.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Shows the header logo in one of two ImageViews of the custom view: SQUARE selects
     * custom_header_logo_rect, and any other shape, null included, selects custom_header_logo,
     * hiding the other one. Both views must exist, since their visibility is set before any null
     * check.
     */
    public static void setCustomHeaderLOGO(AppCompatActivity context, String imageUrl, boolean visible, ObvoMexClient.SHAPE_FEED_TOPIC shape, DisplayImageOptions options) {
        if (context.getSupportActionBar() != null) {
            ImageView customLogo = context.getSupportActionBar().getCustomView().findViewById(R.id.custom_header_logo);
            ImageView customLogoRect = context.getSupportActionBar().getCustomView().findViewById(R.id.custom_header_logo_rect);

            ImageView customLogoFinal = null;

            if (shape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                // .SQUARE
                customLogo.setVisibility(View.GONE);
                customLogoRect.setVisibility(View.VISIBLE);
                customLogoFinal = customLogoRect;
            } else { //CIRCLE
                customLogo.setVisibility(View.VISIBLE);
                customLogoRect.setVisibility(View.GONE);
                customLogoFinal = customLogo;
            }


            // When visible is false the chosen view is set GONE as well, so neither logo view
            // stays shown.
            if (customLogoFinal != null) {
                if (visible) {
                    customLogoFinal.setVisibility(View.VISIBLE);

                    // The circular view gets a zero border width so only the image itself is
                    // drawn.
                    if (customLogoFinal instanceof CircularImageView) {
                        ((CircularImageView) customLogoFinal).setBorderWidth(0);
                    }


                    // The image is applied through AppUtils.setDownloadedImage and then through
                    // ImageHelper.getBitMapFromUrl, both keyed by the same imageUrl.
                    AppUtils.setDownloadedImage(imageUrl, customLogoFinal);

                    AppUtils.setDownloadedImage(imageUrl, customLogoFinal);
                    customLogoFinal.setImageBitmap(ImageHelper.getBitMapFromUrl(imageUrl));


                } else {
                    customLogoFinal.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Toolbar variant of the logo setup, with the same shape selection and visibility rules; both
     * logo views are looked up inside the toolbar, and a null toolbar is ignored.
     */
    public static void setCustomHeaderLOGO(Toolbar toolBar, String imageUrl, boolean visible, ObvoMexClient.SHAPE_FEED_TOPIC shape, DisplayImageOptions options) {
        if (toolBar != null) {
            ImageView customLogo = toolBar.findViewById(R.id.custom_header_logo);
            ImageView customLogoRect = toolBar.findViewById(R.id.custom_header_logo_rect);

            ImageView customLogoFinal = null;

            if (shape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                // .SQUARE
                customLogo.setVisibility(View.GONE);
                customLogoRect.setVisibility(View.VISIBLE);
                customLogoFinal = customLogoRect;
            } else { //CIRCLE
                customLogo.setVisibility(View.VISIBLE);
                customLogoRect.setVisibility(View.GONE);
                customLogoFinal = customLogo;
            }


            if (customLogoFinal != null) {
                if (visible) {
                    customLogoFinal.setVisibility(View.VISIBLE);

                    if (customLogoFinal instanceof CircularImageView) {
                        ((CircularImageView) customLogoFinal).setBorderWidth(0);
                    }


                    AppUtils.setDownloadedImage(imageUrl, customLogoFinal);

                    AppUtils.setDownloadedImage(imageUrl, customLogoFinal);
                    customLogoFinal.setImageBitmap(ImageHelper.getBitMapFromUrl(imageUrl));


                } else {
                    customLogoFinal.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Shows or hides header_logo_rect1 from the activity layout, loading the feed banner from the
     * client config in AppSession. visible is a Boolean that gets unboxed, so null throws
     * NullPointerException; the view must also exist in the layout.
     */
    public static void setCustomHomeHeaderLOGO(AppCompatActivity context, Boolean visible) {
        if (context != null) {
            final ImageView customLogoRect = context.findViewById(R.id.header_logo_rect1);

            if (visible) {
                customLogoRect.setVisibility(View.VISIBLE);

                // Read once before the load starts and captured by the listener, so a config
                // change during the load does not affect this request.
                final float header_img_scale = AppSession.getInstance().getObvoMexClient().getHeaderImageScale();
                // Glide ties the request to the activity's lifecycle and loads the banner URL into
                // the view; the listener only adjusts scale.
                Glide.with(context).load(AppSession.getInstance().getObvoMexClient().getFeedBanner())
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Returning false lets Glide handle the failure itself, such as
                                // showing any error drawable.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Reset the scale, then apply the configured header image scale
                                customLogoRect.setScaleX(1);
                                customLogoRect.setScaleY(1);

                                // Scale is applied on both axes around the view's pivot without
                                // changing layout bounds, for example a header_img_scale of 1.5
                                // draws the banner 50% larger than its laid-out size.
                                customLogoRect.setScaleX(1 * header_img_scale);
                                customLogoRect.setScaleY(1 * header_img_scale);


                                // false means Glide still sets the drawable into the ImageView;
                                // true would skip that step.
                                return false;
                            }
                        }).into(customLogoRect);


            } else {
                customLogoRect.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resource-id variant: only sets text and visibility, leaving color and size unchanged, and
     * needs an installed custom view like the String variant.
     */
    public static void setCustomHeaderTitle(AppCompatActivity context, int strResId, boolean visible) {
        if (context.getSupportActionBar() != null) {
            TextView customTitle = context.getSupportActionBar().getCustomView().findViewById(R.id.custom_header_title);
            if (customTitle != null) {
                if (visible) {
                    customTitle.setVisibility(View.VISIBLE);
                    customTitle.setText(strResId);

                } else {
                    customTitle.setVisibility(View.GONE);
                }
            }
        }
    }

    public static void setDisplayShowTitleEnabled(AppCompatActivity context, boolean showTitle) {
        if (context.getSupportActionBar() != null) {
            context.getSupportActionBar().setDisplayShowTitleEnabled(showTitle);
        }
    }

    /**
     * The null check runs on the calling thread, while hide() goes through runOnUiThread, which
     * runs it immediately on the UI thread and queues it otherwise; the bar is fetched again
     * inside the runnable.
     */
    public static void hide(final AppCompatActivity context) {
        if (context.getSupportActionBar() != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.getSupportActionBar().hide();
                }
            });

        }
    }

    /**
     * Mirror of hide() with the same threading behavior.
     */
    public static void show(final AppCompatActivity context) {

        if (context.getSupportActionBar() != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.getSupportActionBar().show();
                }
            });
        }
    }

    /**
     * Sets three flags together so the home/up affordance is enabled, drawn and shown, or all
     * cleared at once; the bar is read once into a final local.
     */
    public static void setDisplayHomeAsUpEnabled(final AppCompatActivity context, boolean visible) {
        final ActionBar actionBar = context.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(visible);
            actionBar.setDisplayHomeAsUpEnabled(visible);
            actionBar.setDisplayShowHomeEnabled(visible);
        }
    }

    public static void setHomeButtonEnabled(AppCompatActivity context, boolean visible) {
        if (context.getSupportActionBar() != null) {
            context.getSupportActionBar().setHomeButtonEnabled(visible);
        }
    }

    public static void setTitle(AppCompatActivity context, String title) {
        if (context.getSupportActionBar() != null) {
            context.getSupportActionBar().setTitle(title);
        }
    }

    public static void setTitle(AppCompatActivity context, Spannable spannableString) {
        if (context.getSupportActionBar() != null) {
            context.getSupportActionBar().setTitle(spannableString);
        }
    }

    /**
     * Resolves the string resource and delegates to the String overload, which does the null
     * check; getString throws Resources.NotFoundException for an unknown id.
     */
    public static void setTitle(AppCompatActivity context, int strResId) {
        setTitle(context, context.getString(strResId));
    }

    public static void setBackgroundDrawable(AppCompatActivity context, Drawable drawable) {
        if (context.getSupportActionBar() != null) {
            context.getSupportActionBar().setBackgroundDrawable(drawable);

        }
    }

    /**
     * Returns 0 when there is no support action bar, otherwise the height the bar reports.
     */
    public static int getHeight(AppCompatActivity context) {
        int hght = 0;
        if (context.getSupportActionBar() != null) {
            hght = context.getSupportActionBar().getHeight();
        }
        return hght;
    }

    public static void setCustomView(AppCompatActivity context, View view) {
        if (context.getSupportActionBar() != null) {
            context.getSupportActionBar().setCustomView(view);

        }
    }

    /**
     * An IllegalStateException from the bar is caught and only its message logged, so callers
     * never see that exception.
     */
    public static void setDisplayShowCustomEnabled(AppCompatActivity context, boolean visible) {
        try {
            if (context.getSupportActionBar() != null) {
                context.getSupportActionBar().setDisplayShowCustomEnabled(visible);
            }
        } catch (IllegalStateException ex) {
            AndroidLogger.logException(ex.getMessage());
        }
    }

    /**
     * color goes through Color.parseColor, which accepts forms like "#RRGGBB" or "#AARRGGBB" and
     * throws IllegalArgumentException for text it cannot parse; "#FF0000" gives solid red.
     */
    public static void setColor(AppCompatActivity context, String color) {
        if (context.getSupportActionBar() != null) {
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(color));
            context.getSupportActionBar().setBackgroundDrawable(colorDrawable);
        }
    }


    /**
     * Turns off the show/hide animation by reflection in two stages; every failure is caught, so
     * when neither route works the call only logs.
     */
    public static void disableShowHideAnimation(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        try // Use setShowHideAnimationEnabled when the action bar has it
        {
            // getDeclaredMethod finds only methods declared on the bar's exact runtime class, not
            // inherited ones; a missing method raises NoSuchMethodException and falls through to
            // the catch.
            Method method = actionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
            method.invoke(actionBar, false);
        } catch (Exception ex) // Otherwise change the wrapped action bar's fields directly
        {
            try {
                Field actionBarField;

                // Fallback: read the mActionBar field declared on the runtime class's superclass,
                // then on that wrapped object set mShowHideAnimationEnabled to false and clear
                // mCurrentShowAnim to null.
                actionBarField = actionBar.getClass().getSuperclass().getDeclaredField("mActionBar");
                actionBarField.setAccessible(true);
                Object icsActionBar = actionBarField.get(actionBar);
                Field mShowHideAnimationEnabledField = icsActionBar.getClass().getDeclaredField("mShowHideAnimationEnabled");
                mShowHideAnimationEnabledField.setAccessible(true);
                mShowHideAnimationEnabledField.set(icsActionBar, false);

                Field currentShowAnimField = icsActionBar.getClass().getDeclaredField("mCurrentShowAnim");
                currentShowAnimField.setAccessible(true);
                currentShowAnimField.set(icsActionBar, null);
            } catch (Exception ex2) {
                // Any reflection failure, such as a missing field, is logged and otherwise
                // ignored.
                L.e(ex2);
            }
        }
    }

    // Layers the given drawable over a solid background of the given color
    public static LayerDrawable getBgPattern(int backgroundColor, Drawable drawable) {
        // An empty color array followed by setColor gives a solid fill; as the first layer it sits
        // below drawable, so transparent parts of drawable show the background color.
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{});
        g.setColor(backgroundColor);
        return new LayerDrawable(new Drawable[]{g, drawable});
    }

    /**
     * Paints the support action bar with a fixed black color; unlike most helpers here it does not
     * check for a null bar, so the activity must have one.
     */
    public static void makeActionBarThemeColored(AppCompatActivity activity) {

        String THEME_COLOR = "#000000";

        int themeColor = Color.parseColor(THEME_COLOR);
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));

    }

}
