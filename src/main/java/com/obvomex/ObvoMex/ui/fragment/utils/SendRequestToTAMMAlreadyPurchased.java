/*
 * Fragment that, once its view is created, sends purchase details taken from its arguments to the
 * server. On a successful reply it copies the returned subscription flags into the session's main
 * user, broadcasts a purchase-success action and finishes a hosting DialogActivity. It then picks
 * a follow-up dialog from the subscription controls read when the view was created. The window
 * ignores touches from before the request until the reply arrives. A nested Builder gathers title,
 * message, tag, cancelable flag and a Parcelable button list into a Bundle and shows a
 * ButtonDialogFragment with them.
 */
package com.obvomex.ObvoMex.ui.fragment.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.custom.LoaderView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SendRequestToTAMMAlreadyPurchased extends BaseFragment implements View.OnClickListener {

    private String token;
    /**
     * Stays -1 only when there are no arguments. With arguments but no "package_id" key, getInt
     * gives 0, and the request then carries "0".
     */
    private int package_id=-1;

    private TextView content_text;

    private String subs_name;

    private static final String TOKEN = "token";
    private static final String SUBS_NAME = "subs_name";
    private static final String TYPE="type";

    /**
     * Holds the listener weakly, so this fragment never keeps it alive.
     */
    private WeakReference mReferenceListener;
    private ProgressBar progressBar;
    private LoaderView loaderView;

    private int subscriptionType;

    /**
     * A type argument equal to 3 is the only case in which the fixed start and end dates are read
     * from the arguments.
     */
    private static final int FIXED_PERIOD=3;
    /**
     * Read once in onCreateView. The reply callback uses this same object, not a fresh copy from
     * the session.
     */
    private SubscriptionControlBean subscriptionControl;

    public SendRequestToTAMMAlreadyPurchased() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        view = inflater.inflate(R.layout.send_to_tamm_purchased, container, false);
        subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();

        try{
            ((LinearLayout) view.findViewById(R.id.frg_dialog_root)).setGravity(Gravity.CENTER);
            progressBar = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
            loaderView = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.loaderview);
            AppUtils.changeIndeterminateProgressColor(getActivity(), progressBar);
            if (getActivity() != null) {
                // Blocks touches on the whole window while the request is in flight. The reply
                // callback clears this flag, but only if the fragment still has an activity.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            try {
                // Hiding the close button keeps the user from closing the host dialog before the
                // reply arrives.
                if (getActivity() instanceof DialogActivity) {
                    ((DialogActivity) getActivity()).getIvClose().setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without arguments, token and subs_name stay null and subscriptionType stays 0, so
            // the fixed-period branch is not taken.
            if (getArguments() != null) {
                token = getArguments().getString(TOKEN);
                subs_name = getArguments().getString(SUBS_NAME);
                subscriptionType = getArguments().getInt(TYPE);
                package_id= getArguments().getInt("package_id");
            }
            // Empty strings are what the request carries for non-fixed types, or when the date
            // keys are missing.
            String startDate="";
            String endDate="";

            if(subscriptionType==FIXED_PERIOD){
                if(getArguments()!=null){
                    // Both keys must exist. If only one is present, both dates stay empty.
                    if(getArguments().containsKey("fixed_start_date") && getArguments().containsKey("fixed_end_date")){
                        try {
                            startDate= getArguments().getString("fixed_start_date");
                            endDate = getArguments().getString("fixed_end_date");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            }



            // package_id goes as a string, for example 42 becomes "42".
            RestContext.sendingPurchaseDetails(token, subscriptionType, subs_name, "" + package_id, startDate, endDate,new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    // When the reply arrives after the fragment has lost its activity, the
                    // callback does nothing at all.
                    if (getActivity() != null) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // The cast expects a successful Response to be a UserSubscription.
                        if (response.isSuccess()) {
                            UserSubscription subscription = (UserSubscription) response;
                            if (subscription != null) {
                                AppSession.getInstance().getMainUser().setIs_obvomex_vip(subscription.is_obvomex_vip());
                            }
                            // Receivers must register for this exact action string to learn of the
                            // purchase.
                            getApplicationContext().sendBroadcast(new Intent("user_vip_purchase_success"));



                            AppSession.getInstance().getMainUser().setCan_access_content(subscription.isCan_access_content());
                            AppSession.getInstance().getMainUser().setFixed_price_subscription(subscription.isFixed_price_subscription());



                            Log.e("Sent to tamm server", "sent to tamm server updated");
                            // Finishes the host dialog before any follow-up dialog is launched.
                            if(getActivity()!=null && getActivity() instanceof DialogActivity){
                                if(!getActivity().isFinishing())((DialogActivity)getActivity()).finish();
                            }

                            // Fixed price enabled, user on fixed price, no access: the "will begin
                            // on" dialog appears. Enabled with fixed price and access: thank-you
                            // dialog. Enabled, user not on fixed price: no dialog. Disabled:
                            // thank-you dialog.
                            if(subscriptionControl.isFixed_price_enabled()){
                                if(AppSession.getInstance().getMainUser().isFixed_price_subscription()){
                                    if(!AppSession.getInstance().getMainUser().isCan_access_content()){
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putString("title", "Purchase successful");
                                        // The start date comes from the subscription controls, not
                                        // from the fixed dates in the arguments.
                                        bundle1.putString("msg", "Your VIP Subscription will begin on "+subscriptionControl.getFixed_price_start_date());
                                        new DialogActivity.Builder(getActivity())
                                                .fragmentClass(ContentNotAccessDialougeFragment.class)
                                                .transparentBackground(true).dimBackground(true).withExtras(bundle1).enableCloseButton(false).show();
                                    }else{
                                        showVipDialogueSuccess();
                                    }
                                }
                            }else{
                                showVipDialogueSuccess();
                            }


                        }

                        // Runs after both success and failure, so any reply closes the host. The
                        // isFinishing check keeps a success path that already finished from
                        // calling finish twice.
                        try {
                            if(getActivity()!=null && getActivity() instanceof DialogActivity){
                                if(!getActivity().isFinishing())((DialogActivity)getActivity()).finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception e ){e.printStackTrace();}

        return view;
    }

    /**
     * finish only schedules teardown, so getActivity() below still returns the activity for the
     * strings and the builder. Any exception, such as one from a missing activity, is printed and
     * no dialog appears.
     */
    public synchronized void  showVipDialogueSuccess(){
        try {
            if(getActivity()!=null && getActivity() instanceof DialogActivity){
                if(!getActivity().isFinishing())((DialogActivity)getActivity()).finish();
            }
            Bundle bundle = new Bundle();
            bundle.putString("title", getActivity().getString(R.string.title_thank_you));
            bundle.putString("msg", getActivity().getString(R.string.message_now_vip_user));
            new DialogActivity.Builder(getActivity()).transparentBackground(true).enableCloseButton(false).fragmentClass(ContentNotAccessDialougeFragment.class).dimBackground(true)
                    .withExtras(bundle).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Builder setListener(IDialogListener listener) {
        mReferenceListener = new WeakReference<>(listener);
        return null;
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Button description carried inside the Builder's argument Bundle as a Parcelable list.
     */
    private static class DialogButton implements Parcelable {

        private String tag;
        private String text;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public DialogButton(String tag, String text) {
            this.tag = tag;
            this.text = text;
        }

        /**
         * Reads tag, then text. This must match the order in writeToParcel, or the two fields
         * swap.
         */
        public DialogButton(Parcel in) {
            tag = in.readString();
            text = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tag);
            dest.writeString(text);
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors.
            return 0;
        }

        public static final Creator<DialogButton> CREATOR = new Creator<DialogButton>() {
            @Override
            public DialogButton createFromParcel(Parcel in) {
                return new DialogButton(in);
            }

            @Override
            public DialogButton[] newArray(int size) {
                return new DialogButton[size];
            }
        };
    }

    /**
     * Collects dialog arguments under the keys "title", "msg", "tag", "cancelable" and "buttons",
     * which ButtonDialogFragment receives as its arguments.
     */
    public static class Builder {

        Bundle mArgs;
        WeakReference<IDialogListener> mReferenceListener;

        public Builder() {
            // The weak reference to null makes get() return null when no listener is set.
            mArgs = new Bundle(4);
            mReferenceListener = new WeakReference<IDialogListener>(null);
        }

        public Builder(String title, String msg) {
            this();
            mArgs.putString("title", title);
            mArgs.putString("msg", msg);
        }

        /**
         * The tag also becomes the fragment-manager tag used when the dialog is shown.
         */
        public Builder(String title, String msg, String tag) {
            this();
            mArgs.putString("title", title);
            mArgs.putString("msg", msg);
            mArgs.putString("tag", tag);
        }

        public Builder setTitle(String title) {
            mArgs.putString("title", title);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mArgs.putBoolean("cancelable", cancelable);
            return this;
        }

        public Builder setMsg(String msg) {
            mArgs.putString("msg", msg);
            return this;
        }

        public Builder setTag(String tag) {
            mArgs.putString("tag", tag);
            return this;
        }

        /**
         * Creates the list on first use, then appends. Calling addButton("ok","OK") and then
         * addButton("no","Cancel") stores two buttons in that order.
         */
        public Builder addButton(String tag, String text) {
            if (mArgs.getParcelableArrayList("buttons") == null)
                mArgs.putParcelableArrayList("buttons", new ArrayList());
            ArrayList<DialogButton> buttons = mArgs.getParcelableArrayList("buttons");
            buttons.add(new DialogButton(tag, text));
            mArgs.putParcelableArrayList("buttons", buttons);

            return this;
        }

        public Builder setListener(IDialogListener listener) {
            mReferenceListener = new WeakReference<IDialogListener>(listener);
            return this;
        }

        /**
         * Returns null and shows nothing while AppDelegate.isVideoActivity is true.
         */
        public ButtonDialogFragment showDialog(FragmentActivity context) {
            ButtonDialogFragment fragment = null;
            if (!AppDelegate.isVideoActivity) {
                fragment = (ButtonDialogFragment) Fragment.instantiate(context, ButtonDialogFragment.class.getName(), mArgs);
                // Passes the listener strongly. It is null if the listener was never set or has
                // been collected.
                fragment.setDialogListener(mReferenceListener.get());
                // The tag is null when neither setTag nor the three-argument constructor supplied
                // one.
                fragment.show(context.getSupportFragmentManager(), mArgs.getString("tag"));
            }
            return fragment;

        }
    }
}
