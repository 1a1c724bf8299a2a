package com.obvomex.ObvoMex.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.testing.StandInServer;

import java.util.ArrayList;
import java.util.List;

/**
 * What the account tests share: users made and calls sent on the stand-in server as another
 * client would (not through the app), and the texts a screen shows.
 */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** A call to the stand-in server; the body of its answer, whatever the status. */
    static String call(String method, String path, String token, String json) throws Exception {
        return StandInServer.call(method, path, token, json);
    }

    /** Registers a user (password "secret-" + name) and answers the user with its token. */
    static JsonObject register(String name) throws Exception {
        return StandInServer.register(name, null);
    }

    /** Makes the registered user the app's signed-in user. */
    static MainUser signIn(JsonObject user) throws Exception {
        return StandInServer.signIn(user);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static boolean ok(Response response) {
        return response != null && response.isSuccess();
    }
}
