/*
 * Shows a link preview as a vertical stack of picture, title and description, hidden until it has
 * data. loadLinkPreviewData fills it straight from data. initializeWebLinkPreview hides it and
 * fetches the page on a new thread, builds the preview from Open Graph tags or the title tag,
 * caches it by URL and posts it back to the main thread. pendingUrl ties a fetch to this view, so
 * a result shows only if no later fetch or direct load has taken its place. A tap opens url once
 * one is set.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.data.dao.LinkPreviewDataCache;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The preview of the page a post links to: its picture, title and description, read from the
 * page's Open Graph tags (or its title) and kept in LinkPreviewDataCache; a tap opens the page.
 * Hidden until there is something to show.
 */
public class WebLinkUrlLayout extends LinearLayout {

    /** Told when a preview was loaded from the page. */
    public interface PreviewListener {
        void onPreviewLoaded(Group.LinkPreviewData data);
    }

    /**
     * Matches only tags whose property comes before content; group 1 is the key and group 2 the
     * value, which ends at the first quote; for example, property="og:title" content="Hi" gives
     * "title" and "Hi".
     */
    private static final Pattern META = Pattern.compile(
            "<meta[^>]+property=[\"']og:(title|description|image)[\"'][^>]+content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
    /**
     * Captures the title text up to the first '<', so a title holding markup does not match.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    private final ImageView image;
    private final TextView title;
    private final TextView description;
    private String url;
    /**
     * The URL of the fetch whose result may still be shown here; null once data is loaded
     * directly.
     */
    private String pendingUrl;

    public WebLinkUrlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        title = new TextView(context);
        description = new TextView(context);
        addView(image);
        addView(title);
        addView(description);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url != null) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
    }

    public void loadLinkPreviewData(Group.LinkPreviewData data, String postText) {
        // Clearing it keeps a fetch that is still running from overwriting this data, though its
        // listener is still told.
        pendingUrl = null;
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        url = data.getUrl();
        title.setText(data.getTitle());
        description.setText(data.getDescription());
        // The title row always stays; only the description and picture rows fold away when they
        // are null.
        description.setVisibility(data.getDescription() == null ? GONE : VISIBLE);
        image.setVisibility(data.getImage_url() == null ? GONE : VISIBLE);
        if (data.getImage_url() != null) {
            ImageHelper.displayDefaultImage(data.getImage_url(), image);
        }
        setVisibility(VISIBLE);
    }

    /** Reads the page off the main thread, then shows (and caches) its preview. */
    public void initializeWebLinkPreview(final String pageUrl, int position, final String postText, final PreviewListener listener) {
        setVisibility(GONE);
        pendingUrl = pageUrl;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Group.LinkPreviewData data = read(pageUrl);
                // On failure the view stays hidden, nothing is cached and the listener is not
                // called.
                if (data == null) {
                    return;
                }
                LinkPreviewDataCache.getInstance().putLinkPreviewData(pageUrl, data);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been rebound to another URL while this page loaded.
                        if (pageUrl.equals(pendingUrl)) {
                            loadLinkPreviewData(data, postText);
                        }
                        if (listener != null) {
                            listener.onPreviewLoaded(data);
                        }
                    }
                });
            }
        }).start();
    }

    private static Group.LinkPreviewData read(String pageUrl) {
        try {
            String fullUrl = pageUrl.startsWith("http") ? pageUrl : "http://" + pageUrl;
            HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Only the first 64 KiB are read, so tags past that point are missed.
            byte[] head = new byte[65536];
            int length = 0;
            try (InputStream in = connection.getInputStream()) {
                // Stops when the buffer is full or the stream ends.
                for (int n; length < head.length && (n = in.read(head, length, head.length - length)) > 0; ) {
                    length += n;
                }
            }
            // Decoded as UTF-8 whatever charset the page declares.
            String html = new String(head, 0, length, StandardCharsets.UTF_8);
            JsonObject preview = new JsonObject();
            preview.addProperty("url", fullUrl);
            Matcher meta = META.matcher(html);
            while (meta.find()) {
                String key = meta.group(1).toLowerCase();
                // og:image is stored as "image_url", the key the preview's picture is read from.
                // If a key repeats, the last tag wins, since addProperty replaces it.
                preview.addProperty(key.equals("image") ? "image_url" : key, meta.group(2));
            }
            Matcher title = TITLE.matcher(html);
            if (!preview.has("title") && title.find()) {
                preview.addProperty("title", title.group(1).trim());
            }
            // A page with no title gives null and counts as a failure.
            return preview.has("title") ? new Gson().fromJson(preview, Group.LinkPreviewData.class) : null;
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or an error status, gives null.
            return null;
        }
    }
}
