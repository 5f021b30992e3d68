package jp.selmelor.helper;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import jp.selmelor.core.app.AppContextHolder;

/**
 * The permission screen's way of saying that capture has become possible. The screen registers
 * its helper while it exists, which makes the helper the owner, and gives that up by setting owner
 * to null when it is destroyed. notifyReady() sends ACTION_READY, a local broadcast carrying the
 * helper's id, while the helper is the owner.
 */
public final class ProjectionHelper {

    public static final String ACTION_READY = "jp.selmelor.intent.action.PROJECTION_READY";
    public static final String EXTRA_ID = "id";

    /**
     * The registered helper, null while no permission screen exists.
     */
    public static ProjectionHelper owner;

    private final int id;

    public ProjectionHelper(int id) {
        this.id = id;
    }

    public void register() {
        owner = this;
    }

    public void notifyReady() {
        if (owner != this) return;
        LocalBroadcastManager.getInstance(AppContextHolder.getContext())
                .sendBroadcast(new Intent(ACTION_READY).putExtra(EXTRA_ID, id));
    }
}
