package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A new user's first choice after registering (the feed topics to follow, the groups to join):
 * a list to tick, loaded off the main thread, and Done, which sends the choice and starts the app
 * as a new user's.
 */
abstract class NewUserSelectActivity<T> extends BaseActivity {

    private final List<T> items = new ArrayList<>();
    private ListView listView;
    private ArrayAdapter<String> adapter;

    protected abstract int getTitleRes();

    /** The choices, asked for on a worker thread. */
    protected abstract List<T> load();

    protected abstract String labelOf(T item);

    /** Sends the chosen items, on a worker thread. */
    protected abstract Response save(List<T> chosen);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBottomNavigationVisibility(false);
        setDrawerCloseState();
        // in the shell's content area, below its tool bar
        getLayoutInflater().inflate(R.layout.activity_new_user_select, (ViewGroup) findViewById(R.id.fragmentContainerLayout), true);
        ((TextView) findViewById(R.id.tv_new_user_title)).setText(getTitleRes());
        listView = findViewById(R.id.lv_new_user_select);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        Button done = findViewById(R.id.btn_new_user_done);
        done.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        done.setOnClickListener(v -> done());
        new Thread(() -> {
            List<T> loaded = load();
            runOnUiThread(() -> {
                items.clear();
                items.addAll(loaded);
                adapter.clear();
                for (T item : loaded) {
                    adapter.add(labelOf(item));
                }
            });
        }).start();
    }

    private void done() {
        List<T> chosen = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (checked.get(i)) {
                chosen.add(items.get(i));
            }
        }
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(() -> {
            Response response = chosen.isEmpty() ? null : save(chosen);
            runOnUiThread(() -> {
                dismissProgressDialog();
                if (response != null && !response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                AppDelegate.getInstance().setThisAsNewUser(true);
                startActivity(new Intent(this, AppLauncherActivity.class));
                finish();
            });
        }).start();
    }
}
