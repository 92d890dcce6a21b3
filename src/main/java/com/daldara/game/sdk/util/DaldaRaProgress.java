/*
 * Keeps one shared waiting dialog for the SDK behind a synchronized singleton. Callers pass the
 * current Context to getInstance before calling showProgress or dismissProgress. When that Context
 * differs from the stored one, the old dialog is dropped, so the dialog belongs to the most recent
 * screen. Errors from showing or dismissing are logged rather than thrown.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.widget.WaitingDialog;

public class DaldaRaProgress {

	private static DaldaRaProgress daldaRaProgress;
	private static Context context;
	private static WaitingDialog waitingDialog;
	
	public static synchronized DaldaRaProgress getInstance(Context context){
		if(DaldaRaProgress.context != context){
			waitingDialog = null; // showProgress makes one for the new screen
		}
		DaldaRaProgress.context = context;
		if(daldaRaProgress == null){
			daldaRaProgress = new DaldaRaProgress();
			waitingDialog = new WaitingDialog(DaldaRaProgress.context);
		}
		return daldaRaProgress;
	}
	
	public void showProgress(String text){
		try{
			
			if(waitingDialog == null){
				waitingDialog = new WaitingDialog(context);
			}
			waitingDialog.setText(text);
			// Calling showProgress again while the dialog is visible only replaces its text.
			if(!waitingDialog.isShowing()){
				waitingDialog.show();
			}
			
		}catch (Exception e) {
			Log.e(SdkManager.DaldaRaSdkTag, "Excp DaldaRaProgress showProgress() "+ e.toString());
		}
		
	}
	
	public void dismissProgress(){
		try{
			
			if(waitingDialog != null && waitingDialog.isShowing()){
				waitingDialog.dismiss();
			}
			
		}catch (Exception e) {
			Log.e(SdkManager.DaldaRaSdkTag, "Excp DaldaRaProgress dismissProgress() "+ e.toString());
		}
	}
}
