/*
 * Stand-in for the AWS IVS player SDK's PlayerView, which no registry serves: a plain FrameLayout
 * that owns one stand-in Player.
 */
package com.amazonaws.ivs.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerView extends FrameLayout {

    private final Player player = new Player();

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Player getPlayer() {
        return player;
    }
}
