package com.obvomex.ObvoMex.data;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.request.TicketBuyerInfo;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.cart.SaleLockId;
import com.obvomex.ObvoMex.dao.ShopifyDraftCreated;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers around the API clients. Methods taking an OnResultListener start a new thread
 * per call and deliver the response on the main thread. Methods returning Response run on the
 * caller's thread.
 */
public class RestContext {


    public static final String TAG = RestContext.class.getSimpleName();
    /**
     * Bound to the main looper when the class loads, so every posted listener call runs on the UI
     * thread no matter which thread made the request.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());



    public static void CommentLikeApi(String threadId, final String comment_id, final String liked, String reaction_type, final OnResultListener<Response> resultListener) {
        final APIRequest request = new APIRequest();

        // Path ids are positional: thread id first, then comment id.
        request.setPathIds(threadId, comment_id);
        request.setQueryParameter("liked", liked);
        request.setQueryParameter("reaction_type", reaction_type);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.CommentLikeApi, request, TAG);
                // A null listener does not stop the request; it is still sent and its result is
                // discarded.
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();

    }


    public static void commentReportApi(String threadId, final String comment_id, final OnResultListener<Response> resultListener) {
        final APIRequest request = new APIRequest();

        request.setPathIds(threadId, comment_id);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.CommentReportApi, request, TAG);
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();

    }


    public static void deleteCommentApi(String threadId, final String comment_id, final OnResultListener<Response> resultListener) {
        final APIRequest request = new APIRequest();

        request.setPathIds(threadId, comment_id);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.CommentDeleteApi, request, TAG);
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();

    }

    public static void ShareCountApi(String threadId, final OnResultListener<Response> resultListener) {
        final APIRequest request = new APIRequest();

        request.setPathIds(threadId);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetShareCount, request, TAG);
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();

    }

    public static void deleteThreadApi(String communityId, String threadId, final OnResultListener<Response> resultListener) {

        final APIRequest request = new APIRequest();

        request.setPathIds(threadId);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.DeleteThreads, request, TAG);
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();

    }

    public static void reportThread(String threadId, final OnResultListener<Response> resultListener) {

        final APIRequest request = new APIRequest();
        request.setPathIds(threadId);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.ReportThread, request, TAG);
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    public static void bookmarkThread(String communityId, String threadId, String bookmark, final OnResultListener<Response> resultListener) {


        final APIRequest request = new APIRequest();
        request.setPathIds(threadId);
        request.setQueryParameter("bookmark", bookmark);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.BookmarkThread, request, TAG);
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();

    }

    public static void bookmarkList(Integer page, final OnResultListener<Response> resultListener) {


        final APIRequest request = new APIRequest();
        // The bookmark list is always requested with bookmarked fixed to "true"; only the page
        // varies.
        request.setQueryParameter("bookmarked", "true");
        // String.valueOf turns a null page into the text "null". The same applies to
        // getCommentList.
        request.setQueryParameter("page", String.valueOf(page));


        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetBookmarkList, request, TAG);
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();

    }

    public static void getCommentList(String threadId, Integer page, String sort_order, final OnResultListener<Response> resultListener) {

        final APIRequest request = new APIRequest();
        request.setPathIds(threadId);
        request.setQueryParameter("page", String.valueOf(page));
        request.setQueryParameter("sort_order", sort_order);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetCommentList, request, TAG);
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }


    //Ticket Requests
    public static Response makePaymentForShopify(TicketPurchaseRequest ticketPurchaseRequest, int videoShoutoutId) {
        APIRequest.Builder apiRequestBuilder = RequestBuilder.getBuilder();

        // With a cart, sale_lock_id is a JSON array with one object per sale lock, plus cart
        // totals. Without a cart, it is the single seat id and no totals are sent. The sale lock
        // list must be non-null; an empty list sends an empty array.
        if (ticketPurchaseRequest.getCartProductPurchase() != null) {
            JSONArray saleLockArray = new JSONArray();
            for (int i = 0; i < ticketPurchaseRequest.getCartProductPurchase().getSale_lock_id().size(); i++) {
                SaleLockId saleId = ticketPurchaseRequest.getCartProductPurchase().getSale_lock_id().get(i);
                JSONObject jsonObject = new JSONObject();

                // If a put fails, the partly filled object is not added, so that sale lock is
                // dropped while the rest of the request still goes out.
                try {
                    jsonObject.put("id", saleId.getId());
                    jsonObject.put("is_gifted", saleId.isIs_gifted());
                    // String concatenation turns a null gift message into the text "null" rather
                    // than leaving the key out.
                    jsonObject.put("gift_msg", "" + saleId.getGift_msg());
                    saleLockArray.put(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            apiRequestBuilder.setFormKeyValue("sale_lock_id", saleLockArray);
            apiRequestBuilder.setFormKeyValue("total_price", ticketPurchaseRequest.getCartProductPurchase().getTotal_price());
            apiRequestBuilder.setFormKeyValue("total_quantity", ticketPurchaseRequest.getCartProductPurchase().getTotal_quantity());

        } else {
            apiRequestBuilder.setFormKeyValue("sale_lock_id", ticketPurchaseRequest.getSeat_id());
        }

        apiRequestBuilder.setFormKeyValue("screen_type", "2");
        apiRequestBuilder.setFormKeyValue("device_type", "android");
        apiRequestBuilder.setFormKeyValue("idempotency_key", ticketPurchaseRequest.getIdempotency_key());
        apiRequestBuilder.setFormKeyValue("stripeToken", ticketPurchaseRequest.getStripeToken());
        apiRequestBuilder.setFormKeyValue("id", ticketPurchaseRequest.getId());

        Gson gs = new Gson();
        TicketBuyerInfo ticketBuyerInfo = new TicketBuyerInfo();
        ticketBuyerInfo.setFirst_name(ticketPurchaseRequest.getFirst_name()).
                setLast_name(ticketPurchaseRequest.getLast_name()).
                setShipping_address(ticketPurchaseRequest.getShipping_address()).
                setCountry(ticketPurchaseRequest.getCountry()).
                setCity(ticketPurchaseRequest.getCity()).
                setState(ticketPurchaseRequest.getState()).
                setZip_code(ticketPurchaseRequest.getZip_code()).
                setDob(ticketPurchaseRequest.getDob());

        // If the Gson output cannot be parsed back into a JSONObject, buyer_info is left out and
        // the payment request is still sent.
        try {
            apiRequestBuilder.setFormKeyValue("buyer_info", new JSONObject(gs.toJson(ticketBuyerInfo)));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {

            // Reads the shared ShopifyDraftCreated state at call time, so it must already hold the
            // draft order for this purchase. Billing comes from that singleton, while buyer_info
            // comes from ticketPurchaseRequest, so the two can differ.
            if (ShopifyDraftCreated.getInstance().getShopifyOrdersResponse() != null) {
                // same_shipping_address is set to false before the draft order id is read. If
                // anything below throws, the catch keeps the request going with false but without
                // shopify_order_id or billing_address_attributes.
                apiRequestBuilder.setFormKeyValue("same_shipping_address", false);

                apiRequestBuilder.setFormKeyValue("shopify_order_id", String.valueOf(ShopifyDraftCreated.getInstance().getShopifyOrdersResponse().getDraft_order().getId()));

                JSONObject billingJsonObject = new JSONObject();

                billingJsonObject.put("first_name", ShopifyDraftCreated.getInstance().first_name);
                billingJsonObject.put("last_name", ShopifyDraftCreated.getInstance().last_name);
                billingJsonObject.put("address", ShopifyDraftCreated.getInstance().shipping_address);
                billingJsonObject.put("city", ShopifyDraftCreated.getInstance().city);
                billingJsonObject.put("zip_code", ShopifyDraftCreated.getInstance().zip_code);
                billingJsonObject.put("country", ShopifyDraftCreated.getInstance().country);
                billingJsonObject.put("state", ShopifyDraftCreated.getInstance().state);

                apiRequestBuilder.setFormKeyValue("billing_address_attributes", billingJsonObject);

            } else {
                apiRequestBuilder.setFormKeyValue("same_shipping_address", true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        // video_shoutout_id is added to the built request with setKeyValue, not as a form field.
        // It is sent only when the id is above zero, so 0 or a negative value leaves it out.
        APIRequest apiRequest = apiRequestBuilder.build();
        if (videoShoutoutId > 0)
            apiRequest.setKeyValue("video_shoutout_id", videoShoutoutId);

        return getApiClient().requestSync(RequestType.MakePayment, apiRequest);
    }


    /**
     * Same sale lock layout as the payment call, but each entry carries VIP discount fields
     * instead of gift fields. Buyer info also includes email, phone and gender.
     */
    public static Response getShopifyShippingAddress(TicketPurchaseRequest ticketPurchaseRequest) {
        APIRequest.Builder apiRequestBuilder = RequestBuilder.getBuilder();

        if (ticketPurchaseRequest.getCartProductPurchase() != null) {
            JSONArray saleLockArray = new JSONArray();
            for (int i = 0; i < ticketPurchaseRequest.getCartProductPurchase().getSale_lock_id().size(); i++) {
                SaleLockId saleId = ticketPurchaseRequest.getCartProductPurchase().getSale_lock_id().get(i);
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("id", saleId.getId());
                    jsonObject.put("vip_discount_available", saleId.isVip_discount_available());
                    jsonObject.put("discount_percentage", "" + saleId.getDiscount_percentage());
                    saleLockArray.put(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            apiRequestBuilder.setFormKeyValue("sale_lock_id", saleLockArray);
            apiRequestBuilder.setFormKeyValue("total_price", ticketPurchaseRequest.getCartProductPurchase().getTotal_price());
            apiRequestBuilder.setFormKeyValue("total_quantity", ticketPurchaseRequest.getCartProductPurchase().getTotal_quantity());
        } else {
            apiRequestBuilder.setFormKeyValue("sale_lock_id", ticketPurchaseRequest.getSeat_id());
        }



        apiRequestBuilder.setFormKeyValue("screen_type", "2");
        apiRequestBuilder.setFormKeyValue("device_type", "android");
        apiRequestBuilder.setFormKeyValue("idempotency_key", ticketPurchaseRequest.getIdempotency_key());
        // These top-level discount fields come from the ShopifyDraftCreated singleton, not from
        // ticketPurchaseRequest. Whatever it holds at call time is sent.
        apiRequestBuilder.setFormKeyValue("vip_discount_available", ShopifyDraftCreated.getInstance().isVip_discount_available());
        apiRequestBuilder.setFormKeyValue("discount_percentage", String.valueOf(ShopifyDraftCreated.getInstance().getDiscount_percentage()));

        Gson gs = new Gson();
        TicketBuyerInfo ticketBuyerInfo = new TicketBuyerInfo();
        ticketBuyerInfo.setFirst_name(ticketPurchaseRequest.getFirst_name()).
                setLast_name(ticketPurchaseRequest.getLast_name()).
                setEmail(ticketPurchaseRequest.getEmail()).
                setPhone(ticketPurchaseRequest.getPhone()).
                setGender(ticketPurchaseRequest.getGender()).
                setShipping_address(ticketPurchaseRequest.getShipping_address()).
                setCountry(ticketPurchaseRequest.getCountry()).
                setCity(ticketPurchaseRequest.getCity()).
                setState(ticketPurchaseRequest.getState()).
                setZip_code(ticketPurchaseRequest.getZip_code()).
                setDob(ticketPurchaseRequest.getDob());

        try {
            apiRequestBuilder.setFormKeyValue("buyer_info", new JSONObject(gs.toJson(ticketBuyerInfo)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getApiClient().requestSync(RequestType.ShopifyOrders, apiRequestBuilder.build());
    }

    /**
     * Always sends the single seat id, even if a cart is attached. It sends no idempotency_key, id
     * or totals. The boolean flags are sent as "true"/"false" strings both at top level and again
     * inside buyer_info.
     */
    public static Response makePaymentForZeroPrice(TicketPurchaseRequest ticketPurchaseRequest) {
        APIRequest.Builder apiRequestBuilder = RequestBuilder.getBuilder();
        apiRequestBuilder.setFormKeyValue("sale_lock_id", ticketPurchaseRequest.getSeat_id());
        apiRequestBuilder.setFormKeyValue("screen_type", "2");
        apiRequestBuilder.setFormKeyValue("device_type", "android");
        apiRequestBuilder.setFormKeyValue("stripeToken", ticketPurchaseRequest.getStripeToken());
        apiRequestBuilder.setFormKeyValue("save", ticketPurchaseRequest.getSave());
        apiRequestBuilder.setFormKeyValue("parmanent_add", "" + ticketPurchaseRequest.isParmanent_add());
        apiRequestBuilder.setFormKeyValue("is_gifted", "" + ticketPurchaseRequest.isIs_gifted());
        apiRequestBuilder.setFormKeyValue("gift_msg", "" + ticketPurchaseRequest.getGift_msg());
        apiRequestBuilder.setFormKeyValue("send_reciept", "" + ticketPurchaseRequest.isSend_reciept());


        Gson gs = new Gson();
        TicketBuyerInfo ticketBuyerInfo = new TicketBuyerInfo();
        ticketBuyerInfo.setFirst_name(ticketPurchaseRequest.getFirst_name()).
                setLast_name(ticketPurchaseRequest.getLast_name()).
                setParmanent_add("" + ticketPurchaseRequest.isParmanent_add()).
                setIs_gifted("" + ticketPurchaseRequest.isIs_gifted()).
                setSend_reciept("" + ticketPurchaseRequest.isSend_reciept()).
                setGift_msg("" + ticketPurchaseRequest.getGift_msg()).
                setEmail(ticketPurchaseRequest.getEmail()).
                setPhone(ticketPurchaseRequest.getPhone()).
                setGender(ticketPurchaseRequest.getGender()).
                setShipping_address(ticketPurchaseRequest.getShipping_address()).
                setCountry(ticketPurchaseRequest.getCountry()).
                setCity(ticketPurchaseRequest.getCity()).
                setState(ticketPurchaseRequest.getState()).
                setZip_code(ticketPurchaseRequest.getZip_code()).
                setDob(ticketPurchaseRequest.getDob());

        try {
            apiRequestBuilder.setFormKeyValue("buyer_info", new JSONObject(gs.toJson(ticketBuyerInfo)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getApiClient().requestSync(RequestType.MakePayment, apiRequestBuilder.build());
    }

    public static Response unBlockSeats(String seat_id) {
        APIRequest.Builder apiRequestBuilder = RequestBuilder.getBuilder();

        apiRequestBuilder.setPathIds(seat_id);

        return getApiClient().requestSync(RequestType.UnBlockSeats, apiRequestBuilder.build());
    }

    public static Response unBlockCarMerchandise(List<String> cartProductPurchase) {

        RequestBuilder.UnBlockMerchandiseCartBuilder unBlockMerchandiseCartBuilder = RequestBuilder.getUnBlockMerchandiseCartBuilder();
        unBlockMerchandiseCartBuilder.setCommunityId(AppDelegate.getInstance().getCurrentCommunityId());
        unBlockMerchandiseCartBuilder.setPurchases(cartProductPurchase);

        return AppDelegate.getAPIClient().
                requestSync(RequestType.BlockMerchandiseCart, unBlockMerchandiseCartBuilder.build());
    }

    /**
     * Releases the listed cart purchases for the current community using the
     * UnBlockCartMerchandise request type.
     */
    public static Response unBlockCarMerchandiseCart(List<String> cartProductPurchase) {

        RequestBuilder.UnBlockMerchandiseCartBuilder unBlockMerchandiseCartBuilder = RequestBuilder.getUnBlockMerchandiseCartBuilder();
        unBlockMerchandiseCartBuilder.setCommunityId(AppDelegate.getInstance().getCurrentCommunityId());
        unBlockMerchandiseCartBuilder.setPurchases(cartProductPurchase);

        return AppDelegate.getAPIClient().
                requestSync(RequestType.UnBlockCartMerchandise, unBlockMerchandiseCartBuilder.build());
    }

    /**
     * Sends this device's UDID and the current community id along with the sale lock id as path id
     * and the shipping handle.
     */
    public static Response alignShippingLine(String sale_lock_id, String handle) {
        RequestBuilder.AlignShippingLineBuilder alignShippingLineBuilder = RequestBuilder.getShippingLineBuilder();
        alignShippingLineBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
        alignShippingLineBuilder.setCommunityId(AppDelegate.getInstance().getCurrentCommunityId());
        alignShippingLineBuilder.setPathIds(sale_lock_id);
        alignShippingLineBuilder.setHandle(handle);

        return getApiClient().requestSync(RequestType.UpdateShippingLine, alignShippingLineBuilder.build());
    }

    public static Response unBlockMerchandise(String seat_id) {
        APIRequest.Builder apiRequestBuilder = RequestBuilder.getBuilder();
        apiRequestBuilder.setPathIds(seat_id);

        return getApiClient().requestSync(RequestType.UnMerchandise, apiRequestBuilder.build());
    }

    private static Response resendVerificationLink() {
        RequestBuilder.PageBuilder verifyEmailBuilder = RequestBuilder.getPageBuilder();
        return getApiClient().requestSync(RequestType.ResendVerifyLink, verifyEmailBuilder.build());
    }

    /**
     * Runs updateUserEmail on a new thread and hands the response to the listener on the main
     * thread.
     */
    public static void updateEmailAsynk(final String userEmail, final OnResultListener<Response> listener) {


        new Thread(new Runnable() {
            public void run() {
                final Response response = updateUserEmail(userEmail);

                if (listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs deleteUserAccount on a new thread and hands the response to the listener on the main
     * thread.
     */
    public static void deleteAccountAsynk(final OnResultListener<Response> listener) {


        new Thread(new Runnable() {
            public void run() {
                final Response response = deleteUserAccount();

                if (listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    private static Response updateUserEmail(String userEmail) {
        RequestBuilder.UserBuilder userBuilder = RequestBuilder.getUserBuilder();
        userBuilder.setEmail(userEmail);
        return getApiClient().requestSync(RequestType.UpdateUserEmail, userBuilder.build());
    }



    /**
     * Needs a signed-in user, since getUser() is dereferenced on the worker thread. It uses
     * Constants.DEFAULT_COMMUNITY_ID rather than the current community.
     */
    private static Response deleteUserAccount() {
        RequestBuilder.UserBuilder userBuilder = RequestBuilder.getUserBuilder();
        userBuilder.setPathIds(AppDelegate.getUserManager().getUser().getId());
        userBuilder.setCommunityId(Constants.DEFAULT_COMMUNITY_ID);

        return getApiClient().requestSync(RequestType.DeleteUserAccount, userBuilder.build());
    }


    /**
     * Returns null without sending anything when there is no access token or it is blank, so
     * callers must check for null.
     */
    public static Response GetDealDetail(String deal_id) {
        Response response = null;
        OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
        if (oAuthAccessToken != null && !StringUtils.isBlank(oAuthAccessToken.getAccessToken())) {
            APIRequest.Builder builder = RequestBuilder.getBuilder();
            builder.setAcccessToken(oAuthAccessToken.getAccessToken());
            builder.setPathIds(deal_id);

            response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetDealDetail, builder.build());

        }
        return response;
    }


    /**
     * The redeem call runs on a new thread, and its response is posted to the listener on the main
     * thread.
     */
    public static void requestRedeemDealAsynk(final String card_id, final String retailerCode, final double coins,
                                              final OnResultListener<Response> listener) {


        new Thread(new Runnable() {
            public void run() {
                final Response response = requestRedeemDeal(card_id, retailerCode, coins);

                if (listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * With CloudFlare enabled, the optimised request type is used and the ObvoMex community id is
     * added as a path id. Otherwise no path id is set. fetchAds and fetchProgrammaticAdsSettings
     * follow the same rule.
     */
    public static Response fetchAdsSettings(String accessToken) {
        RequestBuilder.AdSettingBuilder adSettingBuilder = RequestBuilder.getAdsSettingBuilder();
        adSettingBuilder.setAcccessToken(accessToken);
        RequestType requestType;
        if (AppDelegate.getInstance().doUseCloudFlare()) {
            requestType = RequestType.GetAdSettingOptimised;
            adSettingBuilder.setPathIds(Constants.OBVOMEX_COMMUNITY_ID);
        } else {
            requestType = RequestType.GetAdSetting;
        }
        return AppDelegate.getObvoMexApiClient().requestSync(requestType, adSettingBuilder.build());
    }

    public static void fetchProgrammaticAdsSettings(String accessToken, final OnResultListener<Response> listener) {
        RequestBuilder.AdSettingBuilder adSettingBuilder = RequestBuilder.getAdsSettingBuilder();
        adSettingBuilder.setAcccessToken(accessToken);
        final RequestType requestType;
        if (AppDelegate.getInstance().doUseCloudFlare()) {
            requestType = RequestType.GetProgrammaticAdSettingOptimised;
            adSettingBuilder.setPathIds(Constants.OBVOMEX_COMMUNITY_ID);
        } else {
            requestType = RequestType.GetProgrammaticAdSetting;
        }
        // Unlike the other async helpers, this one starts no thread. The request runs on the
        // caller's thread and only the listener call is posted to the main thread. The null check
        // sits inside the posted runnable, so a post happens even with no listener.
        final Response response = AppDelegate.getObvoMexApiClient().requestSync(requestType, adSettingBuilder.build());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(response);
                }
            }
        });
    }

    public static Response fetchAds(String accessToken, String pageNumber) {
        RequestBuilder.AdsRequestBuilder adsRequestBuilder = RequestBuilder.getAdsRequestBuilder();
        adsRequestBuilder.setAcccessToken(accessToken);
        adsRequestBuilder.setPageNumber(pageNumber);
        RequestType requestType;
        if (AppDelegate.getInstance().doUseCloudFlare()) {
            requestType = RequestType.GetAdsOptimised;
            adsRequestBuilder.setPathIds(Constants.OBVOMEX_COMMUNITY_ID);
        } else {
            requestType = RequestType.GetAds;
        }
        return AppDelegate.getObvoMexApiClient().requestSync(requestType, adsRequestBuilder.build());
    }

    public static Response postFeedAdsAnalytics(ArrayList<String> feedAdsAnalyticsIdList, String eventType) {
        // Only a missing token object skips the request and returns null. A token object with a
        // blank access token string still sends.
        OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
        Response response = null;
        if (oAuthAccessToken == null) return response;
        RequestBuilder.AdsAnalyticsBuilder adsAnalyticsBuilder = RequestBuilder.getAdsAnalyticsBuilder();
        adsAnalyticsBuilder.setAcccessToken(oAuthAccessToken.getAccessToken());
        adsAnalyticsBuilder.setIds(feedAdsAnalyticsIdList);
        adsAnalyticsBuilder.setEventType(eventType);
        adsAnalyticsBuilder.setPlatform("android");
        response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.FeedAdsAnalytics, adsAnalyticsBuilder.build());
        return response;
    }


}
