/*
 * Counts app launches in the appirater SharedPreferences and shows a rate dialog once three
 * conditions are met: the launch count, the days since first launch and the days since the last
 * remind-later click all reach their integer-resource thresholds. Rating or cancelling sets the
 * don't-show flag, which stops all further counting. Remind-later stores the current time and
 * restarts the reminder wait. The test-mode boolean resource ignores the flag and the thresholds
 * and shows the dialog on every launch.
 */
package com.velverel.VivaMoambique.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.R;

/**
 * Pede ao usuario para avaliar o app depois de um numero de inicios e de dias
 */
public class Appirater {

	private static final String PREFS = "appirater";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String DATE_FIRST_LAUNCH = "date_firstlaunch";
	private static final String DATE_REMINDER = "date_reminder_pressed";
	private static final String DONT_SHOW = "dontshowagain";
	private static final long DIA = 24L * 60 * 60 * 1000;

	public static void appLaunched(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, 0);
		boolean testMode = ctx.getResources().getBoolean(R.bool.appirator_test_mode);
		if (!testMode && prefs.getBoolean(DONT_SHOW, false))
			return;
		SharedPreferences.Editor editor = prefs.edit();
		// The count is stored before the check, so the launch that reaches the threshold is itself
		// counted; with a threshold of 3, the third call passes.
		long launches = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		editor.putLong(LAUNCH_COUNT, launches);
		long agora = System.currentTimeMillis();
		long primeiro = prefs.getLong(DATE_FIRST_LAUNCH, 0);
		// 0 means no first launch is stored yet, so this call's time starts the day wait.
		if (primeiro == 0) {
			primeiro = agora;
			editor.putLong(DATE_FIRST_LAUNCH, primeiro);
		}
		editor.commit();
		long lembrar = prefs.getLong(DATE_REMINDER, 0);
		// Day thresholds are multiplied by DIA in long arithmetic. For example, 5 days requires at
		// least 432,000,000 ms after the first launch. A stored reminder time of 0 means
		// remind-later was never pressed.
		boolean pronto = launches >= ctx.getResources().getInteger(R.integer.appirator_launches_until_prompt)
				&& agora >= primeiro + ctx.getResources().getInteger(R.integer.appirator_days_until_prompt) * DIA
				&& (lembrar == 0 || agora >= lembrar + ctx.getResources().getInteger(R.integer.appirator_days_before_reminding) * DIA);
		if (testMode || pronto)
			showRateDialog(ctx, editor);
	}

	/**
	 * The button handlers reuse the editor from appLaunched, and each commits its own change.
	 */
	private static void showRateDialog(final Context ctx, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(ctx);
		dialog.setTitle(ctx.getString(R.string.rate_title, ctx.getString(R.string.app_name)));
		View layout = LayoutInflater.from(ctx).inflate(R.layout.appirater, null);
		((TextView) layout.findViewById(R.id.message)).setText(ctx.getString(R.string.rate_message, ctx.getString(R.string.app_name)));

		Button rate = (Button) layout.findViewById(R.id.rate);
		rate.setText(ctx.getString(R.string.rate, ctx.getString(R.string.app_name)));
		rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Constants.getStore picks the store page; the package name is formatted into that
				// URL resource.
				int url = Constants.getStore().equals("amazon") ? R.string.appirator_amazon_url : R.string.appirator_google_url;
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(url, ctx.getPackageName()))));
				editor.putBoolean(DONT_SHOW, true).commit();
				dialog.dismiss();
			}
		});
		layout.findViewById(R.id.rateLater).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editor.putLong(DATE_REMINDER, System.currentTimeMillis()).commit();
				dialog.dismiss();
			}
		});
		layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editor.putBoolean(DONT_SHOW, true).commit();
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}
}
