package com.obvomex.ObvoMex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.DynamicProfileField;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The client's own profile fields (ObvoMexClient.getDynamic_profile_fields): as inputs on the
 * register form (those asked on registration) and in the profile editor (all of them, the
 * read-only ones shown but not changeable), and as "label: value" lines on a profile (on another
 * user's profile only the public ones). The values travel as the user's "dynamic_fields".
 */
public class DynamicProfileFieldManager {

    private final LinearLayout layout;
    private final GuestUser user;
    private final Context context;
    private final boolean isRegistration;
    private final boolean isCompletion;

    /**
     * @param isRegistration the register form (only the fields asked on registration)
     * @param isCompletion the profile-completion form (every field, none read-only)
     */
    public DynamicProfileFieldManager(LinearLayout layout, GuestUser user, Context context, boolean isRegistration, boolean isCompletion) {
        this.layout = layout;
        this.user = user;
        this.context = context;
        this.isRegistration = isRegistration;
        this.isCompletion = isCompletion;
    }

    private static List<DynamicProfileField> fields() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        List<DynamicProfileField> fields = client == null ? null : client.getDynamic_profile_fields();
        return fields == null ? Collections.<DynamicProfileField>emptyList() : fields;
    }

    private String valueOf(DynamicProfileField field) {
        Map<String, String> values = user == null ? null : user.getDynamicFields();
        return values == null ? null : values.get(field.getKey());
    }

    /** Adds an input for each field this form asks for, holding the user's value. */
    public void setUI() {
        layout.removeAllViews();
        for (DynamicProfileField field : fields()) {
            if (isRegistration && !field.isShowOnRegistration()) {
                continue;
            }
            TextView label = new TextView(context);
            label.setText(field.isRequired() ? field.getLabel() + " *" : field.getLabel());
            layout.addView(label);
            View input;
            if (field.getOptions() != null && !field.getOptions().isEmpty()) {
                List<String> choices = new ArrayList<>();
                choices.add("");
                choices.addAll(field.getOptions());
                Spinner spinner = new Spinner(context);
                spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, choices));
                int at = choices.indexOf(valueOf(field));
                spinner.setSelection(Math.max(at, 0));
                input = spinner;
            } else {
                EditText editText = new EditText(context);
                editText.setSingleLine(true);
                editText.setText(valueOf(field));
                input = editText;
            }
            input.setTag(field);
            input.setEnabled(isRegistration || isCompletion || !field.isReadOnly());
            layout.addView(input);
        }
    }

    /**
     * The values of the inputs that setUI added, by key; a required one left empty is refused
     * with the fill-all-fields message. The builder is the request the values go with.
     */
    public JSONObject getFilledValues(LinearLayout inputs, RequestBuilder.UserBuilder builder) {
        JSONObject values = new JSONObject();
        for (int i = 0; i < inputs.getChildCount(); i++) {
            View child = inputs.getChildAt(i);
            if (!(child.getTag() instanceof DynamicProfileField) || !child.isEnabled()) {
                continue;
            }
            DynamicProfileField field = (DynamicProfileField) child.getTag();
            String value = child instanceof Spinner ? String.valueOf(((Spinner) child).getSelectedItem())
                    : ((EditText) child).getText().toString().trim();
            if (TextUtils.isEmpty(value)) {
                if (field.isRequired()) {
                    throw new ErrorFilling(Collections.singletonList(
                            new InvalidData(context.getString(R.string.error_message_fill_all_mendatory_fields))));
                }
                continue;
            }
            try {
                values.put(field.getKey(), value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    /**
     * Adds a line for each field the user has a value for (on another's profile only the public
     * ones); the "view more" row shows only when there is at least one.
     */
    public void showDynamicFieldsOnProfile(boolean isOwnProfile, RelativeLayout viewMoreButtonParent) {
        layout.removeAllViews();
        for (DynamicProfileField field : fields()) {
            String value = valueOf(field);
            if (TextUtils.isEmpty(value) || (!isOwnProfile && !field.isVisibleToOthers())) {
                continue;
            }
            TextView line = new TextView(context);
            line.setText(field.getLabel() + ": " + value);
            layout.addView(line);
        }
        viewMoreButtonParent.setVisibility(layout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** The keys of the fields the profile editor may not change. */
    public List<String> getReadOnlyValueKeys() {
        List<String> keys = new ArrayList<>();
        for (DynamicProfileField field : fields()) {
            if (field.isReadOnly()) {
                keys.add(field.getKey());
            }
        }
        return keys;
    }
}
