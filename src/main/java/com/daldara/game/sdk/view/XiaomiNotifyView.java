/*
 * Inflates a notice layout whose close button dismisses the caller's dialog and then calls close()
 * on the given InitView.
 */
package com.daldara.game.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.widget.SdkDialog;

public class XiaomiNotifyView {

    private Context context;
    private View convertMainView;
    private SdkDialog dialog;
    private ImageView imgClose;


    private InitView initView;

    public XiaomiNotifyView(Context context, SdkDialog dialog, InitView initView) {
        this.context = context;
        this.dialog = dialog;
        this.initView = initView;
        init();
    }

    private void init() {
        convertMainView = View.inflate(context, UtilResources.getLayoutId("ll_xiaomi_notify"), null);

        imgClose = (ImageView) convertMainView.findViewById(UtilResources.getId("ll_notify_close"));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first; close() then schedules the init-complete
                // callbacks, which fire two seconds later.
                dialog.dismiss();
                initView.close();
            }
        });

    }

    public View getMainView() {
        return convertMainView;
    }
}
