package com.velverel.VivaMoambique.Utils;

import android.app.Application;
import android.content.Context;

/**
 * Application do app: guarda o contexto da aplicacao para as classes estaticas
 */
public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		MyApplication.context = getApplicationContext();
	}

	public static Context getAppContext() {
		return MyApplication.context;
	}
}
