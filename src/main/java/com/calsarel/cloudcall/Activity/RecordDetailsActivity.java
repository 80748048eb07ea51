/*
 * Shows one call record's details, fetched by the room id in the launching Intent: a header of
 * record fields, a recorded video at the top, and a three-column grid of room photos that can be
 * viewed full screen, saved, deleted by hosts, and added by uploading. getData sends a signed GET
 * and, on state 1, refills the shared photos list and the header; the data field it stores is
 * later read by deletion, the members screen and the map. Uploads run as a queue: the picker fills
 * uploadPath, Glide decodes the head, and uploadImg posts it and chains to the next until none
 * remain. It then posts an EventUpload that this activity itself receives and answers with
 * getData. The video view follows the activity lifecycle, pausing, resuming and releasing with it.
 */
package com.calsarel.cloudcall.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.EventUpload;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.Model.RoomInfoModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.View.GlideEngine;
import com.calsarel.cloudcall.Voide.StandardVideoController;
import com.calsarel.cloudcall.adapter.RecordDetailsAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.BitmapUtils;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.BottomListPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.stfalcon.imageviewer.listeners.OnDismissListener;
import com.stfalcon.imageviewer.loader.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Implements the click listener itself, so the retry, upload, members and map taps all go through
 * the one switch in onClick.
 */
