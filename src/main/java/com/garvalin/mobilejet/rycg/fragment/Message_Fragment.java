/*
 * Runs the "My" page: it shows the user's login state, nickname and round portrait, opens child
 * pages, and lets a registered user replace the portrait. The portrait change chains activity
 * results: a chooser dialog starts the gallery (request 0) or camera (request 3). Either result
 * goes to the crop screen (request 2). The cropped bitmap is saved and uploaded by
 * UpdPersonImgTask, and onFinishUpLoad stores the returned portrait URL. The default
 * SharedPreferences is the shared state: "nickname" and "portrait" drive the header, and
 * "rycgMyPageFirstUse" controls a one-time full-screen hint.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.LoginActivity;
import com.garvalin.mobilejet.activity.ShareActivity;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.AppContext;
import com.garvalin.mobilejet.utils.FileUtils;
import com.garvalin.mobilejet.utils.HttpReqHelper;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.sdk.platformtools.BackwardSupportUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * "My" page fragment. It shows the login state, nickname and round portrait, and its rows open
 * child fragments in id_content_fl. Changing the portrait chains activity results: gallery (0) or
 * camera (3), then crop (2), then upload. Login uses request code 5.
 */
public class Message_Fragment extends BaseFragment
{
    /**
     * Default app preferences, read for the "nickname", "portrait" and "rycgMyPageFirstUse" keys
     * and written when a portrait upload succeeds.
     */
    private SharedPreferences prefer;

    /**
     * Built by plain concatenation, so TEMP_FILE must end with a separator for faceImage.jpg to
     * land inside that directory. The upload task reads this path and onFinishUpLoad decodes it.
     */
    public static final String UPLOAD_IMAGE_PATH = new StringBuilder(String
        .valueOf(AppContext.TEMP_FILE)).append("faceImage.jpg").toString();

    /**
     * Order matters: showDialog maps index 0 to the gallery and index 1 to the camera.
     */
    private String[] items = new String[]
    { "选择本地图片", "拍照" };

    /**
     * The title bar view, used only as the anchor for the first-use full-screen popup.
     */
    private View anchor;

    private LinearLayout llToLogin;

    private TextView tvUserNick;

    private TextView tvTitle;

    private Button btnSetting;

    private RelativeLayout rlMyOrders;

    private RelativeLayout rlMyCollect;

    private RelativeLayout rlVoteUs;

    private RelativeLayout rlAbout;

    private RelativeLayout rlShare;

    private ImageView ivPersonImage;

    /**
     * Re-read in onCreateView and again on every activity result, so a login made in LoginActivity
     * is picked up without recreating the fragment.
     */
    private String userId;

    /**
     * Compared against 0 (no login), 2 (guest) and 1 (registered) to decide what the header shows
     * and whether activity results are handled.
     */
    private int userType;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    /**
     * Delays the first-use popup until after the view has been laid out and attached.
     */
    private Handler popupwindowHandler;

