/*
 * Builds the home-screen widget. onUpdate reads the visibility flags from RenvaTroApplication's
 * AppConfigData and calls setButton once per button. Each call wires a click to a broadcast to
 * WidgetReceiver with that button's own action, then shows or removes the button by its flag. One
 * RemoteViews is built and applied to every widget id in the update.
 */
package com.renvatro.android.smartpanicsNG.features.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.receiver.WidgetReceiver;

/**
 * Home-screen widget with one button per alarm; each button broadcasts its action to
 * WidgetReceiver. Buttons the account hides on the home screen are hidden here too.
 */
public class PanicWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Read at each update, so a changed config reaches the widget only at the next onUpdate.
        AppConfigData config = RenvaTroApplication.getAppConfigData();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_panic);
        setButton(context, views, R.id.widget_btn_sos, WidgetReceiver.SOS_INTENT, config.getBtnHomePanicoVisible());
        setButton(context, views, R.id.widget_btn_fire, WidgetReceiver.FIRE_INTENT, config.getBtnHomeFuegoVisible());
        setButton(context, views, R.id.widget_btn_assistance, WidgetReceiver.ASSISTANCE_INTENT, config.getBtnHomeAsistenciaVisible());
        setButton(context, views, R.id.widget_btn_on_my_way, WidgetReceiver.SOS_TIMER_INTENT, config.getBtnHomeEnCaminoVisible());
        setButton(context, views, R.id.widget_btn_here, WidgetReceiver.I_AM_HERE_INTENT, config.getBtnHomeEstoyAquiVisible());
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * visible is an int flag: any non-zero value shows the button, and 0 sets it GONE so it takes
     * no room in the layout.
     */
    private void setButton(Context context, RemoteViews views, int buttonId, String action, int visible) {
        Intent intent = new Intent(context, WidgetReceiver.class);
        // The action alone tells WidgetReceiver which button was pressed; FLAG_UPDATE_CURRENT
        // reuses a PendingIntent already made for this button on earlier updates.
        intent.setAction(action);
        // The request code keeps the five PendingIntents apart.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, buttonId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(buttonId, pendingIntent);
        views.setViewVisibility(buttonId, visible != 0 ? View.VISIBLE : View.GONE);
    }
}