public class RecordDetailsActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private VideoView videoView;
    private ImageView imgVideo, imgVoidPlay;
    private LinearLayout linUpload, tvCheckMembers;
    private RecyclerView mRecyclerView;
    /**
     * Rows of the photo grid; getData and DeleteImg change this list in place and then call
     * notifyDataSetChanged, and item taps index into it by the clicked position.
     */
    List<RoomInfoModel.DataBeanX.DataBean.PhotosBean> photos = new ArrayList<>();
    private RecordDetailsAdapter recordDetailsAdapter;
    /**
     * Null until the first getData response with state 1; the delete overlay, DeleteImg, the
     * members screen and the map all read from it.
     */
    private RoomInfoModel.DataBeanX data;
    private TextView TvRecordName, tvStartTime, TvCalledName, tvTimeSize, tvUpload, tvAddress,tvBuMen;
    private BottomListPopupView bottomListPopupView;
    /**
     * Read once in initView; when it is non-null and non-empty, the upload menu gains a second
     * choice for the room's screenshots.
     */
    private List<String> filesAllName;
    /**
     * path is the app's external documents directory plus "/" plus roomid, the sandbox that
     * btShowView(2) limits the picker to.
     */
    private String roomid, path = "";
    float textSize = 24f;
    Handler handler = new Handler();
    private RelativeLayout relTopView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so roomid is already set for anything the base class runs
        // during creation; initView builds path and the file list from it.
        roomid = getIntent().getStringExtra("roomid");
        super.onCreate(savedInstanceState);
        // Registration lets an EventUpload reload this record; it is undone in onDestroy.
        EventBus.getDefault().register(this);

    }

    /**
     * Delivered on the main thread, which the view updates in getData need; every EventUpload
     * reloads, whatever its type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventUpload eventModel) {
        eventModel.getType();
        getData();


    }

    @Override
    protected int layoutId() {
        return R.layout.activity_record_details;
    }

    @Override
    protected void initView() {
        setBack();
        refreshLayout = findViewById(R.id.refreshLayout);

        findViewById(R.id.tvRetry).setOnClickListener(this);
        relTopView = findViewById(R.id.relTopView);
        imgVideo = findViewById(R.id.imgVideo);
        imgVoidPlay = findViewById(R.id.imgVoidPlay);
        // Starts playback of the URL a successful getData set, and hides the poster and the play
        // button.
        imgVoidPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.start();
                imgVoidPlay.setVisibility(View.GONE);
                imgVideo.setVisibility(View.GONE);
            }
        });
        mRecyclerView = findViewById(R.id.mRecyclerView);

        // Per-room screenshot directory, used as the picker's sandbox when the second menu choice
        // is taken.
        path = this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/" + roomid;
        filesAllName = BitmapUtils.getFilesAllName(this, roomid);

        Log.e("filesAllName", "filesAllName:" + filesAllName.size());
        recordDetailsAdapter = new RecordDetailsAdapter(photos, this);
        // The header carries the record fields, the upload entry and the members and map links; as
        // an adapter header it scrolls together with the grid.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_record_details, null);
        linUpload = view.findViewById(R.id.linUpload);
        tvUpload = view.findViewById(R.id.tvUpload);
        linUpload.setOnClickListener(this);
        recordDetailsAdapter.addHeaderView(view);

        // Three photos per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(recordDetailsAdapter);

        recordDetailsAdapter.addChildClickViewIds(R.id.linItem);
        recordDetailsAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View clickedView, int i) {
                // Video is paused while a single photo is viewed; the viewer gets one URL, the
                // image base URL plus that photo's filename.
                if (clickedView.getId() == R.id.linItem) {
                    videoView.pause();
                    View overlayView = getLayoutInflater()
                            .inflate(R.layout.layout_review_images2, null, false);
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(BaseUrl.Room_Img() + photos.get(i).getFilename());
                    int sn = photos.get(i).getSn();
                    StfalconImageViewer<String> imageViewer = new StfalconImageViewer.Builder<String>(RecordDetailsActivity.this, arrayList, new ImageLoader<String>() {
                        @Override
                        public void loadImage(ImageView imageView, String image) {
                            Glide.with(clickedView.getContext())
                                    .load(image)
                                    .into(imageView);
                        }
                    })
                            .withOverlayView(overlayView)
                            .withDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Playback resumes on every dismissal, whether by the back
                                    // icon, after a delete, or by the viewer's own close.
                                    videoView.resume();
                                    Log.e("onDismiss", "onDismiss2222");
                                }
                            })
                            .build();
                    TextView tvMsg = overlayView.findViewById(R.id.tvMsg);
                    TextView tvDelete = overlayView.findViewById(R.id.tvDelete);
                    // Delete is offered only to hosts. hosts is one comma-separated string of ids,
                    // matched whole, the same rule that shows the upload entry.
                    tvDelete.setVisibility(("," + data.getData().getHosts() + ",").
                            contains("," + Constants.userid + ",") ? View.VISIBLE : View.GONE);
                    tvDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // sn was captured when the viewer opened; on success DeleteImg removes
                            // the photo with that sn from photos.
                            DeleteImg(sn);
                            imageViewer.dismiss();
                        }
                    });

                    overlayView.findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Loads the shown URL again as a Bitmap and, once decoded, hands it to
                            // BitmapUtils.saveBmp2Gallery; only the ready callback is handled.
                            Glide.with(RecordDetailsActivity.this)
                                    .asBitmap()
                                    .load(arrayList.get(0))
                                    .into(new SimpleTarget<Bitmap>() {

                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            BitmapUtils.saveBmp2Gallery(RecordDetailsActivity.this, resource);
                                        }
                                    });
                        }
                    });
                    overlayView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The back icon in the overlay closes the viewer, which triggers the
                            // dismiss listener above.
                            imageViewer.dismiss();
                        }
                    });
                    imageViewer.show();
                }
            }
        });


        videoView = findViewById(R.id.videoView);

        TvRecordName = view.findViewById(R.id.TvRecordName);
        tvStartTime = view.findViewById(R.id.tvStartTime);
        TvCalledName = view.findViewById(R.id.TvCalledName);
        tvTimeSize = view.findViewById(R.id.tvTimeSize);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvBuMen = view.findViewById(R.id.tvBuMen);
        tvCheckMembers = view.findViewById(R.id.tvCheckMembers);
        tvCheckMembers.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner flag is set here so the response can tell a pull-to-refresh from
                // other loads and show the toast only then.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });
        view.findViewById(R.id.tvToBaiDuMap).setOnClickListener(this);
        // Player state changes are only logged.
        videoView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
                Log.e("onPlayerStateChanged", "onPlayerStateChanged:" + playerState);
            }

            @Override
            public void onPlayStateChanged(int playState) {
                Log.e("onPlayStateChanged", "onPlayStateChanged:" + playState);
            }
        });
        // First load; it runs without the spinner, so its response shows no refresh toast.
        getData();

    }

    private void getData() {
        // Each request takes a fresh key and stamp from HttpUtils.get(), sent alongside userid and
        // roomid as query parameters.
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetRoomRecordInfo()).
                addParams("userid", Constants.userid + "").
                addParams("roomid", roomid).
                addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The whole response is parsed into RoomInfoModel; fields are read only
                        // when its state is 1.
                        RoomInfoModel model = new Gson().fromJson(response, RoomInfoModel.class);
                        // The spinner is cleared before the state check, so a response with a
                        // failing state still stops it; the toast only shows for state 1.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                            if (model.getState() == 1) UIUtils.showToast("刷新成功");
                        }
                        if (model.getState() == 1) {
                            data = model.getData();
                            // Photos are replaced as a whole, so a reload after an upload or
                            // delete shows the server's current list.
                            photos.clear();
                            photos.addAll(data.getData().getPhotos());
                            recordDetailsAdapter.notifyDataSetChanged();
                            String hosts = data.getData().getHosts();
                            // Wrapping both sides in commas matches whole ids only: hosts "12,7"
                            // with userid 7 tests ",12,7," for ",7," and shows the entry, while
                            // userid 1 tests for ",1," and hides it although "12" contains 1.
                            linUpload.setVisibility(("," + hosts + ",").
                                    contains("," + Constants.userid + ",") ? View.VISIBLE : View.GONE);


                            setTtitle(data.getData().getRoomid());
                            // shichang is shown as a number of seconds with a unit suffix.
                            tvTimeSize.setText(data.getData().getShichang() + "秒");
                            tvAddress.setText(data.getData().getDidian());
                            tvBuMen.setText(data.getData().getBumenmc());
                            Log.e("shichang", "shichang:" + data.getData().getShichang());
                            // The date-time separator T becomes a space, so a value shaped
                            // yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd HH:mm:ss.
                            tvStartTime.setText(data.getData().getKssj().replace("T"," "));
                            TvCalledName.setText(data.getData().getHostname());
                            // An empty boanren is replaced by a fixed anonymous label; a null one
                            // does not equal "" and is passed to setText as it is.
                            TvRecordName.setText(!("").equals(data.getData().getBoanren()) ? data.getData().getBoanren() : "匿名");
                            tvCheckMembers.setVisibility(View.VISIBLE);
                            // Video is set up only while nothing is playing, so a refresh during
                            // playback leaves the player, its URL and its controller untouched.
                            if (!videoView.isPlaying()) {
                                imgVideo.setVisibility(View.VISIBLE);
                                // relTopView is shown only when the record has no video URL, and
                                // hidden when one exists.
                                relTopView.setVisibility(TextUtils.isEmpty(data.getData().getVideourl()) ? View.VISIBLE : View.GONE);
                                videoView.setUrl(data.getData().getVideourl());
                                // Each setup makes a new controller with the default components
                                // and an empty title.
                                StandardVideoController controller = new StandardVideoController(RecordDetailsActivity.this);
                                controller.addDefaultControlComponent("", false);
                                videoView.setVideoController(controller);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a failed request the spinner stops and the screen keeps whatever it
                        // showed before.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Deletes one photo by its sn; it reads roomid from the loaded record, so it needs data to be
     * set.
     */
    private void DeleteImg(int sn) {
        KeyModel keyModel = HttpUtils.get();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", Constants.userid);
            jsonObject.put("roomid", data.getData().getRoomid());
            jsonObject.put("sn", sn);
            jsonObject.put("key", keyModel.getKey());
            jsonObject.put("stamp", keyModel.getTime());
            Log.e("jsonObject", "jsonObject:" + jsonObject.toString());


            // The delete goes as a GET with userid, roomid, sn and a fresh key and stamp as query
            // parameters.
            OkHttpUtils.get().
                    addParams("userid", Constants.userid + "").
                    addParams("roomid", data.getData().getRoomid()).
                    addParams("sn", String.valueOf(sn)).
                    addParams("key", keyModel.getKey())
                    .addParams("stamp", keyModel.getTime())
                    .url(
                    BaseUrl.DelRoomPic())
                    .build()
                    .execute(new BaseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed request is only logged, so the photo stays in the grid.
                            Log.e("DeleteImg", "onError:" + e.toString());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("DeleteImg", "response:" + response);
                            JSONModel model = new Gson().fromJson(response, JSONModel.class);
                            if (model.getState() == 1) {
                                UIUtils.showToast("删除成功");
                                // On success the photo is removed locally by its sn, with no
                                // refetch; a reload since may have moved it in the list.
                                for (int k = photos.size() - 1; k >= 0; k--) if (photos.get(k).getSn() == sn) photos.remove(k);
                                recordDetailsAdapter.notifyDataSetChanged();
                            }

                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground and resumes in onResume.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releasing the player frees it once the activity is gone; the EventBus registration is
        // dropped first.
        videoView.release();

    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance to consume back; the activity closes only when it
        // returns false.
        if (!videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Whether the progress dialog is already up for the current batch, so it is shown once per
     * batch; btShowView's result resets it.
     */
    private boolean uploadType = false;

    /**
     * Uploads one decoded image. The caller has just loaded uploadPath.get(0), so removing index 0
     * drops that path and the size left tells whether more remain: with three picks the sizes
     * after removal are 2, 1 and 0, and the final toast and event come after the third response.
     */
    private void uploadImg(Bitmap bitmap) {
        if (!uploadType) {
            show("上传中");
            uploadType = true;
        }
        uploadPath.remove(0);
        // The bitmap is sent inline as a base64 string, which is why this request is a POST with a
        // JSON body, unlike the GETs in getData and DeleteImg.
        String base64 = UIUtils.bitmapToBase64(bitmap);

        JSONObject jsonObject = new JSONObject();
        KeyModel keyModel = HttpUtils.get();
        try {
            jsonObject.put("userid", Constants.userid);
            jsonObject.put("roomid", roomid);
            // sm is always sent empty.
            jsonObject.put("sm", "");
            jsonObject.put("key", keyModel.getKey());
            jsonObject.put("stamp", keyModel.getTime());

            jsonObject.put("base64", base64);
            OkHttpUtils.postString()
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .url(BaseUrl.UploadRoomPic())
                    .content(jsonObject.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("uploadImg", "onError:" + e.toString());
                            // When an error hits with nothing left, the batch ends with a failure
                            // toast and the dialog closes; otherwise the next image is tried, so
                            // one failure does not stop the rest.
                            if (uploadPath.size() == 0) {
                                UIUtils.showToast("上传失败");
                                dismiss();
                                return;
                            }
                            // Follow-up images, like the first, go up at their own size.
                            Glide.with(RecordDetailsActivity.this)
                                    .asBitmap()
                                    .load(uploadPath.get(0))
                                    .into(new SimpleTarget<Bitmap>() {

                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                            uploadImg(resource);
                                        }
                                    });
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("uploadImg", "response:" + response);
                            JSONModel model = new Gson().fromJson(response, JSONModel.class);
                            if (model.getState() == 1) {
                                if (uploadPath.size() == 0) {
                                    UIUtils.showToast("上传成功");
                                    // The event reaches this activity's onEvent, which reloads the
                                    // record so the new photos appear.
                                    EventBus.getDefault().post(new EventUpload(1));

                                    dismiss();
                                    return;
                                }

                                // More paths remain: decode the next head and recurse into
                                // uploadImg, which removes it in turn.
                                Glide.with(RecordDetailsActivity.this)
                                        .asBitmap()
                                        .load(uploadPath.get(0))
                                        .into(new SimpleTarget<Bitmap>() {

                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                uploadImg(resource);
                                            }
                                        });

                            } else {
                                // A refused upload goes on like a failed one.
                                onError(null, new Exception(model.getError()), id);
                            }

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queue of picked paths still to upload; its head is the image being decoded or sent.
     */
    private List<String> uploadPath = new ArrayList<>();

    /**
     * Opens the image picker; type 2 restricts it to the room's local screenshot directory.
     *
     * @param type 1 for the gallery, 2 for the room screenshots
     */
    private void btShowView(int type) {
        // Up to 9 images in multiple mode, with no camera; for type 1 the sandbox directory is an
        // empty string and sandbox-only is off.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .isDisplayCamera(false)
                .setMaxSelectNum(9)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setQuerySandboxDir(type == 2 ? path : "")
                .isOnlyObtainSandboxDir(type == 2)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // A new pick replaces any queue left from before.
                        uploadPath.clear();
                        for (int i = 0; i < result.size(); i++) {
                            String path = result.get(i).getPath();
                            uploadPath.add(path);
                        }
                        // An empty result starts no upload and shows no dialog.
                        if (uploadPath.size() == 0) {
                            return;
                        }
                        // Reset so the first uploadImg of this batch opens the progress dialog.
                        uploadType = false;
                        Glide.with(RecordDetailsActivity.this)
                                .asBitmap()
                                .load(uploadPath.get(0))
                                .into(new SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // The first image starts the chain; each later one is
                                        // loaded from uploadPath in the upload callbacks.
                                        uploadImg(resource);
                                    }
                                });


                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRetry:
                // Retry reloads the record the same way as a pull-to-refresh, but without the
                // spinner.
                getData();
                break;
            case R.id.linUpload:

                String[] strings;
                // The screenshot choice is offered only when initView found files for this room.
                if (filesAllName != null && filesAllName.size() != 0) {
                    strings = new String[]{"相册", "房间内截图"};
                } else {
                    strings = new String[]{"相册"};
                }
                // autoDismiss is off, so onSelect closes the list by hand before the picker opens.
                bottomListPopupView = new XPopup.Builder(RecordDetailsActivity.this).autoDismiss(false).asBottomList(null, strings,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                bottomListPopupView.dismiss();
                                // Position 0 is always the gallery; any other position can only
                                // come from the two-item menu and means room screenshots.
                                if (position == 0) {
                                    btShowView(1);
                                } else {
                                    btShowView(2);
                                }

                            }
                        });
                bottomListPopupView.show();
                break;
            case R.id.tvCheckMembers:
                Intent intent = new Intent(this, CheckMembersActivity.class);
                // Hands the whole loaded record to the members screen instead of its id.
                intent.putExtra("data", data);
                startActivity(intent);
                break;
            case R.id.tvToBaiDuMap:
                // The place is known only once the record has loaded.
                if (data == null) break;
                Intent mapIntent = new Intent(this, BaiduMapActivity.class);
                // Latitude and longitude come from the loaded record as they are.
                mapIntent.putExtra("lat", data.getData().getLat());
                mapIntent.putExtra("lng", data.getData().getLng());
                startActivity(mapIntent);
                break;

        }
    }
}
