package com.obvomex.ObvoMex.data;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.EditListRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.request.ThreadListRequest;
import com.obvomex.ObvoMex.api.model.request.TicketBuyerInfo;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.cart.SaleLockId;
import com.obvomex.ObvoMex.donation.model.DonationPaymentRequest;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that build API requests. The methods taking an OnResultListener run the request
 * on a new thread and hand the Response back through uiHandler. The methods returning Response run
 * the request on the caller's thread.
 */
public class RestContext {
    public static final String TAG;
    private static final Handler uiHandler;

    public static void getSingleCardMovieAsync(final String cardID,
                                               final Context context, final OnResultListener<Response> resultListener) {
        // Every call starts its own thread. Results of overlapping calls can arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Location location = AppDelegate.getInstance().getCurrentLocation();
                String lat = null;
                String lng = null;
                // Without a known location, lat and lng stay null and are passed on as null.
                if (location != null) {
                    // Concatenating with "" turns the double into its decimal text.
                    lat = location.getLatitude() + "";
                    lng = location.getLongitude() + "";
                }


                OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                String age = null;
                String gender = null;
                // Age and gender are filled only for a signed-in, non-guest user. Otherwise both
                // stay null and are passed as null.
                if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                    try {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            String birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                            // The pattern requires formatBirthDate to produce MM/dd/yyyy. Any
                            // parse failure is caught below and logged, age stays null, and the
                            // request is still made.
                            DateTime dobDate = DateTime.parse(birthDate, DateTimeFormat.forPattern("MM/dd/yyyy"));
                            // Age is the current year minus the birth year, and month and day are
                            // not considered. For a user born in year Y, the value is the current
                            // year minus Y for the whole year, even before this year's birthday.
                            String age1 = DateTime.now().minusYears(dobDate.year().get()).getYear() + "";
                            age = age1;
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                    gender = AppSession.getInstance().getMainUser().getGender();
                    if (gender != null) {
                        // Gender is sent in lower case. A null gender is passed as null.
                        gender = gender.toLowerCase();
                    }
                }

                // With no access token, no request is made and the listener receives null, so
                // listeners must handle a null Response.
                final Response movieResponse = oAuthAccessToken != null ?
                        getMovieDetailsSingleItem(oAuthAccessToken.getAccessToken(), "" + cardID, "1", lat, lng, age, gender, context) : null;

                // The listener runs through uiHandler, never on this worker thread.
                RestContext.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultListener != null) {
                            resultListener.onResult(movieResponse);
                        }
                    }
                });
            }


        }).start();
    }

    public static void resendVerifyLinkAsynk(final OnResultListener<Response> onResultListener) {

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = resendVerificationLink();
                if (onResultListener != null) {
                    // When no listener is given, nothing is posted to uiHandler.
                    final Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    RestContext.uiHandler.post(runnable1);
                }

            }
        };
        new Thread(runnable).start();
    }

    public static void requestSelfPublishVerifiedUSerdDetail(final String pageId, final OnResultListener<Response> onResultListener) {

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
                builder.setPathIds(pageId);
                final Response response = AppDelegate.getAPIClient().requestSync(RequestType.GetUserVerifiedDetails, builder.build(), "VerfiedUserDetail");
                final Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        // In this method the callback is always posted, and the null check runs on
                        // the handler's thread.
                        if (onResultListener != null) {
                            onResultListener.onResult(response);
                        }
                    }
                };
                RestContext.uiHandler.post(runnable1);

            }
        };
        new Thread(runnable).start();
    }


    /**
     * No thread is started. The request runs on the caller's thread, and its Response is returned
     * directly.
     */
    public static Response getCreditCards() {
        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        return getApiClient().requestSync(RequestType.GetCreditCards, builder.build());
    }

    public static Response saveCreditCard(String stripeToken, boolean save) {
        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setFormKeyValue("stripeToken", stripeToken);
        // save is sent as the string "true" or "false".
        builder.setFormKeyValue("save", save ? "true" : "false");
        return getApiClient().requestSync(RequestType.SaveCreditCard, builder.build());
    }

    /**
     * cardId is passed as the path id, not as a form field.
     */
    public static Response deleteCreditCard(String cardId) {
        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(cardId);
        return getApiClient().requestSync(RequestType.DeleteCreditCard, builder.build());
    }

    /**
     * Runs the payment request on the caller's thread and returns its Response.
     */
    public static Response makePayment(TicketPurchaseRequest ticketPurchaseRequest, int videoShoutoutPublishTypeId) {
        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        // sale_lock_id takes one of two shapes. For a cart purchase it is a JSON array with one
        // object per locked item. Otherwise it is the single seat id.
        if (ticketPurchaseRequest.getCartProductPurchase() != null) {

            JSONArray array = new JSONArray();
            for (int i = 0; i < ticketPurchaseRequest.getCartProductPurchase().getSale_lock_id().size(); i++) {
                SaleLockId saleLockId = ticketPurchaseRequest.getCartProductPurchase().getSale_lock_id().get(i);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", saleLockId.getId());
                    jsonObject.put("is_gifted", saleLockId.isIs_gifted());
                    // Concatenating with "" turns a null gift message into the text "null" rather
                    // than omitting it.
                    jsonObject.put("gift_msg", saleLockId.getGift_msg() + "");
                    array.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            builder.setFormKeyValue("sale_lock_id", array);
            builder.setFormKeyValue("total_price", ticketPurchaseRequest.getCartProductPurchase().getTotal_price());
            builder.setFormKeyValue("total_quantity", ticketPurchaseRequest.getCartProductPurchase().getTotal_quantity());
        } else {
            builder.setFormKeyValue("sale_lock_id", ticketPurchaseRequest.getSeat_id());
        }
        builder.setFormKeyValue("screen_type", "2");
        builder.setFormKeyValue("device_type", "android");
        builder.setFormKeyValue("idempotency_key", ticketPurchaseRequest.getIdempotency_key());


        builder.setFormKeyValue("stripeToken", ticketPurchaseRequest.getStripeToken());
        builder.setFormKeyValue("id", ticketPurchaseRequest.getId());
        builder.setFormKeyValue("save", ticketPurchaseRequest.getSave());


        // These booleans are sent as the strings "true" or "false". A null gift message becomes
        // "null".
        builder.setFormKeyValue("parmanent_add", ticketPurchaseRequest.isParmanent_add() + "");
        builder.setFormKeyValue("is_gifted", ticketPurchaseRequest.isIs_gifted() + "");
        builder.setFormKeyValue("gift_msg", ticketPurchaseRequest.getGift_msg() + "");
        builder.setFormKeyValue("send_reciept", ticketPurchaseRequest.isSend_reciept() + "");

        // TextUtils.isEmpty is true for both null and "", so metadata is sent only when it has
        // content.
        if (!TextUtils.isEmpty(ticketPurchaseRequest.getSelected_Stripe_Metadata())) {
            builder.setFormKeyValue("metadata", ticketPurchaseRequest.getSelected_Stripe_Metadata());
        }

        Gson gson = new Gson();
        TicketBuyerInfo ticketBuyerInfo = new TicketBuyerInfo();
        ticketBuyerInfo.setFirst_name(ticketPurchaseRequest.getFirst_name())
                .setLast_name(ticketPurchaseRequest.getLast_name())
                .setParmanent_add(ticketPurchaseRequest.isParmanent_add() + "")
                .setIs_gifted(ticketPurchaseRequest.isIs_gifted() + "")
                .setSend_reciept(ticketPurchaseRequest.isSend_reciept() + "")
                .setGift_msg(ticketPurchaseRequest.getGift_msg() + "")
                .setEmail(ticketPurchaseRequest.getEmail())
                .setPhone(ticketPurchaseRequest.getPhone())
                .setGender(ticketPurchaseRequest.getGender())
                .setShipping_address(ticketPurchaseRequest.getShipping_address())
                .setCountry(ticketPurchaseRequest.getCountry())
                .setCity(ticketPurchaseRequest.getCity())
                .setState(ticketPurchaseRequest.getState())
                .setZip_code(ticketPurchaseRequest.getZip_code())
                .setDob(ticketPurchaseRequest.getDob());

        // The Gson output is parsed back into a JSONObject, so buyer_info goes out as a nested
        // object rather than a string. By default Gson drops fields that are null. If parsing
        // fails, the payment is still sent, without buyer_info.
        try {
            builder.setFormKeyValue("buyer_info", new JSONObject(gson.toJson(ticketBuyerInfo)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // video_shoutout_id is set on the already built request, not through the builder. It is
        // sent only when the ID is positive, and 0 or below means no shoutout.
        final APIRequest request = builder.build();
        if (videoShoutoutPublishTypeId > 0) {
            request.setKeyValue("video_shoutout_id", videoShoutoutPublishTypeId);
        }
        return getApiClient().requestSync(RequestType.MakePayment, request);
    }


    /**
     * Runs on the caller's thread. Only the fields set below are sent, and no buyer_info is added.
     */
    public static Response makePaymentForDigitalPurchase(TicketPurchaseRequest ticketPurchaseRequest) {
        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setFormKeyValue("screen_type", "2");
        builder.setFormKeyValue("device_type", "android");

        builder.setFormKeyValue("package_idempotency_key", ticketPurchaseRequest.getPackage_idempotency_key());
        builder.setFormKeyValue("digital_idempotency_key", ticketPurchaseRequest.getDigital_idempotency_key());


        builder.setFormKeyValue("stripeToken", ticketPurchaseRequest.getStripeToken());
        builder.setFormKeyValue("id", ticketPurchaseRequest.getId());
        builder.setFormKeyValue("save", ticketPurchaseRequest.getSave());

        // getDigitalPurchase() is dereferenced without a check, so it must be set before this
        // call.
        builder.setFormKeyValue("purchase_id", ticketPurchaseRequest.getDigitalPurchase().getWeb_product_id());

        // Cost is concatenated into text, so a numeric cost is sent as its decimal string.
        builder.setFormKeyValue("amount", ticketPurchaseRequest.getDigitalPurchase().getCost() + "");
        builder.setFormKeyValue("discount_code", ticketPurchaseRequest.getDiscount_code());
        builder.setFormKeyValue("auto_renew", ticketPurchaseRequest.is_auto_renew());
        builder.setFormKeyValue("trial", ticketPurchaseRequest.isTrial());
        builder.setFormKeyValue("package_id", ticketPurchaseRequest.getPackage_id());
        builder.setFormKeyValue("package_type", ticketPurchaseRequest.getPackage_type());
        builder.setFormKeyValue("original_amount", ticketPurchaseRequest.getDigitalPurchase().getMrp_cost());
        builder.setFormKeyValue("discount_code", ticketPurchaseRequest.getDigitalPurchase().getDiscount_code());

        if (!TextUtils.isEmpty(ticketPurchaseRequest.getSelected_Stripe_Metadata())) {
            // The digital purchase endpoint receives the metadata under stripe_metadata, not
            // metadata.
            builder.setFormKeyValue("stripe_metadata", ticketPurchaseRequest.getSelected_Stripe_Metadata());
        }

        Gson gson = new Gson();

        final APIRequest request = builder.build();
        return getApiClient().requestSync(RequestType.DigitalPurchase, request);
    }

    /**
     * The form is filled on the caller's thread, and only the network call and build() run on the
     * new thread.
     */
    public static void makePaymentForDonation(DonationPaymentRequest paymentRequest, final OnResultListener<Response> onResultListener) {
        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setFormKeyValue("screen_type", "2");
        builder.setFormKeyValue("device_type", "android");
        builder.setFormKeyValue("id", paymentRequest.getId());
        builder.setFormKeyValue("amount", paymentRequest.getAmount());
        builder.setFormKeyValue("country_code", paymentRequest.getCountry_code());
        builder.setFormKeyValue("donation_idempotency_key", paymentRequest.getDonation_idempotency_key());
        builder.setFormKeyValue("donation_lock_id", paymentRequest.getDonation_lock_id());
        builder.setFormKeyValue("feed_id", paymentRequest.getFeed_id());
        builder.setFormKeyValue("id", paymentRequest.getId());
        builder.setFormKeyValue("language_code", paymentRequest.getLanguage_code());
        builder.setFormKeyValue("payment_platform", paymentRequest.getPayment_platform());

        // Metadata is sent only when it is neither null nor empty.
        if (!TextUtils.isEmpty(paymentRequest.getMetadata()))
            builder.setFormKeyValue("metadata", paymentRequest.getMetadata());
        Gson gson = new Gson();

        try {
            // Same as the ticket payment: buyer_info is sent as a nested object, null fields are
            // left out by Gson, and the payment is still sent if parsing fails.
            builder.setFormKeyValue("buyer_info", new JSONObject(gson.toJson(paymentRequest.getBuyer_info())));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // build() runs here on the worker thread, after every form field above has been
                // set.
                final Response response = getApiClient().requestSync(RequestType.MakeDonationPayment, builder.build());

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            Log.d("RestContexzt", " " + new Gson().toJson(response));
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }

            }
        };
        new Thread(runnable).start();
    }

    //MessageBoardThreads
    public static void CreateThreadApi(ThreadListRequest threadListRequest, String topicSlug, final OnResultListener<Response> onResultListener) {

        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setFormKeyValue("topic_slug", topicSlug);

        Gson gson = new Gson();
        try {
            // The thread object is sent as a nested JSON object. If parsing fails, the request is
            // sent without it.
            builder.setFormKeyValue("messageboard_thread", new JSONObject(gson.toJson(threadListRequest.getMessageboardThread())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.CreateThread, builder.build());
                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }

            }
        };
        new Thread(runnable).start();
    }

    public static void editThreadApi(EditListRequest editListRequest, String topicSlug, final OnResultListener<Response> onResultListener) {

        // A bare APIRequest is used here instead of RequestBuilder. topicSlug becomes the path id,
        // and the thread goes in as a key value.
        final APIRequest builder1 = new APIRequest();
        builder1.setPathIds(topicSlug);

        Gson gson = new Gson();
        try {
            // If the thread object cannot be parsed, the edit is sent without messageboard_thread.
            builder1.setKeyValue("messageboard_thread", new JSONObject(gson.toJson(editListRequest.getMessageboardThread())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.EditThread, builder1);
                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }

            }
        };
        new Thread(runnable).start();
    }

    public static void ThreadListApi(String topicSlug, String searchText, Integer Page, final OnResultListener<Response> onResultListener) {
        final APIRequest.Builder req = RequestBuilder.getBuilder();
        req.setQueryParameter("topic_slug", topicSlug);
        // String.valueOf on an Integer never returns null, so requireNonNull cannot throw here. A
        // null Page is sent as the text "null".
        req.setQueryParameter("page", Objects.requireNonNull(String.valueOf(Page)));
        // search_text is always present, and it is sent empty when no search text is given.
        if (searchText == null) {
            req.setQueryParameter("search_text", "");
        } else {
            req.setQueryParameter("search_text", searchText);
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetThreads, req.build());

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    public static void FilterThreadListApi(String topicSlug, String searchText, Integer page, String author, String lastUpdated, String threadType, String bookmarked, String sortType, String sortTypeOrder, final OnResultListener<Response> onResultListener) {
        final APIRequest.Builder req = RequestBuilder.getBuilder();
        req.setQueryParameter("topic_slug", topicSlug);
        req.setQueryParameter("page", Objects.requireNonNull(String.valueOf(page)));
        if (searchText == null) {
            req.setQueryParameter("search_text", "");
        } else {
            req.setQueryParameter("search_text", searchText);
        }
        // Each optional filter is sent only when it is non-null and non-empty, so an empty string
        // means no filter on that field.
        if (author != null && !author.isEmpty()) {
            req.setQueryParameter("author", author);
        }
        if (lastUpdated != null && !lastUpdated.isEmpty()) {
            req.setQueryParameter("last_updated", lastUpdated);
        }
        if (threadType != null && !threadType.isEmpty()) {
            req.setQueryParameter("thread_type", threadType);
        }
        if (bookmarked != null && !bookmarked.isEmpty()) {
            req.setQueryParameter("bookmarked", bookmarked);
        }
        if (sortType != null && !sortType.isEmpty()) {
            // sortType is sent as sort_by and sortTypeOrder as sort_by_order.
            req.setQueryParameter("sort_by", sortType);
        }
        if (sortTypeOrder != null && !sortTypeOrder.isEmpty()) {
            req.setQueryParameter("sort_by_order", sortTypeOrder);
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetThreads, req.build());

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    //Thread Detail Api Call
    public static void ThreadDetailApi(String id, String query, final OnResultListener<Response> onResultListener) {
        final APIRequest apiRequest = new APIRequest();
        // Only query becomes the path id of the request.
        apiRequest.setPathIds(query);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetThreadDetail, apiRequest, TAG);

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    //Thread List Filter Search
    public static void ThreadListFilterApi(String topic_slug, String searchString, Integer Page, String searchText, String author, String last_Updated, String thread_type, boolean bookmarked, String sort_by, String sort_by_order, final OnResultListener<Response> onResultListener) {

        final APIRequest.Builder req = RequestBuilder.getBuilder();
        req.setQueryParameter("topic_slug", topic_slug);
        req.setQueryParameter("page", Objects.requireNonNull(String.valueOf(Page)));
        // Every filter is always sent here, unlike in FilterThreadListApi. A null String argument
        // is sent as the text "null", and bookmarked is sent as "true" or "false".
        req.setQueryParameter("search_text", Objects.requireNonNull(String.valueOf(searchText)));
        req.setQueryParameter("author", Objects.requireNonNull(String.valueOf(author)));
        req.setQueryParameter("last_updated", Objects.requireNonNull(String.valueOf(last_Updated)));
        req.setQueryParameter("thread_type", Objects.requireNonNull(String.valueOf(thread_type)));
        req.setQueryParameter("bookmarked", Objects.requireNonNull(String.valueOf(bookmarked)));
        req.setQueryParameter("sort_by", Objects.requireNonNull(String.valueOf(sort_by)));
        req.setQueryParameter("sort_by_order", Objects.requireNonNull(String.valueOf(sort_by_order)));

        // This second search_text comes from searchString, not from searchText. A null
        // searchString is sent as an empty value.
        if (searchString == null) {
            req.setQueryParameter("search_text", "");
        } else {
            req.setQueryParameter("search_text", searchString);
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetThreads, req.build());
                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    //Get User Api
    public static void UsersListApi(String search_string, final OnResultListener<Response> onResultListener) {

        final APIRequest.Builder req = RequestBuilder.getBuilder();
        // search_string is passed as given, with no null or empty handling.
        req.setQueryParameter("search_string", search_string);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetUsers, req.build());
                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    public static void ProfileThreadListApi(String query, Integer Page, final OnResultListener<Response> onResultListener) {
        final APIRequest.Builder req = RequestBuilder.getBuilder();
        // Threads are filtered by author only, using query as the author value.
        req.setQueryParameter("author", query);
        req.setQueryParameter("page", Objects.requireNonNull(String.valueOf(Page)));

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetThreads, req.build());

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }

        };
        new Thread(runnable).start();
    }


    public static void postPollVoteDetail(String id, Integer query, final OnResultListener<Response> onResultListener) {
        final APIRequest apiRequest = new APIRequest();
        apiRequest.setPathIds(id);
        // A null poll option id is sent as the text "null".
        apiRequest.setQueryParameter("poll_option_id", String.valueOf(query));

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetPollVoteDetail, apiRequest, TAG);

                response.isSuccess();

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    public static void ThreadLikeApi(String query, String liked, String reactionType, final OnResultListener<Response> onResultListener) {
        final APIRequest apiRequest = new APIRequest();
        apiRequest.setPathIds(query);
        // liked and reactionType are sent as given, with no null handling.
        apiRequest.setQueryParameter("liked", liked);
        apiRequest.setQueryParameter("reaction_type", reactionType);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.LikesApi, apiRequest, TAG);

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    public static void fetchParentComment(String uuid, final OnResultListener<Response> onResultListener) {
        final APIRequest apiRequest = new APIRequest();
        // uuid is sent as a query parameter, not as a path id.
        apiRequest.setQueryParameter("uuid", uuid);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.FetchParentComment, apiRequest, TAG);

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }
}
