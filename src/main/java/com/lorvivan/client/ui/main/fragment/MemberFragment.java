/*
 * Member tab: shows member number, level, score, progress to the next level, a QR code and a score
 * record, and opens web pages for the score shop, activity rules and the getBaby entry. Two
 * requests feed one score line, getUserInfo and getScoreRecord; their replies can arrive in either
 * order, so each stores its part in sScore or sScoreRecord and rebuilds the line from whatever the
 * other has stored. getMemberInfo runs from initView during view creation and again on each
 * onResume, which also requests the score record on its own. The QR bitmap is kept so a tap on it
 * can show it enlarged.
 */
package com.lorvivan.client.ui.main.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvivan.client.R;
import com.lorvivan.client.application.GlobalVars;
import com.lorvivan.client.common.network.RequestCallback;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.network.ResponseEntity;
import com.lorvivan.client.common.utils.QRCodeUtil;
import com.lorvivan.client.common.utils.Tools;
import com.lorvivan.client.ui.common.dialog.CustomDialog;
import com.lorvivan.client.ui.common.dialog.LoadingDialog;
import com.lorvivan.client.ui.web.SimpleWebActivity;

import cordova.UrlDictMapping;

import org.json.JSONObject;

//fragment 会员
public class MemberFragment extends Fragment implements View.OnClickListener {
    private View mRootView;
    private ImageView mQrCodeImage;
    private LoadingDialog mloading;
    private TextView tCurrentScore;//当前积分
    private TextView tNumber;//会员号
    private TextView tNextScore;//下一等级需要的积分值
    private TextView tlevel;
    private ImageView mImgCard;
    /**
     * Score text from the last successful getUserInfo response. It is reused in the score record
     * line and as the score parameter of the score shop page. It is empty until that first
     * response.
     */
    private String sScore = "";
    /**
     * The last score record received, empty until then. Whichever of the two replies comes last
     * shows the record together with the score.
     */
    private String sScoreRecord = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.main_fragment_member, null);
        mloading = new LoadingDialog(getActivity());
        initView();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes member data on every resume; this extra getScoreRecord request neither shows
        // nor dismisses the loading dialog.
        getMemberInfo();
        RequestHelper.sendAsyncRequest("/WTCManager/rest/user/userInfo.do?method=getScoreRecord", null, new RequestCallback() {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    JSONObject data = response.getDataObject();
                    sScoreRecord = Tools.getJsonString(data, "scoreRecord");
                    // Record first, then the score part only if getUserInfo has already answered;
                    // record "A" with score "120" gives "A 当前积分120分".
                    tCurrentScore.setText(sScoreRecord + (sScore.isEmpty() ? "" : " 当前积分" + sScore + "分"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });


    }

    private void initView() {
        mRootView.findViewById(R.id.ll_score_shop).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_get_baby).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_activity_rule).setOnClickListener(this);
        tCurrentScore = (TextView) mRootView.findViewById(R.id.tv_currentscore);
        tNumber = (TextView) mRootView.findViewById(R.id.tv_number);
        tNextScore = (TextView) mRootView.findViewById(R.id.tv_nextscore);
        tlevel = (TextView) mRootView.findViewById(R.id.tv_level);
        mQrCodeImage = (ImageView) mRootView.findViewById(R.id.iv_code);
        // Tapping the QR image opens the enlarged dialog; it holds a bitmap only after getUserInfo
        // succeeds.
        mQrCodeImage.setOnClickListener(this);
        // Runs before onCreateView returns, so both requests are sent while the view is being
        // created.
        getMemberInfo();
    }

    // 获取会员信息
    private void getMemberInfo() {
        // The dialog is dismissed only by the getScoreRecord callback below, on any response or on
        // failure. getUserInfo never dismisses it.
        mloading.show();
        // Fills number, level, next-level progress and QR code, and stores the score for the
        // shared line and the score shop link.
        RequestHelper.sendAsyncRequest("/WTCManager/rest/user/userInfo.do?method=getUserInfo", null, new RequestCallback() {

            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    JSONObject data = response.getDataObject();
                    // 获取数据
                    tNumber.setText("NO." + Tools.getJsonString(data, "memberNumber"));
                    tlevel.setText(Tools.getJsonString(data, "userLevelName"));
                    // If the record arrived first it leads the line followed by a space; otherwise
                    // only the score part shows until the record reply rebuilds the line.
                    tCurrentScore.setText((sScoreRecord.isEmpty() ? "" : sScoreRecord + " ") + "当前积分" + Tools.getJsonString(data, "score") + "分");
                    sScore = Tools.getJsonString(data, "score");
                    tNextScore.setText("到下一等级会员还需" + Tools.getJsonString(data, "levelUpdateProgress") + "积分，继续加油哦！");

                    // The QR bitmap is half the screen width wide; on a 1080-pixel screen that is
                    // 540 pixels.
                    qrCodeBitmap = QRCodeUtil.createImage(
                            Tools.getJsonString(data, "qrCode"), (int) (GlobalVars
                                    .getScreenWidth() * 0.5), 0);
                    // 二维码图片
                    mQrCodeImage.setImageBitmap(qrCodeBitmap);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
        RequestHelper.sendAsyncRequest("/WTCManager/rest/user/userInfo.do?method=getScoreRecord", null, new RequestCallback() {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    JSONObject data = response.getDataObject();
                    sScoreRecord = Tools.getJsonString(data, "scoreRecord");
                    tCurrentScore.setText(sScoreRecord + (sScore.isEmpty() ? "" : " 当前积分" + sScore + "分"));
                }
                // Dismissed after the response is handled, whether or not it reports success.
                mloading.dismiss();
            }

            @Override
            public void onFailure(Exception e) {
                mloading.dismiss();
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImgCard = (ImageView) mRootView.findViewById(R.id.img_card);
        // Delayed by 100 ms to give layout time to run so getWidth returns the card's measured
        // width; read before layout it is 0 and the height would be set to 0.
        mImgCard.postDelayed(new Runnable() {
            @Override
            public void run() {
                float factor = 0.56f;
                // Keeps the card at a 0.56 height-to-width ratio; a 1000-pixel-wide card becomes
                // 560 pixels tall.
                int newHeight = (int) (mImgCard.getWidth() * factor);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImgCard.getLayoutParams();
                lp.height = newHeight;
                mImgCard.setLayoutParams(lp);
            }
        }, 100);
    }

    /**
     * Last QR bitmap built from getUserInfo; null until that succeeds, and shown by
     * showAlertDialog.
     */
    Bitmap qrCodeBitmap;

    /**
     * The view argument is not used; the dialog shows qrCodeBitmap as it stands at the time of the
     * tap.
     */
    public void showAlertDialog(View view) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setImg(qrCodeBitmap);
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_code: // 点击二维码 放大
                showAlertDialog(v);
                break;
            case R.id.ll_score_shop:
                intent = new Intent(getActivity(), SimpleWebActivity.class);
                // Passes the stored score as a query parameter; before getUserInfo succeeds it is
                // empty, giving "?score=".
                intent.putExtra("url", UrlDictMapping.getLocalHtml("scoreShop") + "?score=" + sScore);
                intent.putExtra("show_loading_on_start", true);
                startActivity(intent);
                break;
            case R.id.ll_activity_rule:
                intent = new Intent(getActivity(), SimpleWebActivity.class);
                intent.putExtra("url", UrlDictMapping.getLocalHtml("activityRule"));
                intent.putExtra("show_loading_on_start", true);
                startActivity(intent);
                break;
            // Opens the page registered under "getBaby" with loading shown on start.
            case R.id.ll_get_baby:
                Intent wholesaleIntent = new Intent(getActivity(), SimpleWebActivity.class);
                wholesaleIntent.putExtra("url", UrlDictMapping.getLocalHtml("getBaby"));
                wholesaleIntent.putExtra("show_loading_on_start", true);
                startActivity(wholesaleIntent);
                break;
            default:
                break;
        }
    }
}
