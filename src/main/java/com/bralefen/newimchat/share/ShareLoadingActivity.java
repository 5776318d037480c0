/*
 * Shows a loading screen while a share card is prepared, then opens the contact picker and closes
 * itself. start passes two ShareInfo objects as extras. onCreate either uses the original info
 * directly or first asks ShareOperation for fuller info through a callback, and sendShareCard
 * builds the card from both objects. The finished flag set in onDestroy stops a late callback from
 * opening the picker after this activity is gone.
 */
package com.bralefen.newimchat.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareInfoCallBack;
import com.bralefen.share.ShareOperation;
import com.ixvavan.kuaiya.R;

public class ShareLoadingActivity extends Activity {
    private static String originExtraKey = "origin_shareinfo";
    private static String localExtraKey = "local_shareinfo";

    private ShareOperation shareOperation = new ShareOperation();
    private ShareInfo localShareInfo = null;
    private boolean finished = false;

    /**
     * Title and description come from the given info, while icon, url and page come from the local
     * info read in onCreate, which must already be set.
     */
    private void sendShareCard(ShareInfo originInfo) {
        if (originInfo == null) {
            return;
        }

        ShareSendCarBean shareCard = new ShareSendCarBean();
        shareCard.guide = "立即查看";
        shareCard.icon = localShareInfo.imageUrl;
        shareCard.text = originInfo.desc;
        shareCard.title = originInfo.title;
        shareCard.url = localShareInfo.url;
        shareCard.page = localShareInfo.page;
        ShareContactActivity.start(this, shareCard, originInfo);
    }

    public static void start(Activity activity, ShareInfo originInfo, ShareInfo localInfo) {
        Intent starter = new Intent(activity, ShareLoadingActivity.class);
        starter.putExtra(originExtraKey, originInfo);
        starter.putExtra(localExtraKey, localInfo);
        activity.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2);
        findViewById(com.qihoo.qchatkit.R.id.share_loading);
        TextView text = (TextView) findViewById(com.qihoo.qchatkit.R.id.black_loading_text);
        text.setTextColor(Color.WHITE);
        text.setText("准备分享...");

        // If either extra is absent, nothing further happens and the loading screen stays. If
        // either is present but null, the activity closes at once.
        if (getIntent() != null && getIntent().hasExtra(originExtraKey) && getIntent().hasExtra(localExtraKey)) {
            ShareInfo originInfo = getIntent().getParcelableExtra(originExtraKey);
            localShareInfo = getIntent().getParcelableExtra(localExtraKey);
            if (originInfo == null || localShareInfo == null) {
                finish();
                return;
            }

            int from = originInfo.from;
            //来源为13、14、26时无需先请求分享信息
            if (from != 13 && from != 14 && from != 26) {
                shareOperation.setShareInfo(originInfo);
                // finish is called only once the callback arrives, so the loading screen stays up
                // until then.
                shareOperation.getShareInfo(new ShareInfoCallBack() {
                    @Override
                    public void onShareInfo(ShareInfo info) {
                        if (finished) {
                            return;
                        }

                        sendShareCard(info);
                        finish();
                    }
                });
            } else {
                sendShareCard(originInfo);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Marks the activity as gone, so a pending onShareInfo call returns without acting.
        finished = true;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
