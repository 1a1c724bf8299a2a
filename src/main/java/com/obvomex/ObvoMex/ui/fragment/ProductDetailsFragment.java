/*
 * Shows a merchandise product read from a nested bundle: its title, chosen variants, total price,
 * gift note, reward coins and image. On first creation it starts CountDownSingleton for the
 * purchase id, and it reattaches the countdown views on each resume. Continue forwards all
 * arguments plus the concert info to the personal-information step, as a fragment or an activity.
 * Back press releases the hold through UnBlockMerchandiseAsyncTask.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity;
import com.obvomex.ObvoMex.ui.merchandise.UnBlockMerchandiseAsyncTask;
import com.obvomex.ObvoMex.uiModel.VariantSelModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.Collections;

/**
 * The order of a held merchandise variant: the product, its variants and quantity, the price and
 * the coins it earns, with the hold's countdown. Continue goes to the buyer's details; leaving
 * gives the held item back.
 */
public class ProductDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys. arguments() writes them and onCreate reads them, and the order confirmation
     * reads the "productBundle"/"product" pair too, so all of these must match.
     */
    private static final String MERCHANDISE_INFO = "merchandise_info";
    private static final String PRODUCT_BUNDLE = "productBundle";
    private static final String PRODUCT = "product";
    private static final String REWARD_AMOUNT = "shopping_reward_amount";

    private MerchandiseResponseBean merchandiseInfo;
    private ProductForPurchase product;
    private TextView tvTime;
    private LinearLayout llTimer;

    /**
     * Builds the arguments this fragment expects, with the product nested in its own bundle under
     * "productBundle".
     */
    public static Bundle arguments(MerchandiseResponseBean merchandiseInfo, ProductForPurchase product, int rewardAmount) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(MERCHANDISE_INFO, merchandiseInfo);
        Bundle productBundle = new Bundle();
        productBundle.putParcelable(PRODUCT, product);
        bundle.putBundle(PRODUCT_BUNDLE, productBundle);
        bundle.putInt(REWARD_AMOUNT, rewardAmount);
        return bundle;
    }

    public static ProductDetailsFragment newInstance(Bundle bundle) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        merchandiseInfo = getArguments().getParcelable(MERCHANDISE_INFO);
        Bundle productBundle = getArguments().getBundle(PRODUCT_BUNDLE);
        // A missing nested bundle leaves product null.
        product = productBundle != null ? productBundle.getParcelable(PRODUCT) : null;
        // This runs only on first creation. After recreation the saved state is non-null, and the
        // countdown already running is not restarted.
        if (savedInstanceState == null && merchandiseInfo != null) {
            // The purchase id is passed as a one-item list of text, so id 42 gives ["42"]. The two
            // false flags are passed as they stand.
            CountDownSingleton.getInstance().init(Collections.singletonList(String.valueOf(merchandiseInfo.getPurchaseId())), false, false);
            if (AppSession.getInstance().getCommunity() != null && AppSession.getInstance().getCommunity().getItem_lock_time() != null) {
                // The lock time is in minutes: 10 gives 10 × 60 × 1000 = 600000 ms. With no
                // community or no lock time, the countdown is initialised but not started.
                CountDownSingleton.getInstance().startTimer(AppSession.getInstance().getCommunity().getItem_lock_time() * 60 * 1000L);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTime = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvTime);
        llTimer = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.llTimer);
        View btnContinue = view.findViewById(R.id.btnProductContinue);
        btnContinue.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        btnContinue.setOnClickListener(this);
        // Without a product, Continue still passes the arguments on, but the detail views keep
        // their layout defaults.
        if (product == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.tvProductTitle)).setText(product.getProduct_title());
        StringBuilder variants = new StringBuilder();
        if (product.getArlModel() != null) {
            for (VariantSelModel model : product.getArlModel()) {
                // Each variant goes on its own line, for example "Size: M\nColor: Blue".
                if (variants.length() > 0) variants.append('\n');
                variants.append(model.getVariantTitle()).append(": ").append(model.getVariantName());
            }
        }
        ((TextView) view.findViewById(R.id.tvProductVariants)).setText(variants);
        if (product.getConcert() != null && !TextUtils.isEmpty(product.getConcert().getPrice())) {
            // The unit price string is multiplied by the quantity, so "12.50" and 2 give 25.0.
            // parseFloat throws on a price that is not a number.
            float total = Float.parseFloat(product.getConcert().getPrice()) * product.getQuantity();
            ((TextView) view.findViewById(R.id.tvProductPrice)).setText(AppUtils.formatPrice(total));
        }
        TextView tvGift = view.findViewById(R.id.tvProductGiftMessage);
        tvGift.setVisibility(product.isAGift() ? View.VISIBLE : View.GONE);
        tvGift.setText(product.getGiftComments());
        int reward = getArguments().getInt(REWARD_AMOUNT, 0);
        TextView tvReward = view.findViewById(R.id.tvProductReward);
        // A missing reward key gives 0, which hides the line. Only a positive reward is shown.
        tvReward.setVisibility(reward > 0 ? View.VISIBLE : View.GONE);
        // A reward of 50 fills the string with "50" and the coin label in lower case.
        tvReward.setText(getString(R.string.txt_reward_on_purchase, String.valueOf(reward), getString(R.string.label_coins).toLowerCase()));
        if (!TextUtils.isEmpty(product.getImage_url())) {
            ImageHelper.displayDefaultImage(product.getImage_url(), (ImageView) view.findViewById(R.id.ivProductImage));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CountDownSingleton.getInstance().setView(tvTime, llTimer);
    }

    @Override
    public void onClick(View v) {
        // Copies all incoming arguments so that the product, merchandise info and reward reach the
        // next step, then adds the product's concert under "concert_info".
        Bundle bundle = new Bundle(getArguments());
        if (product != null) {
            bundle.putParcelable("concert_info", product.getConcert());
        }
        // With fl_container present the next step is a fragment; otherwise it is a new activity
        // started with request code 5.
        if (getActivity().findViewById(R.id.fl_container) != null) {
            getBaseActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, PersonalInfoFragment.newInstance(bundle))
                    .addToBackStack(PersonalInfoFragment.class.getSimpleName()).commit();
        } else {
            Intent intent = new Intent(getActivity(), PersonalInformationActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 5);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 5 is passed up so that the whole checkout chain finishes.
        if (resultCode == 5) {
            getActivity().setResult(5, new Intent());
            getActivity().finish();
        }
    }

    /** Leaving the order gives the held item back on the server. */
    @Override
    public boolean onBackPressed() {
        if (merchandiseInfo != null) {
            // Releases the hold on the purchase id. The third argument is true when the host has
            // no fl_container, that is, when this screen runs as its own activity.
            new UnBlockMerchandiseAsyncTask(Collections.singletonList(String.valueOf(merchandiseInfo.getPurchaseId())),
                    getActivity(), getActivity().findViewById(R.id.fl_container) == null, false).execute();
            // With merchandise info, this returns true in fragment mode and false in activity
            // mode. Without merchandise info, it always returns true.
            return getActivity().findViewById(R.id.fl_container) != null;
        }
        return true;
    }
}
