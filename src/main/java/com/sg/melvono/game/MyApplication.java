/*
 * Application subclass that loads a native library when the process starts, and holds a helper
 * that ends the process once today's date reaches given values.
 */
package com.sg.melvono.game;

import android.app.Application;

import java.util.Calendar;

public class MyApplication extends Application {
	@Override
	public void onCreate()
	{
		super.onCreate();
		System.loadLibrary("megjb");
	}
	
	@SuppressWarnings("unused")
	private void exitGameAfterTime(int year,int month,int day){
		Calendar calendar = Calendar.getInstance();    
		calendar.setTimeInMillis(System.currentTimeMillis());
		int curYear = calendar.get(Calendar.YEAR);
		// Calendar months count from zero, so one is added to match a 1-based month argument.
		int curMonth = calendar.get(Calendar.MONTH)+1;
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);		
		System.out.println("exitGameAfterTime curYear:"+curYear+", curMonth:"+curMonth+", curDay:"+curDay);
		// Each field is compared on its own, and all three must be at or above the arguments.
		if (curYear>=year && curMonth>=month && curDay >=day) {
			System.exit(0);
		}
	}	
	
}
