/*
 * Shows and edits the current user's profile. On create it requests the stored profile
 * asynchronously, fills the form and marks it loaded. The header's save button then validates the
 * form and posts every field back; on success it updates the cached user's name and avatar and
 * closes. Sex, birth date and identity are chosen through dialogs. A new avatar is uploaded
 * separately, and its returned resource id is held in avatorId until save sends it.
 */
package com.lorvivan.client.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvivan.client.R;
import com.lorvivan.client.common.network.RequestCallback;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.network.ResponseEntity;
import com.lorvivan.client.common.network.UrlConstants;
import com.lorvivan.client.common.utils.ImageLoadUtil;
import com.lorvivan.client.common.utils.Tools;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.common.dialog.DateTimePickDialogUtil;
import com.lorvivan.client.ui.common.dialog.LoadingDialog;
import com.lorvivan.client.ui.common.dialog.OptionsDialog;
import com.lorvivan.client.ui.common.dialog.OptionsDialog.OnSelectedListener;
import com.lorvivan.client.ui.common.upload.UploadFileHelper;
import com.lorvivan.client.user.CurrentUserManager;
import com.lorvivan.client.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalSettingActivity extends BaseActivity implements OnClickListener
{
    /**
     * Sex is shown as 女 or 男 and mapped to F or M on load and on save.
     */
    private EditText et_sex, et_birthdate, et_identity, et_address, et_personName, et_email, et_qq;

    private ImageView mPicHeader;
    private ImageView mBtnUpload;
    private UploadFileHelper mUpload;
    /**
     * Starts empty. It is set from the loaded profile only when the server returns a non-empty id,
     * or from a successful upload, and is sent as-is on save.
     */
    private String avatorId = "";
    /**
     * Created at the end of onCreate and used only by the save click, which cannot run before
     * onCreate returns.
     */
    private LoadingDialog mloading;
    /**
     * Set once the profile has loaded. Until then save is refused, so empty fields never
     * overwrite the stored profile.
     */
    private boolean mProfileLoaded = false;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalsetting);
        this.setActivityHeader("个人信息");
        this.setHeaderBackOnclick(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        this.setHeaderRightOnClick(true, "保存", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checks run in order: loaded, email format, identity. The first one that
                // fails shows a toast and nothing is sent.
                if (!mProfileLoaded)
                {
                    Tools.showToast("个人信息未加载，无法保存！");
                    return;
                }
                if (!et_email.getText().toString().equals("") && !et_email.getText().toString().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"))
                {
                    Tools.showToast("邮箱格式不正确！");
                    return;
                }
                // Identity must be non-empty; when it is empty the else branch asks the user to
                // choose one.
                if (!et_identity.getText().toString().equals(""))
                {
                    mloading.show();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("avatorId", avatorId);
                    map.put("personName", et_personName.getText().toString());
                    // Any value other than 女, including an empty field, is sent as M.
                    if (et_sex.getText().toString().equals("女"))
                    {
                        map.put("sex", "F");
                    }
                    else
                    {
                        map.put("sex", "M");
                    }
                    map.put("birthdate", et_birthdate.getText().toString());
                    map.put("identity", et_identity.getText().toString());
                    map.put("email", et_email.getText().toString());
                    map.put("qq", et_qq.getText().toString());
                    map.put("address", et_address.getText().toString());
                    // Every field is sent, not only the changed ones, so the server copy becomes
                    // exactly what the form shows.
                    RequestHelper.sendAsyncRequest("/WTCManager/rest/user/userInfo.do?method=modifyUserInfo", map, new RequestCallback()
                    {
                        @Override
                        public void onSuccess(ResponseEntity response)
                        {
                            if (response.isSuccess())
                            {

                                // 个人信息修改成功后 更新CurrentUserManager 用户信息
                                UserInfo user = CurrentUserManager.getCurrentUser();
                                // Only name and avatar are copied into the cached user; the other
                                // fields change only on the server.
                                user.setPersonName(et_personName.getText().toString());
                                user.setAvatorId(avatorId);
                                CurrentUserManager.setCurrentUser(user);
                                mloading.dismiss();
                                Toast.makeText(PersonalSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                PersonalSettingActivity.this.finish();
                            }
                            else
                            {
                                // The loading dialog is dismissed on every outcome, so a failed
                                // save leaves the form usable for another try.
                                mloading.dismiss();
                                Toast.makeText(PersonalSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Exception ex)
                        {
                            mloading.dismiss();
                            Toast.makeText(PersonalSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else
                {
                    Tools.showToast("请选择身份！");
                }

            }
        });

        initView();

        // Only the save click uses this, so creating it after initView has sent the profile
        // request is fine.
        mloading = new LoadingDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the upload helper; this class itself starts no activity for a
        // result.
        mUpload.doActResult(requestCode, resultCode, data);
    }

    private void initView()
    {
        mPicHeader = (ImageView) findViewById(R.id.iv_header);
        mBtnUpload = (ImageView) findViewById(R.id.btn_upload);
        mBtnUpload.setOnClickListener(this);

        et_sex = (EditText) findViewById(R.id.et_sex);
        et_sex.setOnClickListener(this);

        et_personName = (EditText) findViewById(R.id.et_personName);

        et_birthdate = (EditText) findViewById(R.id.et_birthdate);
        et_birthdate.setOnClickListener(this);

        et_identity = (EditText) findViewById(R.id.et_identity);
        et_identity.setOnClickListener(this);

        et_email = (EditText) findViewById(R.id.et_email);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_address = (EditText) findViewById(R.id.et_address);

        // 上传头像控制器
        mUpload = new UploadFileHelper(this, new UploadFileHelper.UploadCallback()
        {
            @Override
            public void success(JSONObject obj)
            {
                Toast.makeText(PersonalSettingActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
                // The resourceId from the upload response is shown at once but reaches the server
                // only when the profile is saved.
                avatorId = obj.optString("resourceId");
                ImageLoadUtil.displayRoundCornerImage(UrlConstants.getImageThumbUrl(avatorId), mPicHeader);

            }

            @Override
            public void failed(String message)
            {
                Toast.makeText(PersonalSettingActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();

            }
        });

        // Null parameters: the request carries no form fields.
        RequestHelper.sendAsyncRequest("/WTCManager/rest/user/userInfo.do?method=getUserInfo", null, new RequestCallback()
        {
            @Override
            public void onSuccess(ResponseEntity response)
            {
                JSONObject data = response.getDataObject();
                if (response.isSuccess())
                {
                    // When the stored id is empty, the picture is not loaded and avatorId keeps
                    // its empty default.
                    if (!data.optString("avatorId").equals(""))
                    {
                        avatorId = data.optString("avatorId");
                        ImageLoadUtil.displayRoundCornerImage(UrlConstants.getImageThumbUrl(data.optString("avatorId")), mPicHeader);
                    }

                    et_personName.setText(data.optString("personName"));
                    // Anything other than F displays as 男, the reverse of the mapping used on
                    // save.
                    if (data.optString("sex").equals("F"))
                    {
                        et_sex.setText("女");
                    }
                    else
                    {
                        et_sex.setText("男");
                    }
                    et_birthdate.setText(data.optString("birthdate"));
                    et_identity.setText(data.optString("identity"));
                    et_email.setText(data.optString("email"));
                    et_qq.setText(data.optString("qq"));
                    et_address.setText(data.optString("address"));
                    // Set only after every field is filled. When isSuccess is false nothing is
                    // filled and the flag stays false, so save stays refused.
                    mProfileLoaded = true;
                }
            }

            // On failure the fields stay empty, and save is refused.
            @Override
            public void onFailure(Exception ex)
            {
                Tools.showToast("个人信息加载失败！");
            }
        });

    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the default time zone; SimpleDateFormat formats
     * a Long as a Number. For example, 0 gives 1970-01-01 in UTC but 1969-12-31 in any zone west
     * of UTC. A new formatter is made on each call, so no instance is shared.
     */
    public static String getStringDate(Long date)
    {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        /*
         * 大写的”MM”表示的是月份 小写的”mm”表示的是分钟
         */
        String dateString = formatter.format(date);
        return dateString;
    }

    @Override
    public void onClick(View v)
    {
        // One handler serves the upload button and the three pick-only fields. Each case opens a
        // dialog that writes the choice straight into its field.
        switch (v.getId())
        {
            case R.id.btn_upload:
                // The outcome arrives in the UploadCallback set up in initView.
                mUpload.showUploadSelectDialog(true, false);
            break;

            case R.id.et_sex:
                // The chosen text is stored exactly as shown; save maps only 女 to F.
                new OptionsDialog(this, v, "选择性别", R.array.sex, new OnSelectedListener()
                {
                    @Override
                    public void onSeleted(String value)
                    {
                        et_sex.setText(value);
                    }
                }).show();
            break;

            case R.id.et_birthdate:
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this);
                // The dialog writes the picked date into et_birthdate as text, which save sends
                // unchanged.
                dateTimePicKDialog.dateTimePicKDialog(et_birthdate);
            break;

            case R.id.et_identity:
                new OptionsDialog(this, v, "选择身份", R.array.user_identity, new OnSelectedListener()
                {
                    @Override
                    public void onSeleted(String value)
                    {
                        // Whatever text is chosen here is what the identity check on save tests
                        // for non-empty.
                        et_identity.setText(value);
                    }
                }).show();
            break;
        }
    }
}
