/*
 * Fills each placed home-screen widget with three buttons that open BaseActivity on the charge
 * screen with a preset amount. onUpdate builds the views per widget id and binds each button to a
 * PendingIntent from createPendingIntent, which derives the amount from the action string.
 */
package ir.fenvimex.app555.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ir.fenvimex.app555.R;

public class BroadcastWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Every widget id gets the same three bindings, so all placed instances behave alike.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.broadcast_widget);

            remoteViews.setOnClickPendingIntent(R.id.widgetButton1000, createPendingIntent(context, "charge1000", "charge"));
            remoteViews.setOnClickPendingIntent(R.id.widgetButton2000, createPendingIntent(context, "charge2000", "charge"));
            remoteViews.setOnClickPendingIntent(R.id.widgetButton5000, createPendingIntent(context, "charge5000", "charge"));

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    private PendingIntent createPendingIntent(Context context, String action, String container) {
        Intent intent = new Intent(context, BaseActivity.class);
        // The distinct actions keep the three PendingIntents apart. All three use request code 0,
        // so intents differing only in extras would match, and FLAG_UPDATE_CURRENT would overwrite
        // one button's amount with another's.
        intent.setAction(action);
        intent.putExtra("container", container);
        // The amount is the text after the "charge" prefix: "charge5000" gives "5000", which
        // parses to 5000. An action without digits there would throw NumberFormatException.
        intent.putExtra("widgetChargeAmount", Integer.parseInt(action.substring("charge".length())));
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
