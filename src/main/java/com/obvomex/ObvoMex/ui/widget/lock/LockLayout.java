package com.obvomex.ObvoMex.ui.widget.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * The lock mark on a card: shown while the card's content is locked for the user, hidden
 * otherwise. A card the user unlocked counts as free (type 0, see NewsFeedItem.getUnlockType).
 * Unlock types 2, 4, 7, 8 and 10 are VIP content, open to VIP users; 6 and 11 are bought in the
 * app; the others (coins, level, fixed-price date) stay locked until the user unlocks the card.
 */
public class LockLayout extends LinearLayout {

    public LockLayout(Context context) {
        this(context, null);
    }

    public LockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getChildCount() == 0) {
            ImageView lock = new ImageView(context);
            lock.setImageResource(R.drawable.utils_ic_lock);
            int size = Math.round(20 * getResources().getDisplayMetrics().density);
            setGravity(Gravity.CENTER);
            addView(lock, new LayoutParams(size, size));
        }
        setVisibility(GONE);
    }

    /**
     * Shows the lock when the item is locked for the main user; returns whether it is.
     */
    public boolean checkLockCondition(NewsFeedItem item) {
        boolean locked = isLocked(item);
        setVisibility(locked ? VISIBLE : GONE);
        return locked;
    }

    static boolean isLocked(NewsFeedItem item) {
        if (item == null || item.getUnlockType() == 0) return false;
        MainUser user = AppSession.getInstance().getMainUser();
        switch (item.getUnlockType()) {
            case 2:
            case 4:
            case 7:
            case 8:
            case 10:
                return user == null || !user.isObvoMexVip();
            case 6:
            case 11:
                return !item.isPurchased();
            default:
                return true;
        }
    }
}
