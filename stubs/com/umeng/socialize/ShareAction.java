// Stand-in for the Umeng share SDK (ShareAction): open() shows a board of the listed platforms;
// share() sends nothing and reports that no app to share with is installed.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            // The rows are labelled with the enum constant names, such as WEIXIN, not with the
            // SDK's platform icons and titles.
            names[i] = displayList[i].name();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    if (boardListener != null) {
                        // A blank SnsPlatform is passed here, whereas the SDK hands over the board
                        // entry that was tapped.
                        boardListener.onclick(new SnsPlatform(), displayList[which]);
                    }
                })
                .show();
    }

    public ShareAction setPlatform(SHARE_MEDIA media) {
        platform = media;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, new Throwable("没有安装应用"));
        }
    }
}
