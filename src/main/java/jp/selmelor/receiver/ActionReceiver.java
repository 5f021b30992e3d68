/*
 * Base broadcast receiver that routes app-specific actions. Start and stop go to abstract subclass
 * hooks, and pause and resume are forwarded to the action dispatcher. GET_ENABLED answers an
 * ordered broadcast with this package name and an enabled flag; other actions are ignored.
 */
package jp.selmelor.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import jp.selmelor.R;
import jp.selmelor.util.ActionDispatcher;

public abstract class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;

        switch (intent.getAction()) {
            case "jp.selmelor.intent.action.SERVICE_START":
                onServiceStart();
                break;
            case "jp.selmelor.intent.action.SERVICE_STOP":
                onServiceStop();
                break;
            case "jp.selmelor.intent.action.SERVICE_PAUSE":
            case "jp.selmelor.intent.action.SERVICE_RESUME":
                ActionDispatcher.dispatch(intent.getAction());
                break;
            case "jp.selmelor.intent.action.GET_ENABLED":
                // getResultExtras(true) creates an empty bundle when none exists, so extras from
                // earlier receivers are kept and added to.
                Bundle extras = getResultExtras(true);
                extras.putString("jp.selmelor.intent.extra.package.NAME", context.getPackageName());
                // The flag is true only when the stored enable preference, false by default, is
                // set and the subclass's isEnabled also returns true.
                extras.putBoolean("jp.selmelor.intent.extra.ENABLE", PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_enable), false) && isEnabled());
                setResultExtras(extras);
                setResultCode(Activity.RESULT_OK);
                break;
        }
    }

    protected abstract void onServiceStart();

    protected abstract void onServiceStop();

    /**
     * Extra condition for GET_ENABLED; true here, so by default only the preference decides.
     */
    protected boolean isEnabled() {
        return true;
    }

}
