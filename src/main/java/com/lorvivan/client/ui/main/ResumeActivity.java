/*
 * Shows a résumé form that fills in a new résumé or edits an existing one, then saves it through
 * one request. onCreate binds the views in initView, which also requests the list of positions. It
 * then registers the header save handler and builds the avatar upload helper. When the intent
 * carries a non-empty résumé id, onCreate loads that résumé into the fields, and finally it reads
 * the district-to-street data from assets. The picker dialogs in onClick write display text into
 * the fields and keep the values sent to the server in resumeId, avatorId, positionId and state,
 * which the save handler reads at click time. The address is stored as one comma-joined string and
 * split back into three fields on load.
 */
package com.lorvivan.client.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvivan.client.R;
import com.lorvivan.client.common.network.RequestCallback;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.network.ResponseEntity;
import com.lorvivan.client.common.network.UrlConstants;
import com.lorvivan.client.common.utils.FileUtils;
import com.lorvivan.client.common.utils.ImageLoadUtil;
import com.lorvivan.client.common.utils.Tools;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.common.dialog.OptionsDialog;
import com.lorvivan.client.ui.common.upload.UploadFileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra read in onCreate. A non-empty value selects the résumé to load and becomes the
     * id sent on save.
     */
    public static final String INTENT_KEY_CURRENTUSERRESUMEID = "currentUserResumeId";
    /**
     * Sent as "id" on every save. It stays empty unless the intent supplies a non-empty résumé id.
     */
    private String resumeId = "";
    /**
     * Resource id of the avatar. It is set by a successful upload or by loading a résumé, and stays
     * empty until then.
     */
    private String avatorId = "";
    private EditText et_selectCommunity;// 选择社区
    private EditText et_address;// 详细地址
    /**
     * These three are bound in initView to the same view ids as et_selectPlace, et_position_list
     * and et_selectCommunity, so each pair reads and writes one widget.
     */
    private EditText selectPlace;
    private EditText selectPosition;
    private EditText selectCommunity;
    /**
     * Value of the chosen position, set by the position dialog or by a loaded résumé. Save checks
     * this value, not the position field's text, so typed text alone does not pass.
     */
    private String positionId = "";
    private EditText et_sex;
    private EditText et_position_list;

    private EditText et_education;

    private EditText et_experience;

    private EditText et_mobile;

    private EditText et_name;
    /**
     * Shows the label of the current résumé mode. Tapping it opens the mode dialog, which also
     * sets state.
     */
    private EditText et_secret;

    private EditText et_desc;

    private ImageView iv_header;
    /**
     * Both maps are rebuilt before each request that uses them: the query for loading and the form
     * data for saving.
     */
    Map<String, String> resumeQuery;
    Map<String, String> resumeInfo;
    // 上传文件
    private UploadFileHelper mUpload;
    private ImageView mBtnUpload;
    /**
     * Visibility value sent on save. It defaults to "0", the value paired with "隐藏简历" in
     * secretList. A loaded public résumé and the mode dialog change it.
     */
    private String state = "0";
    private EditText et_selectPlace;// 选择区域
    /**
     * Parsed from an assets file. Each district name is a key whose array lists that district's
     * street names, looked up by the district field's text.
     */
    JSONObject street;// 选择街道
    private EditText et_age;
    /**
     * Position choices as name/id pairs. They are filled asynchronously when the position request
     * in initView succeeds.
     */
    List<OptionsDialog.NameValuePair> list;
    /**
     * Rebuilt from street each time the street field is tapped.
     */
    List<OptionsDialog.NameValuePair> listStreet;
    /**
     * Two fixed entries that pair each mode label with the state value sent on save.
     */
    List<OptionsDialog.NameValuePair> secretList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);
        setActivityHeader("登记简历");
        setHeaderBackOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Binds the views that the upload callback and the résumé load below write into.
        initView();
        setHeaderRightOnClick(true, "保存", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Required fields are checked in order: name, sex, positionId, all three address
                // parts, then mobile. The first empty one shows its toast and nothing is sent.
                // Age, education, description, experience and avatar may be empty.
                if (!et_name.getText().toString().equals("")) {// 姓名不能为空
                    if (!et_sex.getText().toString().equals("")) {// 性别不能为空
                        if (!positionId.equals("")) {// 求职意向不能为空
                            if (!et_selectPlace.getText().toString()
                                    .equals("")
                                    && !et_selectCommunity.getText().toString()
                                    .equals("")
                                    && (!et_address.getText().toString()
                                    .equals(""))) {// 地址不能为空
                                if (!et_mobile.getText().toString().equals("")) {// 联系电话不能为空
                                    resumeInfo = new HashMap<String, String>();
                                    resumeInfo.put("name", et_name.getText()
                                            .toString());
                                    // By this point sex is non-empty, so any text other than "男"
                                    // is sent as "F".
                                    if (et_sex.getText().toString()
                                            .equals("男")) {
                                        resumeInfo.put("sex", "M");
                                    } else {
                                        resumeInfo.put("sex", "F");
                                    }
                                    resumeInfo.put("state", state);
                                    resumeInfo.put("age", et_age.getText()
                                            .toString());
                                    resumeInfo.put("education", et_education
                                            .getText().toString());
                                    // The three address parts are joined with commas. For example,
                                    // "A", "B" and "1,2" become "A,B,1,2", which the load path
                                    // splits back with a limit of 3.
                                    resumeInfo.put("address", et_selectPlace
                                            .getText().toString()
                                            + ","
                                            + et_selectCommunity.getText()
                                            .toString()
                                            + ","
                                            + et_address.getText().toString());
                                    resumeInfo.put("positionId", positionId);
                                    resumeInfo.put("mobile", et_mobile.getText()
                                            .toString());
                                    resumeInfo.put("desc", et_desc.getText()
                                            .toString());
                                    resumeInfo.put("experience", et_experience
                                            .getText().toString());
                                    // Empty when no résumé id came with the intent.
                                    resumeInfo.put("id", resumeId);
                                    resumeInfo.put("avatorId", avatorId);

                                    RequestHelper
                                            .sendAsyncRequest(
                                                    "/WTCManager/rest/resume/resumeAction.do?method=save",
                                                    resumeInfo,
                                                    new RequestCallback() {

                                                        @Override
                                                        public void onSuccess(
                                                                final ResponseEntity response) {
                                                            // A refusal shows the server's message and keeps
                                                            // the form open.
                                                            if (!Tools.processNetworkResponse(response)) {
                                                                return;
                                                            }
                                                            Toast.makeText(
                                                                    ResumeActivity.this,
                                                                    "保存成功",
                                                                    Toast.LENGTH_LONG)
                                                                    .show();
                                                            // The screen closes only after the server accepts
                                                            // the save.
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onFailure(
                                                                Exception ex) {
                                                            // Transport failure leaves the screen open with
                                                            // everything still entered, so the user can retry.
                                                            Toast.makeText(
                                                                    ResumeActivity.this,
                                                                    "保存失败",
                                                                    Toast.LENGTH_LONG)
                                                                    .show();
                                                        }
                                                    });

                                } else {
                                    Tools.showToast("联系电话不能为空！");
                                }
                            } else {
                                Tools.showToast("请填写地址！");
                            }
                        } else {
                            Tools.showToast("求职意向不能为空！");
                        }
                    } else {
                        Tools.showToast("性别不能为空！");
                    }
                } else {
                    Tools.showToast("姓名不能为空！");
                }

            }
        });
        // The upload result replaces avatorId and the header thumbnail. The new id reaches the
        // server only on the next save. Activity results reach this helper through
        // onActivityResult.
        mUpload = new UploadFileHelper(this, new UploadFileHelper.UploadCallback() {
            @Override
            public void success(JSONObject obj) {
                // optString yields an empty string when the response has no resourceId.
                avatorId = obj.optString("resourceId");
                ImageLoadUtil.displayRoundCornerImage(UrlConstants.getImageThumbUrl(avatorId),
                        iv_header);
                Toast.makeText(ResumeActivity.this, "操作成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void failed(String message) {
                Toast.makeText(ResumeActivity.this, "操作失败", Toast.LENGTH_LONG).show();
            }
        });
        String currentUserResumeId = getIntent().getStringExtra(
                INTENT_KEY_CURRENTUSERRESUMEID);// 初始化页面，获取简历信息
        // Loading runs asynchronously, so the fields fill in after the form is shown.
        if (!currentUserResumeId.equals("")) {
            resumeId = currentUserResumeId;
            resumeQuery = new HashMap<String, String>();
            resumeQuery.put("id", currentUserResumeId);
            RequestHelper
                    .sendAsyncRequest(
                            "/WTCManager/rest/resume/resumeAction.do?method=getResumeInfo",
                            resumeQuery, new RequestCallback() {
                                @Override
                                public void onSuccess(
                                        final ResponseEntity response) {
                                    JSONObject edit_resume = response
                                            .getDataObject();
                                    // State 0 shows as hidden, and any other value shows as
                                    // public and is saved as "1" unless the mode dialog changes it.
                                    if (edit_resume.optInt("state") == 0) {// 简历是否隐藏
                                        et_secret.setText("隐藏简历");
                                    } else {
                                        et_secret.setText("公开简历");
                                        state = "1";
                                    }
                                    // Any value other than "M", including a missing one, is shown
                                    // as "女".
                                    if (edit_resume.optString("sex").equals(
                                            "M")) { // 性别
                                        et_sex.setText("男");
                                    } else {
                                        et_sex.setText("女");
                                    }
                                    et_name.setText(edit_resume
                                            .optString("name"));
                                    et_age.setText(edit_resume.optString("age"));
                                    et_education.setText(edit_resume
                                            .optString("education"));
                                    // Restoring positionId lets the résumé be saved again without
                                    // reselecting a position.
                                    positionId = edit_resume
                                            .optString("positionId");
                                    et_position_list.setText(edit_resume
                                            .optString("positionName"));
                                    et_mobile.setText(edit_resume
                                            .optString("mobile"));
                                    et_desc.setText(edit_resume.optString("desc"));
                                    et_experience.setText(edit_resume
                                            .optString("experience"));
                                    // Replaces any earlier avatar id with the loaded one. When it
                                    // is empty, the header image is left unchanged.
                                    avatorId = edit_resume
                                            .optString("avatorId");
                                    if (!avatorId.equals("")) {
                                        ImageLoadUtil
                                                .displayRoundCornerImage(
                                                        UrlConstants
                                                                .getImageThumbUrl(avatorId),
                                                        iv_header);
                                    }
                                    String edit_address = edit_resume
                                            .optString("address");
                                    if (!edit_address.equals("")) {
                                        // At most three parts: commas after the second belong to
                                        // the detailed address. For example, "A,B,1,2" yields
                                        // "A", "B" and "1,2". Fewer than three parts leave all
                                        // three fields empty.
                                        String[] addresses = edit_address
                                                .split(",", 3);
                                        if (addresses.length > 2) {
                                            et_selectPlace
                                                    .setText(addresses[0]);
                                            et_selectCommunity
                                                    .setText(addresses[1]);

                                            et_address.setText(addresses[2]);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(final Exception ex) {

                                }
                            });
        }
        // 社区模拟数据
        String streetJson = FileUtils
                .readTextFromAssets("simulate_data/STREET.txt");
        // A parse error is only printed.
        try {
            street = new JSONObject(streetJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, whatever its request code, and the upload helper's callbacks
        // then set avatorId.
        mUpload.doActResult(requestCode, resultCode, data);
    }

    private void initView() {
        // The value of each pair is what the mode dialog stores in state.
        secretList = new ArrayList<OptionsDialog.NameValuePair>();
        OptionsDialog.NameValuePair p1 = new OptionsDialog.NameValuePair("隐藏简历", "0");
        OptionsDialog.NameValuePair p2 = new OptionsDialog.NameValuePair("公开简历", "1");
        secretList.add(p1);
        secretList.add(p2);
        iv_header = (ImageView) findViewById(R.id.iv_header);
        et_secret = (EditText) findViewById(R.id.et_secret);
        et_secret.setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.et_name);
        et_sex = (EditText) findViewById(R.id.et_sex);
        et_sex.setOnClickListener(this);
        et_age = (EditText) findViewById(R.id.et_age);
        et_education = (EditText) findViewById(R.id.et_education);
        et_education.setOnClickListener(this);
        et_selectPlace = (EditText) findViewById(R.id.et_selectPlace);// 区域
        et_selectCommunity = (EditText) findViewById(R.id.et_selectCommunity);// 街道
        et_address = (EditText) findViewById(R.id.et_address);
        et_position_list = (EditText) findViewById(R.id.et_position_list);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_desc = (EditText) findViewById(R.id.et_desc);
        et_experience = (EditText) findViewById(R.id.et_experience);
        selectPlace = (EditText) findViewById(R.id.et_selectPlace);
        selectPlace.setOnClickListener(this);
        selectPosition = (EditText) findViewById(R.id.et_position_list);
        selectPosition.setOnClickListener(this);
        selectCommunity = (EditText) findViewById(R.id.et_selectCommunity);
        selectCommunity.setOnClickListener(this);
        // 上传图片
        mBtnUpload = (ImageView) findViewById(R.id.btn_upload);
        mBtnUpload.setOnClickListener(this);
        // Sent without parameters. list is built only when response.isSuccess() holds, and
        // otherwise keeps its earlier value.
        RequestHelper.sendAsyncRequest(
                "/WTCManager/rest/position/positionAction.do?method=queryPosition",
                null, new RequestCallback() {

                    @Override
                    public void onSuccess(final ResponseEntity response) {
                        if (response.isSuccess()) {
                            JSONObject data = response.getDataObject();
                            list = new ArrayList<OptionsDialog.NameValuePair>();
                            JSONArray datas = data.optJSONArray("list");
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject data2 = (JSONObject) datas.opt(i);
                                // Each position becomes a pair with its name as the label and its
                                // id as the value that positionId receives.
                                OptionsDialog.NameValuePair p1 = new OptionsDialog.NameValuePair(data2
                                        .optString("name"), data2
                                        .optString("id"));
                                list.add(p1);
                            }
                        }
                    }

                    @Override
                    public void onFailure(final Exception ex) {

                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_sex:
                // Sex choices come from a string array resource. Only the chosen text is kept, and
                // save turns it into M or F.
                new OptionsDialog(this, v, "选择性别",
                        R.array.sex, new OptionsDialog.OnSelectedListener() {

                    @Override
                    public void onSeleted(final String value) {
                        et_sex.setText(value);
                    }
                }).show();
                break;

            case R.id.et_secret:
                // Unlike the other fields, the mode dialog stores both the label and the value,
                // and state is what save sends.
                new OptionsDialog(this, v, "简历模式",
                        secretList,
                        new OptionsDialog.OnSelectWithValueListener() {

                            @Override
                            public void onSeleted(final String text,
                                                  final String value) {
                                et_secret.setText(text);
                                state = value;
                            }
                        }).show();
                break;

            case R.id.et_education:
                new OptionsDialog(this, v, "文化程度",
                        R.array.education, new OptionsDialog.OnSelectedListener() {

                    @Override
                    public void onSeleted(final String value) {
                        et_education.setText(value);
                    }
                }).show();
                break;

            case R.id.et_selectPlace:
                // Picking a district clears the street, because streets are looked up per
                // district.
                new OptionsDialog(this, v, "选择区域",
                        R.array.address_distrct,
                        new OptionsDialog.OnSelectedListener() {

                            @Override
                            public void onSeleted(final String value) {
                                selectPlace.setText(value);
                                et_selectCommunity.setText("");
                            }
                        }).show();
                break;

            case R.id.et_selectCommunity:
                // The district text must match a key in street exactly. Any other text, including
                // an empty field, gives null.
                JSONArray st2 = street.optJSONArray(selectPlace.getText()
                        .toString());
                // Without a known district there are no streets to choose from.
                if (st2 == null) {
                    Tools.showToast("请先选择区域！");
                    break;
                }
                listStreet = new ArrayList<OptionsDialog.NameValuePair>();
                for (int i = 0; i < st2.length(); i++) {
                    // A street name is both label and value, and only the label is written back.
                    OptionsDialog.NameValuePair p1 = new OptionsDialog.NameValuePair(st2.optString(i),
                            st2.optString(i));
                    listStreet.add(p1);
                }
                new OptionsDialog(this, v, "选择街道",
                        listStreet,
                        new OptionsDialog.OnSelectWithValueListener() {
                            @Override
                            public void onSeleted(final String text,
                                                  final String value) {
                                selectCommunity.setText(text);
                            }
                        }).show();
                break;

            case R.id.et_position_list:
                // Sets positionId together with the visible text, which is what save validates.
                new OptionsDialog(this, v, "选择职位",
                        list, new OptionsDialog.OnSelectWithValueListener() {
                    @Override
                    public void onSeleted(final String text,
                                          final String value) {
                        selectPosition.setText(text);
                        positionId = value;
                    }
                }).show();
                break;
            case R.id.btn_upload:
                mUpload.showUploadSelectDialog(true, false);
                break;
            default:
                break;
        }
    }
}
