/*
 * Shows saved login histories in a popup list and hands the picked account back to the caller. The
 * constructor inflates the layout, sets a transparent background, stores the activity, Handler and
 * list, then calls init to bind the list. Tapping a row posts one message to the Handler with the
 * account and decoded password, then closes the popup.
 */
package com.daldara.game.sdk.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.adapter.SelectHistoriesListAdapter;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.util.Utils;

import java.util.List;

/**
 * 下拉框
 */
public class SelectHistoriesUserDialog extends PopupWindow implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private LinearLayout layExit;

	private Activity activity;
	private Handler handler;
	private List<LoginHistory> contentList;
	private MD5Decode md5Decode;

	public SelectHistoriesUserDialog(Activity activity, Handler handler, List<LoginHistory> contentList) {

		View view = LayoutInflater.from(activity).inflate(
				UtilResources.getLayoutId("ll_select_account"), null);
		// 设置弹出框内容
		setContentView(view);

		this.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(
				UtilResources.getColorId("ll_transparent"))));

		this.activity = activity;
		this.handler = handler;
		this.contentList = contentList;
		md5Decode = new MD5Decode();

		// Focusable lets the popup receive key input while shown.
		setFocusable(true);

		// Must run after the fields above are set, since the adapter is built from activity and
		// contentList.
		init(view);
	}

	private void init(View view) {
		ListView listView = (ListView) view.findViewById(UtilResources.getId("ll_account"));

		SelectHistoriesListAdapter adapter = new SelectHistoriesListAdapter(activity, contentList, true);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter supplies LoginHistory items, so the row's item is cast back to one.
		LoginHistory history = (LoginHistory) parent.getItemAtPosition(position);

		Message msg = handler.obtainMessage();
		// The Handler receives what = 1 with "account" and "password" keys in the Bundle.
		msg.what = 1;

		// 密码以设备 ID 为密钥解密后传回
		Bundle data = new Bundle();
		data.putString("account", history.getAccount());
		data.putString("password",
				md5Decode.authcodeDecode(history.getPassword(), Utils.getInstance().getDeviceId(activity)));
		msg.setData(data);
		msg.sendToTarget();

		// The message is queued on the Handler's looper, so it is handled after this call returns.
		dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v == layExit) {
			dismiss();
		}
	}
}