    /**
     * Marks the first-use hint as seen once the user touches the popup.
     */
    private PopupWindowTouchCallBack touchCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ImageLoader is a process-wide singleton, so fetching it again in onCreateView returns
        // the same instance.
        imageLoader = ImageLoader.getInstance();
        prefer = PreferenceManager.getDefaultSharedPreferences(this
            .getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // The user is looked up on every view creation, so returning from the back stack reflects
        // the current login state.
        userId = this.getUserId();
        userType = this.getUserType(userId);
        // Only retargets the tip text of an existing dialog; the dialog itself is created
        // elsewhere, so a null one is left alone.
        if (this.progressDialog != null)
            this.progressDialog.setLucdDlgTip(this
                .getResources()
                .getString(R.string.roving_moudle_layout_loaduse_infoing_toast));

        View view = inflater.inflate(R.layout.rycg_myinfo_page_layout,
            container, false);
        anchor = view.findViewById(R.id.title_layout);
        tvTitle = (TextView) view
            .findViewById(R.id.login_common_title_left_tv);
        tvTitle.setText(getResources().getString(R.string.to_main_more_tv3));
        // With the single-argument setTextSize the value is in scaled pixels.
        tvTitle.setTextSize(22);
        btnSetting = (Button) view.findViewById(R.id.login_common_title_right);
        btnSetting.setBackgroundResource(R.drawable.my_setting_selector);
        btnSetting.setVisibility(View.VISIBLE);

        rlMyOrders = (RelativeLayout) view.findViewById(R.id.rycg_myorders_rl);
        rlMyCollect = (RelativeLayout) view
            .findViewById(R.id.about_rl_rycg_page);// 我的收藏
        rlVoteUs = (RelativeLayout) view.findViewById(R.id.votes_rl);
        rlAbout = (RelativeLayout) view
            .findViewById(R.id.about_rl_about_mobilejet);
        rlShare = (RelativeLayout) view.findViewById(R.id.share_rl);

        ivPersonImage = (ImageView) view.findViewById(R.id.rycg_mypage_image);
        tvUserNick = (TextView) view.findViewById(R.id.rycg_mypage_nick);
        // 初始化
        imageLoader = ImageLoader.getInstance();
        // person_customer is the placeholder drawable shown while a portrait loads or when it
        // fails.
        options = InitImageviewConfig
            .getImageOptions(R.drawable.person_customer);

        // A guest (2) hides both the login prompt and the nickname. A registered user (1) hides
        // the prompt and loads the nickname and portrait. Any other value keeps the layout's
        // default visibility.
        llToLogin = (LinearLayout) view.findViewById(R.id.me_fg_to_login_ll);
        // 无登录
        if (userType == 0)
        {
            llToLogin.setVisibility(View.VISIBLE);
            tvUserNick.setVisibility(View.GONE);
        } // 游客登陆
        else if (userType == 2)
        {
            llToLogin.setVisibility(View.GONE);
            tvUserNick.setVisibility(View.GONE);
        } // 注册登陆
        else if (userType == 1)
        {
            llToLogin.setVisibility(View.GONE);
            initNickNamePortrait();
        }

        // Must run after all views are bound, because every listener is attached to fields set
        // above.
        listOnclick();

        // Writing "0" makes the equals("1") check below fail on later visits, so the hint is shown
        // at most until it is touched.
        touchCallBack = new PopupWindowTouchCallBack()
        {
            @Override
            public void onTouchCallBack()
            {
                prefer.edit().putString("rycgMyPageFirstUse", "0").commit();
            }
        };
        // The message content is ignored; any message opens the popup.
        popupwindowHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                popupFullScreenWindow(
                    anchor,
                    R.drawable.wait_longer_message,
                    touchCallBack);
            }
        };
        // The popup is scheduled only when the key holds exactly "1"; a missing key (null) or any
        // other value skips it.
        String firstUse = prefer.getString("rycgMyPageFirstUse", null);
        if (firstUse != null && firstUse.equals("1"))
        {
            // A 1500 ms delay, so the popup appears after the page is visible.
            popupwindowHandler.sendEmptyMessageDelayed(1, 1500);
        }
        return view;
    }

    private void initNickNamePortrait()
    {
        // Stored values can be the literal text "null" (any case, after trimming), which is
        // treated the same as a missing nickname and leaves the text view hidden.
        String nickname = prefer.getString("nickname", null);
        if (nickname != null
            && !"null".equalsIgnoreCase(nickname.trim()))
        {
            tvUserNick.setText(nickname);
            tvUserNick.setVisibility(View.VISIBLE);
        }
        // Only null or blank values are filtered here; the round conversion is applied after
        // download.
        String portrait = prefer.getString("portrait", null);
        if (portrait != null && !"".equals(portrait.trim()))
            imageLoader.displayImage(portrait, ivPersonImage, options,
                new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                        View view,
                        FailReason failReason)
                    {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                        View view,
                        Bitmap loadedImage)
                    {
                        // The loader first shows the square bitmap, then this replaces it with a
                        // round copy; if the conversion returns null, the square image stays.
                        Bitmap bitmap = FileUtils.toRoundBitmap(loadedImage);// 这里是转成圆形的方法
                        if (bitmap != null)
                        {
                            ivPersonImage.setImageDrawable(new BitmapDrawable(
                                bitmap));
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                        View view)
                    {
                    }
                });
    }

    // 页面的跳转后的操作
    @Override
    public void onActivityResult(int requestCode,
        int resultCode,
        Intent data)
    {
        // Results are processed only for a registered user (type 1). If the login screen returns
        // without completing a registered login, or a guest is logged in, nothing here runs,
        // including the photo steps.
        userId = this.getUserId();
        userType = this.getUserType(userId);

        // 有登陆信息或是注册登陆
        if (userType == 1)
        {
            llToLogin.setVisibility(View.GONE);
            final String nickname = prefer.getString("nickname", null);
            if (nickname != null
                && !"null".equalsIgnoreCase(nickname.trim()))
            {
                tvUserNick.setVisibility(View.VISIBLE);
                tvUserNick.setText(nickname);
            }
            // Stricter than initNickNamePortrait: a literal "null" string is also rejected, so no
            // request is made for it.
            final String portrait = prefer.getString("portrait", null);
            if (portrait != null
                && !"".equals(portrait.trim())
                && !"null".equalsIgnoreCase(portrait.trim()))
            {
                imageLoader.displayImage(portrait,
                    ivPersonImage,
                    options,
                    new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String imageUri,
                            View view)
                        {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                            View view,
                            FailReason failReason)
                        {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                            View view,
                            Bitmap loadedImage)
                        {
                            // Guards the round conversion against a null bitmap from the loader.
                            if (loadedImage != null)
                            {
                                Bitmap bitmap = FileUtils
                                    .toRoundBitmap(loadedImage);// 这里是转成圆形的方法
                                if (bitmap != null)
                                {
                                    ivPersonImage
                                        .setImageDrawable(new BitmapDrawable(
                                            bitmap));
                                }
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                            View view)
                        {
                        }
                    });
            }

            // 用户取消
            if (resultCode == 0)
                return;
            // resultCode 0 is Activity.RESULT_CANCELED, which ends handling before the switch. The
            // portrait refresh above still runs on every result, including the login result
            // (request 5), which has no case here.
            switch (requestCode)
            {
                case 0:
                    // The gallery returns the picked image as the intent's data URI, which is
                    // forwarded to the crop screen.
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                    break;
                case 3:
                    // The camera returns no URI, because the photo was written to the EXTRA_OUTPUT
                    // file given in showDialog.
                    if (!FileUtils.hasSdcard())
                        Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
                            1).show();
                    else
                    {
                        // Must be the same path the capture intent was given in showDialog; both
                        // resolve to faceImage.jpg in the external storage root.
                        File tempFile = new File(
                            (new StringBuilder()).append(Environment
                                .getExternalStorageDirectory()).append(
                                File.separator).append("faceImage.jpg")
                                .toString());
                        Uri uri1 = Uri.fromFile(tempFile);
                        startPhotoZoom(uri1);
                    }
                    break;
                case 2:
                    // The crop result carries the bitmap in its extras; a null intent is skipped.
                    if (data != null)
                        onFinishCropImg(data);
                    break;
            }
        }
    }

    // 修改了晨称
    public void reUpdateNickName()
    {
        // A missing nickname gives an empty string, so the text is cleared rather than left stale.
        String nickname = prefer.getString("nickname", "");
        tvUserNick.setText(nickname);
    }

    // 修改了头像
    public void reUpdatePortrait()
    {
        // Called after the portrait preference has been changed elsewhere; it reloads the stored
        // URL and applies the same round conversion as the other loaders.
        String portrait = prefer.getString("portrait", null);
        imageLoader.displayImage(portrait, ivPersonImage, options,
            new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                }

                @Override
                public void onLoadingFailed(String imageUri,
                    View view,
                    FailReason failReason)
                {
                }

                @Override
                public void onLoadingComplete(String imageUri,
                    View view,
                    Bitmap loadedImage)
                {
                    Bitmap bitmap = FileUtils.toRoundBitmap(loadedImage);// 这里是转成圆形的方法
                    if (bitmap != null)
                    {
                        ivPersonImage.setImageDrawable(new BitmapDrawable(
                            bitmap));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri,
                    View view)
                {
                }
            });
    }

    // 点击事件
    public void listOnclick()
    {
        // Third-party-login users get no portrait click listener at all, so they cannot change the
        // portrait here. For the others, the chooser opens only after checkHasLogin passes.
        if (!isThirdLogUser())
        {
            ivPersonImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (checkHasLogin())
                        showDialog();
                }
            });
        }
        llToLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Request code 5 comes back to onActivityResult, which refreshes the header; the
                // switch there has no case for it.
                Intent intent = new Intent(Message_Fragment.this
                    .getActivity(), LoginActivity.class);
                intent.putExtra("jump", "jump");
                startActivityForResult(intent, 5);
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkHasLogin())
                {
                    // Each child page follows the same steps: hide this fragment, add the child
                    // into id_content_fl under a tag, and record that tag in GlobalParam. The
                    // child receives "more" as its parent tag.
                    FragmentManager fm = Message_Fragment.this
                        .getActivity().getSupportFragmentManager();
                    FragmentTransaction bt = fm.beginTransaction();
                    PersonalSettingFragment personalSettingFg = new PersonalSettingFragment();
                    bt.hide(Message_Fragment.this);

                    personalSettingFg.setParentFgTag("more");
                    // Pushing the transaction lets Back pop the child and show this hidden
                    // fragment again.
                    bt.addToBackStack("more");
                    // The tag registered here is the same tag used in the add() call below.
                    GlobalParam.getInstace().addFgTag(
                        "personalSettingFragment");

                    bt.add(R.id.id_content_fl,
                        personalSettingFg,
                        "personalSettingFragment").commit();
                }
            }
        });
        rlMyOrders.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkHasLogin())
                {
                    FragmentManager fm = Message_Fragment.this
                        .getActivity().getSupportFragmentManager();
                    FragmentTransaction bt = fm.beginTransaction();
                    MyOrdersFragment myOrdersFg = new MyOrdersFragment();
                    myOrdersFg.setParentFgTag("more");
                    bt.hide(Message_Fragment.this);

                    bt.addToBackStack("more");
                    GlobalParam.getInstace().addFgTag("myorders");
                    bt.add(R.id.id_content_fl, myOrdersFg, "myorders")
                        .commit();
                }
            }
        });
        rlMyCollect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkHasLogin())
                {
                    // The tags are recorded in this order: "mycollect", "more", then "mycollect"
                    // again. The fragment is added under "mycollect".
                    GlobalParam.getInstace().addFgTag("mycollect");
                    FragmentManager fm = Message_Fragment.this
                        .getActivity().getSupportFragmentManager();
                    FragmentTransaction bt = fm.beginTransaction();
                    MyCollectFragment aboutFg = new MyCollectFragment();
                    aboutFg.setParentFgTag("more");
                    bt.hide(Message_Fragment.this);
                    bt.addToBackStack("more");
                    GlobalParam.getInstace().addFgTag("more");
                    GlobalParam.getInstace().addFgTag("mycollect");
                    bt.add(R.id.id_content_fl, aboutFg, "mycollect")
                        .commit();
                }
            }
        });
        rlVoteUs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        rlAbout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Unlike settings, orders and favorites, the About page opens without a login
                // check.
                FragmentManager fm = Message_Fragment.this.getActivity()
                    .getSupportFragmentManager();
                FragmentTransaction bt = fm.beginTransaction();
                About_Fragment about_af = new About_Fragment();
                about_af.setParentFgTag("more");
                bt.hide(Message_Fragment.this);
                bt.addToBackStack("more");
                GlobalParam.getInstace().addFgTag("about");
                bt.add(R.id.id_content_fl, about_af, "about").commit();

            }
        });
        rlShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Share is a separate activity started without a result, so it never reaches
                // onActivityResult.
                Intent intent = new Intent(Message_Fragment.this
                    .getActivity(), ShareActivity.class);
                startActivity(intent);
            }
        });
    }

    // 提示用户选择哪种弹窗
    private void showDialog()
    {
        // Any choice starts an activity for result. The negative button only dismisses the dialog.
        new AlertDialog.Builder(this.getActivity()).setTitle("设置头像")
            .setItems(items, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,
                    int which)
                {
                    // which is the index into items: 0 selects the gallery and 1 the camera.
                    switch (which)
                    {
                        // 本地相册
                        case 0:
                            Intent intentFromGallery = new Intent();
                            intentFromGallery.setType("image/*");
                            intentFromGallery
                                .setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intentFromGallery, 0);
                            break;
                        // 手机拍照
                        case 1:
                            Intent intentFromCapture = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                            // 判断存储卡是否可以用，可用进行存储
                            if (FileUtils.hasSdcard())
                            {
                                // Without external storage no output file is given, so the camera
                                // result will not be written to the path that case 3 later looks
                                // for; onActivityResult instead shows the no-storage toast.
                                intentFromCapture.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                        .getExternalStorageDirectory(),
                                        "faceImage.jpg")));
                            }
                            // Request code 3 must match the camera case in onActivityResult
                            // (1 is the login prompt's).
                            startActivityForResult(intentFromCapture, 3);
                            break;
                    }
                }
            }).setNegativeButton("取消",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,
                        int which)
                    {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 图片裁剪功能
     * 
     * @param uri
     */
    public void startPhotoZoom(Uri uri)
    {
        // Starts the system crop action with a 1:1 aspect ratio and a 200x200 output, and returns
        // to onActivityResult with request code 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // With return-data set, the cropped bitmap comes back inline under the "data" extra rather
        // than as a file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    // 完成裁剪照片
    private void onFinishCropImg(Intent picdata)
    {
        // A crop result without extras is ignored and nothing is uploaded.
        Bundle extras = picdata.getExtras();

        if (extras != null)
        {
            Bitmap bitmap = (Bitmap) extras.getParcelable("data");
            // The save must succeed before the upload starts, because the task only reads the file
            // from disk. On failure a long toast is shown instead.
            boolean saveBmpRlt = FileUtils.saveBmpToSd(bitmap,
                "faceImage.jpg");
            if (!saveBmpRlt)
                Toast.makeText(
                    Message_Fragment.this.getActivity(),
                    "剪切图片保存失败",
                    Toast.LENGTH_LONG).show();
            else
            {
                // The current user id is passed as the task's only parameter, and doInBackground
                // reads it as params[0].
                UpdPersonImgTask task = new UpdPersonImgTask();
                task.execute(new String[]
                {
                    getUserId()
                });
            }
        }
    }

    /**
     * 修改个人信息
     */
    private class UpdPersonImgTask extends
        AsyncTask<String, Void, ExeResult>
    {
        /**
         * onPreExecute and onPostExecute run on the UI thread, so the progress dialog is shown
         * before and dismissed after the background upload.
         */
        @Override
        protected void onPreExecute()
        {
            showProgressDialog();
        }

        @Override
        protected ExeResult doInBackground(String... params)
        {
            // A missing user id gives code "0" with an error message and no network call. The same
            // code is used when the image file is absent.
            ExeResult result = new ExeResult();
            if (params == null || params.length < 1)
            {
                JETLog.d("UpdUserTask", "params is null or lost params");
                result.code = "0";
                result.setResultMsg("缺少参数");
                return result;
            }

            File tmpFile = new File(UPLOAD_IMAGE_PATH);
            if (tmpFile.exists())
            {
                // The file is sent under the form field "portrait" with the name faceImage.jpg and
                // type image/jpeg.
                HttpReqHelper.PostFile postFile = new HttpReqHelper.PostFile(
                    tmpFile.getAbsolutePath(),
                    "faceImage.jpg", "portrait", "image/jpeg");
                // The two nulls leave the other profile fields out of the request; only the
                // portrait file is sent along with the user id.
                result = DataService.modifyUserInfo(params[0],
                    null,
                    null,
                    postFile,
                    getActivity());
            }
            else
            {
                result.code = "0";
                result.setResultMsg(tmpFile.getAbsolutePath() + "上传的图片不存在");
            }
            return result;
        }

        @Override
        protected void onPostExecute(ExeResult result)
        {
            // The dialog is dismissed before the result is handled, for both success and failure.
            dismissProgressDialog();
            onFinishUpLoad(result);
        }
    }

    /**
     * 完成修改上传
     */
    private void onFinishUpLoad(ExeResult result)
    {
        // Code "1" means success. Any other code shows the server message, and a null result shows
        // a generic failure toast.
        if (result != null)
        {
            if ("1".equals(result.getResultCode()))
            {
                Toast.makeText(getActivity(), "修改成功", 1).show();
                SharedPreferences.Editor et = prefer.edit();
                // result.detail is taken as the new portrait URL, so later loads from preferences
                // use the server copy.
                et.putString("portrait", result.detail).commit();

                // The header is updated from the local file instead of downloading the new URL, so
                // the change shows at once.
                File tempFile = new File(UPLOAD_IMAGE_PATH);
                try
                {
                    if (tempFile.exists())
                    {
                        FileInputStream fis = new FileInputStream(tempFile);
                        Bitmap tempBm;
                        try
                        {
                            tempBm = BackwardSupportUtil.BitmapFactory
                                .decodeStream(fis);
                        }
                        finally
                        {
                            try
                            {
                                // Closed in finally, so the stream is released even if decoding
                                // throws.
                                fis.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        if (tempBm != null)
                        {
                            Bitmap bitmap = FileUtils.toRoundBitmap(tempBm);// 这里是转成圆形的方法
                            ivPersonImage
                                .setImageDrawable(new BitmapDrawable(bitmap));
                        }
                    }
                }
                catch (FileNotFoundException e)
                {
                    // Covers the file vanishing between the exists() check and opening it; the
                    // portrait is then not updated, though the success toast has already shown.
                    e.printStackTrace();
                }
            }
            else
            {
                // The literal 1 equals Toast.LENGTH_LONG.
                Toast
                    .makeText(
                        getActivity(),
                        "修改失败:" + result.getResultMsg(),
                        1)
                    .show();
            }
        }
        else
        {
            // A null result shows only a generic failure toast, with no server message.
            Toast.makeText(getActivity(), "修改失败", 1).show();
        }
    }
}
