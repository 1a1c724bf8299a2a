/*
 * Shows the server's cart, keeping the items list as the one source that both the adapter and the
 * total read. Every request goes through run, which shows a wait dialog, calls off the main
 * thread, and calls back on the main thread only for a successful response. Each quantity change
 * or removal reloads the whole cart instead of editing the list locally. Checkout turns the lines
 * into hold requests and opens the buyer details screen.
 */
package com.obvomex.ObvoMex.cart.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.cart.CartItem;
import com.obvomex.ObvoMex.cart.CartProductPurchase;
import com.obvomex.ObvoMex.cart.model.BlockCartItemResponse;
import com.obvomex.ObvoMex.cart.model.BlockSeat;
import com.obvomex.ObvoMex.cart.model.CartResponse;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart's lines with their quantities (more, fewer, remove) and the total. Checkout holds
 * every line on the server (which refuses more than the stock or the buyer's limit) and goes on
 * to the buyer's details with navigation 3.
 */
public class ShoppingCartFragment extends BaseFragment {

    /**
     * Shared with CartAdapter and changed only on the main thread, inside loadCart's callback.
     */
    private final ArrayList<CartItem> items = new ArrayList<>();
    private CartAdapter adapter;
    private TextView tvTotal, tvEmpty;
    private View btnCheckout;

    public static ShoppingCartFragment newInstance(Bundle bundle) {
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping_cart, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTotal = view.findViewById(R.id.tvCartTotal);
        tvEmpty = view.findViewById(R.id.tvCartEmpty);
        btnCheckout = view.findViewById(R.id.btnCartCheckout);
        btnCheckout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        btnCheckout.setOnClickListener(v -> checkout());
        RecyclerView recyclerView = view.findViewById(R.id.rvCartItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CartAdapter();
        recyclerView.setAdapter(adapter);
        loadCart();
    }

    private void loadCart() {
        run(() -> RestContext.getCartItems(null), response -> {
            // Cleared first so a reload replaces the list instead of appending to it. If the inner
            // response is not a ResponseList, the cart shows as empty.
            items.clear();
            Response list = ((CartResponse) response).getNewsFeedResponse();
            if (list instanceof ResponseList) {
                for (Object item : (ResponseList<?>) list) {
                    items.add((CartItem) item);
                }
            }
            showCart();
        });
    }

    private void showCart() {
        // The total sums price times quantity over lines with a known price; for example, 2 × 9.50
        // plus 1 × 4.00 gives 23.00. The count sums quantities rather than lines, and includes
        // lines without a price.
        float total = 0;
        int count = 0;
        for (CartItem item : items) {
            count += item.getQuantity();
            if (item.getMerchandise() != null && item.getMerchandise().getPrice() != null) {
                total += item.getMerchandise().getPrice() * item.getQuantity();
            }
        }
        AppSession.getInstance().getMainUser().setCart_count(count);
        tvTotal.setText(AppUtils.formatPrice(total));
        tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // An empty cart disables and dims the checkout button, so checkout is never clicked with
        // no lines.
        btnCheckout.setEnabled(!items.isEmpty());
        btnCheckout.setAlpha(items.isEmpty() ? 0.5f : 1f);
        adapter.notifyDataSetChanged();
    }

    private void changeQuantity(CartItem item, String operation) {
        // The variant id and the operation name select the change, and the quantity argument here
        // is 0. After a success, the cart is reloaded to show the server's result.
        run(() -> RestContext.addToCartOrUpdateQuantity(null, String.valueOf(item.getMerchandise_variant_id()), 0, operation,
                false, null, false), response -> loadCart());
    }

    private void remove(CartItem item) {
        // The cart line id goes in both arguments. After a success, the whole cart is reloaded.
        run(() -> RestContext.deleteCartItem(String.valueOf(item.getId()), String.valueOf(item.getId())), response -> loadCart());
    }

    private void checkout() {
        // One BlockSeat per line, carrying only the cart line id; purchase_id keeps its default of
        // 0.
        final List<BlockSeat> lines = new ArrayList<>();
        for (CartItem item : items) {
            lines.add(new BlockSeat(item.getId()));
        }
        run(() -> RestContext.blockMerchandiseCart(lines), response -> {
            BlockCartItemResponse held = (BlockCartItemResponse) response;
            // The same response is read twice: once as the held lines, and once re-parsed from its
            // raw JSON into purchase totals. With no raw response, the purchase is null and the
            // quantity falls back to 0.
            CartProductPurchase purchase = response.getResponse() != null
                    ? ConversionHelper.objectFromJson(response.getResponse().toString(), CartProductPurchase.class) : null;
            ProductForPurchase product = new ProductForPurchase();
            product.setCartProductPurchase(purchase);
            product.setProduct_title(getString(R.string.cart));
            product.setProduct_type("InternalMerchandise");
            product.setQuantity(purchase != null ? purchase.getTotal_quantity() : 0);
            Bundle productBundle = new Bundle();
            productBundle.putParcelable("product", product);
            Intent intent = new Intent(getActivity(), PersonalInformationActivity.class);
            intent.putExtra("merchandise_cart_info", held);
            intent.putExtra("navigation", 3);
            intent.putExtra("productBundle", productBundle);
            // A copy of the lines travels along, so the confirmation screen can list what was
            // bought.
            intent.putParcelableArrayListExtra("cart_items", new ArrayList<>(items));
            // Uses request code 5 from the activity; ShoppingCartActivity closes when it sees
            // result code 5.
            getActivity().startActivityForResult(intent, 5);
        });
    }

    private interface Call {
        Response run();
    }

    private interface Done {
        void done(Response response);
    }

    /** Runs the call off the main thread; a failure shows its error, a success goes to done. */
    private void run(final Call call, final Done done) {
        showProgressDialog(R.string.dialog_msg_wait);
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... voids) {
                try {
                    return call.run();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Response response) {
                // If isAlive reports false, the result is dropped before the dialog or any view is
                // touched.
                if (!isAlive()) return;
                dismissProgressDialog();
                // Null means the call threw, so a generic server error is shown. A failed response
                // shows its own error instead, and done runs for neither case.
                if (response == null) {
                    getBaseActivity().showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
                } else if (!response.isSuccess()) {
                    showResponseError(response);
                } else {
                    done.done(response);
                }
            }
        }.execute();
    }

    private class CartAdapter extends RecyclerView.Adapter<CartAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(getActivity()).inflate(R.layout.item_cart, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Each bind attaches listeners that capture this row's item, so a reused holder acts
            // on the line it currently shows.
            final CartItem item = items.get(position);
            String title = item.getMerchandise() != null ? item.getMerchandise().getTitle() : "";
            holder.title.setText(TextUtils.isEmpty(title) ? "" : title);
            holder.quantity.setText(String.valueOf(item.getQuantity()));
            Float price = item.getMerchandise() != null ? item.getMerchandise().getPrice() : null;
            // Shows the line total; for example, price 4.50 at quantity 3 shows 13.50. It stays
            // blank when the price is missing.
            holder.price.setText(price != null ? AppUtils.formatPrice(price * item.getQuantity()) : "");
            holder.plus.setOnClickListener(v -> changeQuantity(item, "increment"));
            holder.minus.setOnClickListener(v -> {
                // At quantity 1, minus removes the line instead of decrementing it, so this button
                // never sends a line to 0.
                if (item.getQuantity() > 1) changeQuantity(item, "decrement");
                else remove(item);
            });
            holder.remove.setOnClickListener(v -> remove(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView title, quantity, price;
            final View plus, minus, remove;

            Holder(View view) {
                super(view);
                title = view.findViewById(R.id.tvCartItemTitle);
                quantity = view.findViewById(R.id.tvCartItemQuantity);
                price = view.findViewById(R.id.tvCartItemPrice);
                plus = view.findViewById(R.id.btnCartItemPlus);
                minus = view.findViewById(R.id.btnCartItemMinus);
                remove = view.findViewById(R.id.btnCartItemRemove);
            }
        }
    }
}
