package com.dorrobex.qiniushortvideo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.qiniushortvideo.screen.RecordService;
import com.dorrobex.qiniushortvideo.utils.Utils;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLComposeItem;
import com.qiniu.pili.droid.shortvideo.PLDisplayMode;
import com.qiniu.pili.droid.shortvideo.PLDraft;
import com.qiniu.pili.droid.shortvideo.PLDraftBox;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLFocusListener;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortVideoComposer;
import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTrimmer;
import com.qiniu.pili.droid.shortvideo.PLShortVideoUploader;
import com.qiniu.pili.droid.shortvideo.PLUploadProgressListener;
import com.qiniu.pili.droid.shortvideo.PLUploadResultListener;
import com.qiniu.pili.droid.shortvideo.PLUploadSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoEditSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoFrame;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qiniu.pili.droid.shortvideo.PLWatermarkSetting;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The module is its own recorder state listener, the save listener for concatSections and the
 * focus listener. The recorder callbacks near the end of the class drive mReady, mIsRecording and
 * the videoRecord events.
 */
public class ShortVideo extends UZModule implements PLRecordStateListener, PLVideoSaveListener, PLFocusListener {

    private PLCameraSetting mCameraSetting; //相机设置
    private PLMicrophoneSetting mMicrophoneSetting; //麦克风设置
    private PLVideoEncodeSetting mVideoEncodeSetting; //视频编码设置
    private PLAudioEncodeSetting mAudioEncodeSetting; //音频编码设置
    private PLRecordSetting mRecordSetting; //录制设置
    private PLShortVideoRecorder mShortVideoRecorder; //短视频录制 SDK 的核心类
    /**
     * Surface inside preview_layout, found by configSurfaceView and handed to prepare. The show
     * and hide preview calls test it for null before toggling mRootView.
     */
    private GLSurfaceView mGlSurfaceView;
    /**
     * Set true only in onReady and cleared by stopRecording, cancelRecording and
     * closeVideoRecorder. startRecording begins a section at once only while it is true; otherwise
     * it resumes and leaves the start to mHandler.
     */
    private boolean mReady = false;
    /**
     * Horizontal filter strip inside mRootView. openFilterSelectView sets it and
     * closeFilterSelectView clears it, so show and hide do nothing while it is null.
     */
    private RecyclerView mFiltersList;

    /**
     * Holds the source and destination paths of the current editor. It is rebuilt by
     * configurationVideoEditor and nulled by closeVideoEditor.
     */
    private PLVideoEditSetting mEditSetting;
    /**
     * Editor bound to mEditGlSurfaceView. Every editor method returns or skips its work while this
     * is null.
     */
    private PLShortVideoEditor mShortVideoEditor;
    /**
     * Surface found inside editvideo_layout by configEditVideoSurfaceView. It must exist before
     * the editor is constructed on it.
     */
    private GLSurfaceView mEditGlSurfaceView;

    /**
     * Name of the filter last tapped in the filter strip. null stands for the None cell and clears
     * the filter.
     */
    String mSelectedFilter;
    /**
     * True from onRecordStarted until onRecordStopped, onError, onRecordCompleted, cancelRecording
     * or closeVideoRecorder. startRecording returns early while it is set, and isRecording reports
     * it.
     */
    private boolean mIsRecording;
    /**
     * Maximum length of one recording in seconds. Each use multiplies it by 1000 for the recorder,
     * so the default 10 becomes 10000 ms.
     */
    private int maxDuration;
    /**
     * Records that the web layer asked to record. startRecording sets it and stopRecording clears
     * it, and mHandler begins a section after onReady only while it is true.
     */
    private boolean mStartRecordFlag = false;
    /**
     * Beauty levels handed to prepare. The beauty setters edit this same object, and configuration
     * always replaces it.
     */
    private PLFaceBeautySetting mFaceBeautySetting;
    /**
     * Gets one resolved output path per section started by startRecording or mHandler.
     */
    private JSONArray fileArr = new JSONArray();
    /**
     * Editor start position taken from timeRange.start. startEditing seeks to it on the first
     * playback after configuration.
     */
    private int mStart = 0;
    /**
     * False until the first stopEditing. Once true, startEditing resumes playback instead of
     * inserting the view again. closeVideoEditor resets it.
     */
    private boolean mPlayState = false;
    /**
     * Absolute output path of the screen recording, built under VIDEO_STORAGE_DIR by viewRecorder
     * and read back by stopViewRecorder.
     */
    private String mScreenRecordPath;

    /**
     * Chinese labels keyed by builtin filter name, filled once in the static block.
     * FilterListAdapter reads it when useChinese is set; a name without an entry gives null from
     * get.
     */
    private static HashMap<String, String> resMap = new HashMap<String, String>();

    private static final String VIDEO_CACHE_DIR = "fs://ShortVideo/";

    //屏幕录制视频的存储路径
    private static final String VIDEO_STORAGE_DIR = Environment.getExternalStorageDirectory() + "/ShortVideo/";

    /**
     * The web view is handed to UZModule; all other setup happens lazily in the jsmethod_ calls.
     */
    public ShortVideo(UZWebView webView){
        super(webView);
    }

    /**
     * Root of preview_layout, holding the preview surface and the filter strip.
     * startCaptureSession inserts it, the show and hide calls toggle it, and closeVideoRecorder
     * removes it.
     */
    private View mRootView;
    private FrameLayout mFrameRoot;


    static {
        // Runs once when the class loads; nothing in the class writes to the map afterwards.
        resMap.put("normal", "原色");
        resMap.put("1960s", "黑白");
        resMap.put("camomile", "甘菊");
        resMap.put("candy", "糖果");
        resMap.put("cold", "冷色");
        resMap.put("dark", "暗色");
        resMap.put("dreamy", "梦幻");
        resMap.put("elegance", "优雅");
        resMap.put("frog", "青涩");
        resMap.put("funky", "时髦");
        resMap.put("good", "漂亮");
        resMap.put("gray", "灰色");
        resMap.put("habana", "哈瓦那");
        resMap.put("happy", "快乐");
        resMap.put("harvest", "收获");
        resMap.put("kc", "旅行");
        resMap.put("lyon", "蓝紫色");
        resMap.put("lzp", "零点");
        resMap.put("miss", "心念");
        resMap.put("misty", "模糊");
        resMap.put("pailide", "拍立得");
        resMap.put("pink", "粉红");
        resMap.put("pld", "拍立");
        resMap.put("print", "胶片");
        resMap.put("purple", "紫色");
        resMap.put("railway", "旅行");
        resMap.put("red", "红色");
        resMap.put("retro", "怀旧");
        resMap.put("sunny", "和煦");
        resMap.put("tasty", "高雅");
        resMap.put("turkish", "青花瓷");
        resMap.put("waltz", "华尔兹");
        resMap.put("west", "西方");
        resMap.put("none.png", "黑白色");
    }

    /**
     * Set by addEventListener with name videoRecord. It receives the startVideoRecord,
     * videoRecording, deleteFile and finishRecording events; while it is null those events are
     * dropped.
     */
    private UZModuleContext videoRecord_moduleContext;

    /**
     * Registered under transcoder and used only by jsmethod_transcoder's listener for filePath,
     * errorMsg and progress messages.
     */
    private UZModuleContext transcoder_moduleContext;

    /**
     * Registered under upload. It receives upload progress, uploadSuccess and errorMsg messages
     * from jsmethod_uploadVideoFile.
     */
    private UZModuleContext upload_moduleContext;

    /**
     * Registered under movieCompose and answered only by jsmethod_movieCompose's listener.
     */
    private UZModuleContext movieCompose_moduleContext;

    /**
     * Registered under composeGif and answered by both branches of jsmethod_composeGif.
     */
    private UZModuleContext composeGif_moduleContext;

    /**
     * Set by saveVideo rather than addEventListener. The save listener installed in
     * configurationVideoEditor answers it with status and filePath.
     */
    private UZModuleContext mSaveVideo_moduleContext;

    /**
     * What onReady sends and mHandler checks; no other message reaches the handler in the shown
     * code.
     */
    private static final int MSG_ID = 10195;
    private String mVideoFilePath;
    /**
     * Tag of the draft saved by the latest stopRecording, the current millisecond count as decimal
     * text. deleteLastFile removes the draft under this tag.
     */
    String draftBox;
    /**
     * Latest uploader, kept so cancelUpload can reach it; each upload call replaces it.
     */
    private PLShortVideoUploader mUploader;
    /**
     * Only the transcoder from jsmethod_transcoder is kept, so cancelTranscoding cannot stop one
     * started by jsmethod_transcode.
     */
    private PLShortVideoTranscoder mShortVideoTranscoder;
    private PLShortVideoComposer mShortVideoComposer;
    /**
     * Composer of the latest composeGif call, kept for cancelComposeGif. loadGif and videoToGif
     * use local composers instead.
     */
    private PLShortVideoComposer mShortVideoComposer_gif;
    /**
     * Most recently inflated GIF view. showGif and jsmethod_showGif replace it, and removeGif can
     * reach only the newest one.
     */
    private View mGifView;
    /**
     * Set in onServiceConnected from the binder. The screen-capture steps and stopViewRecorder
     * call through it.
     */
    private RecordService recordService;
    /**
     * Obtained in viewRecorder and used both to build the capture intent and to turn the activity
     * result into a MediaProjection.
     */
    private MediaProjectionManager projectionManager;
    /**
     * Context of the latest viewRecorder call. stopViewRecorder answers it with the file path and
     * duration.
     */
    private UZModuleContext mScreenRecord_moduleContext;
    private MediaProjection mediaProjection;
    /**
     * Latest trimmer, kept so cancelCutVideo can stop it.
     */
    private PLShortVideoTrimmer shortVideoTrimmer;

    /**
     *  安卓职责：配置短视频录制的相关属性
     *  h5职责：传入录制的时候需要使用到的参数
     */
    public void jsmethod_configuration(UZModuleContext moduleContext){
        // Each call builds a new recorder and a new preview view. prepare must run last, because
        // it needs the surface view from configSurfaceView and every setting object filled in
        // first. The previous recorder is destroyed, so its camera and microphone are released.
        if (mShortVideoRecorder != null) {
            mShortVideoRecorder.destroy();
        }
        mShortVideoRecorder = new PLShortVideoRecorder(); //创建SDK的核心类
        mShortVideoRecorder.setRecordStateListener(this); //注册录制状态的回调

        mShortVideoRecorder.setFocusListener(this); //注册区域对焦、缩放对焦结果的回调

        // Replaces mRootView and mGlSurfaceView with newly inflated views and stores rect, fixedOn
        // and fixed for startCaptureSession. Without a rect the earlier rect values stay in place.
        configSurfaceView(moduleContext); //设置预览View的各种属性，生成View对象

        // 初始化控件的相关配置  控制录制、编码的属性
        if (mRecordSetting == null) {
            // Reused across calls, so paths and limits set here are overwritten rather than
            // rebuilt. It becomes null again only in closeVideoRecorder.
            mRecordSetting = new PLRecordSetting();
        }

        // Seconds, default 10. For example 15 becomes a 15000 ms limit further down.
        maxDuration = moduleContext.optInt("maxDuration", 10);
        // The cache folder is created before it is handed to the recorder, because clearCache may
        // have deleted it.
        File file=new File(makeRealPath(VIDEO_CACHE_DIR));
        if(!file.exists()) {
            file.mkdirs();
        }
        // 视频帧和音频帧的相关缓存
        mRecordSetting.setVideoCacheDir(makeRealPath(VIDEO_CACHE_DIR)); //设置视频临时缓存文件存放
        mVideoFilePath = VIDEO_CACHE_DIR+Utils.dateToString(System.currentTimeMillis())+".mp4";
        mRecordSetting.setVideoFilepath(makeRealPath(mVideoFilePath)); //设置视频录制的存放的文件；这个文件是 MP4文件
        mRecordSetting.setMaxRecordDuration(maxDuration*1000);  //设置录制最大时长

        // 控件填充模式，读取后未应用到预览
        String fillMode = moduleContext.optString("fillMode", "preserveAspectRatio");
        if(TextUtils.equals(fillMode,"preserveAspectRatio")){
        }else if(TextUtils.equals(fillMode,"stretch")){
        }

        // 相机初始化，其实主要是预览的相关属性的设置，和手机的相关属性相关
        mCameraSetting = new PLCameraSetting();
        // chooseCameraFacingId prefers CAMERA_FACING_3RD, then the back camera, then the front
        // one.
        PLCameraSetting.CAMERA_FACING_ID cameraFacingId = chooseCameraFacingId();
        mCameraSetting.setCameraId(cameraFacingId);

        // 相机预览界面大小
        String cameraPreviewSizeLevel = moduleContext.optString("cameraPreviewSizeLevel", "480P");
        // Unknown or lowercase levels such as 720p fall back to 480P in getCameraPreviewSizeLevel.
        PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL camera_preview_size_level = getCameraPreviewSizeLevel(cameraPreviewSizeLevel);
        mCameraSetting.setCameraPreviewSizeLevel(camera_preview_size_level);
        String cameraPreviewSizeRatio = moduleContext.optString("cameraPreviewSizeRatio", "16:9");
        // Only the exact text 4:3 selects that ratio. Any other value, including a missing one,
        // gives 16:9.
        if(TextUtils.equals("4:3",cameraPreviewSizeRatio)){
            mCameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_4_3);
        }else{
            mCameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_16_9);
        }

        mMicrophoneSetting = new PLMicrophoneSetting(); // 麦克风相关配置

        // 1, the default, selects mono input, and any other number, such as 2 or 0, selects
        // stereo.
        int channelConfig = moduleContext.optInt("channelConfig", 1);
        if(channelConfig==1){
            mMicrophoneSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
        }else{
            mMicrophoneSetting.setChannelConfig(AudioFormat.CHANNEL_IN_STEREO);
        }

        // A new encode setting is built on every call, so nothing carries over from an earlier
        // configuration.
        mVideoEncodeSetting = new PLVideoEncodeSetting(context()); // 视频编码对象相关配置

        String videoSize = moduleContext.optString("videoSize", "480*480");
        // Sizes use an asterisk, as in 640*480. A value such as 640x480 matches no case in
        // setEncodingSizeLevel and falls back to 480P_1.
        setEncodingSizeLevel(mVideoEncodeSetting,videoSize);
        // Given in kbps and multiplied by 1000 below, so the default 1000 becomes 1,000,000 bps.
        int encodingBitrate = moduleContext.optInt("encodingBitrate", 1000);
        mVideoEncodeSetting.setEncodingBitrate(encodingBitrate*1000);
        int videoFrameRate = moduleContext.optInt("videoFrameRate", 25);
        mVideoEncodeSetting.setEncodingFps(videoFrameRate);
        // One hwCodeEnable option controls both the video and the audio encoder.
        mVideoEncodeSetting.setHWCodecEnabled(moduleContext.optBoolean("hwCodeEnable", true)); //硬编

        mAudioEncodeSetting = new PLAudioEncodeSetting(); // 音频编码对象相关配置
        mAudioEncodeSetting.setHWCodecEnabled(moduleContext.optBoolean("hwCodeEnable", true)); //硬编

        // 1 gives one channel and any other value gives two, matching the microphone rule above.
        int channels = moduleContext.optInt("channels", 1);
        if(channels==1){
            mAudioEncodeSetting.setChannels(1);
        }else{
            mAudioEncodeSetting.setChannels(2);
        }

        // 美颜相关设置
        JSONObject beauty = moduleContext.optJSONObject("beauty");
        // Starts with all levels at zero. Without a beauty object setEnable is never called; with
        // one, a missing key makes optDouble return NaN, which is cast to float NaN.
        mFaceBeautySetting = new PLFaceBeautySetting(0f,0f,0f);
        if(null!=beauty){
            mFaceBeautySetting.setBeautyLevel((float) beauty.optDouble("level"));
            mFaceBeautySetting.setEnable(true);
            mFaceBeautySetting.setRedden((float) beauty.optDouble("redden"));
            mFaceBeautySetting.setWhiten((float) beauty.optDouble("whiten"));
        }

        // Every setting object must be complete here. onReady, when the recorder calls it, marks
        // the recorder ready.
        mShortVideoRecorder.prepare(mGlSurfaceView, mCameraSetting, mMicrophoneSetting, mVideoEncodeSetting, mAudioEncodeSetting, mFaceBeautySetting, mRecordSetting);

        // 设置视频录制速度
        mShortVideoRecorder.setRecordSpeed(1.0); // 视频正常录制

    }
    /**
     *  获取摄像头预览大小 ，此设置主要影视频录制时候的帧大小
     *
     */
    public PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL getCameraPreviewSizeLevel(String sizeLevel){
        // Exact, case-sensitive match from text to preview level; any unlisted text gives 480P.
        PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL camera_preview_size_level;
        switch (sizeLevel){
            case "1200P":
                camera_preview_size_level = PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_1200P;
                break;
            case "1080P":
                camera_preview_size_level = PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_1080P;
                break;
            case "960P":
                camera_preview_size_level = PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_960P;
                break;
            case "720P":
                camera_preview_size_level = PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P;
                break;
            case "480P":
                camera_preview_size_level = PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_480P;
                break;
            case "360P":
                camera_preview_size_level = PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_360P;
                break;
            case "240P":
                camera_preview_size_level = PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_240P;
                break;
            case "120P":
                camera_preview_size_level = PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_120P;
                break;
            default:
                camera_preview_size_level = PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_480P;
                break;
        }
        return camera_preview_size_level;
    }

    /**
     *  让前置摄像头显示画面，打开预览
     */
    public void jsmethod_startCaptureSession(UZModuleContext moduleContext){
        // Needs a recorder from configuration and a rect given to it, because captureViewLayout
        // reads mRect. That layout call also overwrites mConfigX to mConfigH, the defaults used by
        // the rect setters.
        if(mShortVideoRecorder != null) {   //开启预览
            insertViewToCurWindow(mRootView,captureViewLayout(mRect),mFixedOn,mFixed);
        }
    }

    /**
     *  开始录制视频
     */
    public void jsmethod_startRecording(UZModuleContext moduleContext){
        // A second start while the recorder reports recording is ignored.
        if (mIsRecording) {
            return;
        }
        // Set before the branch so that mHandler, running after onReady, can see the request when
        // the recorder is not ready yet.
        mStartRecordFlag = true;
        // When ready, a fresh output path is set and a section begins at once; this is the same
        // sequence mHandler runs on the other path.
        if (mReady) {
            // 重新设置视频、分段文件存储路径
            mRecordSetting.setVideoCacheDir(makeRealPath(VIDEO_CACHE_DIR));
            mVideoFilePath = VIDEO_CACHE_DIR+Utils.dateToString(System.currentTimeMillis())+".mp4";
            mRecordSetting.setVideoFilepath(makeRealPath(mVideoFilePath));
            // fileArr is only ever appended to in this class. It collects one path per section
            // across all recordings.
            fileArr.put(makeRealPath(mVideoFilePath));
            //设置录制最大时长
            mRecordSetting.setMaxRecordDuration(maxDuration*1000);
            //开始新的一段视频录制
            mShortVideoRecorder.beginSection();
        } else {
            // 录制器尚未就绪时恢复预览，就绪后在 onReady 中开始录制
            mShortVideoRecorder.resume();
        }

    }

    /**
     *  结束录制视频
     */
    public void jsmethod_stopRecording(UZModuleContext moduleContext){
        // Order matters: the flag is cleared so a later onReady opens no section, the section is
        // ended, a draft is saved under a new tag, concatSections reports to onSaveVideoSuccess,
        // and the recorder pauses. onRecordCompleted calls this with a null context, which the
        // method never reads.
        mStartRecordFlag = false;
       mShortVideoRecorder.endSection();
       // The tag is the current millisecond count as decimal text; deleteLastFile later looks up
       // the draft by it.
       draftBox = System.currentTimeMillis()+"";
       mShortVideoRecorder.saveToDraftBox(draftBox);
       mShortVideoRecorder.concatSections(this);
       mShortVideoRecorder.pause();
       // Cleared so the next startRecording takes the resume path and waits for onReady.
       mReady = false;
    }

    /**
     *  取消录制视频
     */
    public void jsmethod_cancelRecording(UZModuleContext moduleContext){
        // Drops every section of the live recorder and pauses it; the draft box is not touched.
        mShortVideoRecorder.deleteAllSections();
        mShortVideoRecorder.pause();
        mReady = false;
        mIsRecording = false;
    }

    /**
     *  显示录制预览视频
     */
    public void jsmethod_showPreviewView(UZModuleContext moduleContext){
        // The null check is on the surface, but the whole root view is toggled, filter strip
        // included.
        if(null!=mGlSurfaceView){
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     *  隐藏录制预览视频
     */
    public void jsmethod_hidePreviewView(UZModuleContext moduleContext){
        // GONE, not INVISIBLE, so the hidden preview also gives up its space in the parent.
        if(null!=mGlSurfaceView){
            mRootView.setVisibility(View.GONE);
        }
    }

    /**
     *  关闭录制界面
     */
    public void jsmethod_closeVideoRecorder(UZModuleContext moduleContext){
        // Tears down in order: view out of the window, recorder paused, then destroyed, then every
        // setting dropped. Any recording call after this needs configuration first.
        removeViewFromCurWindow(mRootView);
        mShortVideoRecorder.pause();
        mShortVideoRecorder.destroy();
        mShortVideoRecorder = null;
        mGlSurfaceView = null;
        mRecordSetting = null;
        mCameraSetting = null;
        mMicrophoneSetting = null;
        mVideoEncodeSetting = null;
        mAudioEncodeSetting = null;
        mFaceBeautySetting = null;
        mReady = false;
        mIsRecording = false;
    }

    /**
     * Last rect values written by captureViewLayout, used there as given. setPreviewViewRect and
     * setVideoEditorRect fall back to them for missing keys and pass every value through dipToPix.
     */
    private int mConfigX,mConfigY,mConfigW,mConfigH;
    /**
     * fixedOn and fixed come from configuration and are passed on when the preview is inserted.
     */
    private String mFixedOn;
    private boolean mFixed;
    /**
     * Rect object from configuration, read by startCaptureSession through captureViewLayout.
     */
    private JSONObject mRect;

    /**
     *  动态重新设置预览视频 rect
     */
    public void jsmethod_setPreviewViewRect(UZModuleContext moduleContext){
        // Runs only when rect is given. Each missing key falls back to the stored value, so rect
        // {w:200} after an earlier x of 10 gives leftMargin dipToPix(10) and width dipToPix(200).
        if (!moduleContext.isNull("rect")) {
            JSONObject rect = moduleContext.optJSONObject("rect");
            int configX = UZUtility.dipToPix(rect.optInt("x", mConfigX));
            int configY = UZUtility.dipToPix(rect.optInt("y", mConfigY));
            int configW = UZUtility.dipToPix(rect.optInt("w", mConfigW));
            int configH = UZUtility.dipToPix(rect.optInt("h", mConfigH));
            // AbsoluteLayout.LayoutParams does not extend MarginLayoutParams, so at most one of
            // the two branches changes the surface's params.
            if (mGlSurfaceView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mGlSurfaceView.getLayoutParams();
                layoutParams.leftMargin = configX;
                layoutParams.topMargin = configY;
                layoutParams.width = configW;
                layoutParams.height = configH;
            }
            if (mGlSurfaceView.getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
                AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) mGlSurfaceView.getLayoutParams();
                layoutParams.x = configX;
                layoutParams.y = configY;
                layoutParams.width = configW;
                layoutParams.height = configH;
            }
            // The params are changed in place rather than through setLayoutParams, so the layout
            // pass has to be asked for here.
            mGlSurfaceView.requestLayout();
        }
    }

    /**
     *  草稿箱视频片段的数量
     */
    public void jsmethod_getFilesCount(UZModuleContext moduleContext){
        try {
            // Counts drafts, not sections. Two stopRecording calls give 2 even when each draft
            // holds three sections.
            List<PLDraft> allDrafts = PLDraftBox.getInstance(context()).getAllDrafts();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("count",allDrafts.size());
            moduleContext.success(jsonObject,false);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     *  所有视频片段的总时长
     */
    public void jsmethod_getTotalDuration(UZModuleContext moduleContext){

        try {
            // Adds up every section of every draft in the box, not only those of the live
            // recorder.
            List<PLDraft> allDrafts = PLDraftBox.getInstance(context()).getAllDrafts();
            long totalDuration = 0;
            if (allDrafts != null && allDrafts.size() > 0) {
                for (int i = 0; i < allDrafts.size(); i++) {
                    PLDraft draft = allDrafts.get(i);
                    if (draft == null) {
                        continue;
                    }
                    for (int j = 0, sectionCount = draft.getSectionCount(); j < sectionCount; ++j) {
                        long duration = draft.getSectionDuration(j);
                        // A section duration of -1 is skipped, so sections of 3000, -1 and 2000 ms
                        // add up to 5000.
                        if (duration == -1) {
                        } else {
                            totalDuration += duration;
                        }
                    }
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("totalDuration",totalDuration);
            moduleContext.success(jsonObject,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *  获取视频片段
     */
    public void jsmethod_getAllFiles(UZModuleContext moduleContext){

        try {
            List<PLDraft> allDrafts = PLDraftBox.getInstance(context()).getAllDrafts();
            JSONArray allFiles = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            if (allDrafts != null && allDrafts.size() > 0) {
                for (int i = 0; i < allDrafts.size(); i++) {
                    PLDraft draft = allDrafts.get(i);
                    if (draft == null) {
                        continue;
                    }
                    for (int j = 0, sectionCount = draft.getSectionCount(); j < sectionCount; ++j) {

                        // One path per section, in draft order and then section order within each
                        // draft.
                        String sectionFilePath = draft.getSectionFilePath(j);
                        allFiles.put(sectionFilePath);
                    }
                }
            }
            // The response carries the drafts' section files, as getFilesCount and getTotalDuration
            // read the same drafts.
            jsonObject.put("allFiles",allFiles);
            moduleContext.success(jsonObject,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     *  清空所有的片段
     */
    public void jsmethod_deleteAllFiles(UZModuleContext moduleContext){
        // Clears every draft in the box, including the ones saved by stopRecording.
        PLDraftBox.getInstance(context()).removeAllDrafts(true);

    }
    /**
     *  删除最后一个视频片段
     */
    public void jsmethod_deleteLastFile(UZModuleContext moduleContext){
        if(null!=mShortVideoRecorder){
            // Drops the newest section of the live recorder, then removes the whole draft saved
            // under the latest stopRecording tag.
            mShortVideoRecorder.deleteLastSection();
            PLDraftBox.getInstance(context()).removeDraftByTag(draftBox,true);
            PLDraftBox.getInstance(context()).getDraftByTag(draftBox);
            Log.e("TAG","www");
        }
    }
    /**
     *  保存片段到草稿箱，当没调取保存到草稿箱接口的时候则不保存到草稿箱
     */
    public void jsmethod_saveToDraftBox(UZModuleContext moduleContext){

        try {
            if (null != mShortVideoRecorder) {
                // An empty or missing name answers status false and saves nothing; with no
                // recorder there is no answer at all.
                String draftBoxName = moduleContext.optString("draftBoxName");
                JSONObject jsonObject = new JSONObject();
                if(!TextUtils.isEmpty(draftBoxName)) {
                    // status carries the boolean that saveToDraftBox returns.
                    boolean saved = mShortVideoRecorder.saveToDraftBox(draftBoxName);
                    jsonObject.put("status",saved);
                    moduleContext.success(jsonObject,false);
                }else{
                    jsonObject.put("status",false);
                    moduleContext.success(jsonObject,false);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cached copy of the last torch request; it is not read back from the recorder and
     * closeVideoRecorder does not reset it.
     */
    private boolean mTorchOn;

    /**
     *  是否开启闪光灯
     */
    public void jsmethod_isTorchOn(UZModuleContext moduleContext){
        // Answers from the cached flag, so it reports the last request even when no recorder
        // exists.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isTorchOn",mTorchOn);
            moduleContext.success(jsonObject,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *  开启闪光灯
     */
    public void jsmethod_torchOn(UZModuleContext moduleContext){
        if(null!=mShortVideoRecorder) {
            // A missing torchOn means off. Without a recorder the cached flag is left unchanged.
            mTorchOn = moduleContext.optBoolean("torchOn", false);
            mShortVideoRecorder.setFlashEnabled(mTorchOn);
        }
    }

    /**
     *  切换摄像头方向
     */
    public void jsmethod_toggleCamera(UZModuleContext moduleContext){
        if(null!=mShortVideoRecorder) {
            mShortVideoRecorder.switchCamera();
        }
    }

    /**
     *  开启关闭美颜模式
     */
    public void jsmethod_setBeautifyModeOn(UZModuleContext moduleContext){
        // Changes the same PLFaceBeautySetting object that was given to prepare; no recorder
        // method is called here.
        boolean on = moduleContext.optBoolean("on",false);
        mFaceBeautySetting.setEnable(on);
    }
    /**
     *  设置美颜强度 取值 0.0～1.0
     */
    public void jsmethod_setBeautify(UZModuleContext moduleContext){
        // A missing value makes optDouble return NaN. A setting created here is discarded by the
        // next configuration, which always builds a new one.
        double beautify = moduleContext.optDouble("beautify");
        if(null==mFaceBeautySetting)
            mFaceBeautySetting = new PLFaceBeautySetting(0f,0f,0f);
        mFaceBeautySetting.setBeautyLevel((float) beautify);
    }
    /**
     *  设置美白强度 取值 0.0～1.0
     */
    public void jsmethod_setWhiten(UZModuleContext moduleContext){
        // Same rule as setBeautify: the value is cast to float and stored on the shared beauty
        // object.
        double whiten = moduleContext.optDouble("whiten");
        if(null==mFaceBeautySetting)
            mFaceBeautySetting = new PLFaceBeautySetting(0f,0f,0f);
        mFaceBeautySetting.setWhiten((float) whiten);
    }
    /**
     *  设置红润强度 取值 0.0～1.0
     */
    public void jsmethod_setRedden(UZModuleContext moduleContext){
        // Same rule as setBeautify: the value is cast to float and stored on the shared beauty
        // object.
        double redden = moduleContext.optDouble("redden");
        if(null==mFaceBeautySetting)
            mFaceBeautySetting = new PLFaceBeautySetting(0f,0f,0f);
        mFaceBeautySetting.setRedden((float) redden);
    }
    /**
     *  在录制视频时加载水印
     */
    public void jsmethod_setWaterMark(UZModuleContext moduleContext){
        // Origin defaults to 0,0, and the values are passed as given, with no dp conversion.
        double x=0;double y=0;

        if(!moduleContext.isNull("origin")){
            JSONObject origin = moduleContext.optJSONObject("origin");
            x = origin.optDouble("x",0);
            y = origin.optDouble("y",0);
        }

        moduleContext.optString("path");
        PLWatermarkSetting watermarkSetting = new PLWatermarkSetting();
        watermarkSetting.setPosition((float) x,(float) y);
        // The image always comes from the packaged qiniu_logo drawable.
        watermarkSetting.setResourceId(R.drawable.qiniu_logo);
        // Needs the recorder from configuration.
        mShortVideoRecorder.setWatermark(watermarkSetting);

    }
    /**
     *  录制开启状态
     */
    public void jsmethod_isRecording(UZModuleContext moduleContext){
        try{
            JSONObject jsonObject = new JSONObject();
            // Reports the flag kept by the recorder callbacks, not a value queried from the
            // recorder.
            jsonObject.put("isRecording",mIsRecording);
            moduleContext.success(jsonObject,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     *  视频录制倍速
     */
    public void jsmethod_recoderRate(UZModuleContext moduleContext){
        if(null!=mShortVideoRecorder){
            String recoderRate = moduleContext.optString("recoderRate", "normal");
            // topSlow 0.5, slow 0.667, normal 1, fast 1.5 and topFast 2. Names are case-sensitive,
            // so Fast falls back to 1.
            switch (recoderRate){
                case "topSlow":
                    mShortVideoRecorder.setRecordSpeed(0.5);
                    break;
                case "slow":
                    mShortVideoRecorder.setRecordSpeed(0.667);
                    break;
                case "normal":
                    mShortVideoRecorder.setRecordSpeed(1);
                    break;
                case "fast":
                    mShortVideoRecorder.setRecordSpeed(1.5);
                    break;
                case "topFast":
                    mShortVideoRecorder.setRecordSpeed(2);
                    break;
                default:
                    mShortVideoRecorder.setRecordSpeed(1);
                    break;
            }
        }
    }
    /**
     *  获取指定视频时长
     */
    public void jsmethod_getFileDuration(UZModuleContext moduleContext){
        try {
            // An empty path sends no answer. Otherwise the duration is in milliseconds, read from
            // the resolved file.
            String path = moduleContext.optString("path");
            if(!TextUtils.isEmpty(path)) {
                PLMediaFile mediaFile = new PLMediaFile(makeRealPath(path));
                long durationMs = mediaFile.getDurationMs();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("duration", durationMs);
                moduleContext.success(jsonObject,false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     *  配置录制预览界面上，filter属性选择的时候，滚动条的Y坐标
     */
    public void jsmethod_openFilterSelectView(UZModuleContext moduleContext){
        // Needs mRootView from configuration. The strip is 105 dp high, the same value
        // getFilterViewHeight_sync returns, and y in dp becomes its top margin.
        mFiltersList = mRootView.findViewById(R.id.recycler_view);
        int y = moduleContext.optInt("y");
        boolean useChinese = moduleContext.optBoolean("useChinese");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UZUtility.dipToPix(105));
        layoutParams.topMargin =  UZUtility.dipToPix(y);
        mFiltersList.setLayoutParams(layoutParams);
        mFiltersList.setVisibility(View.VISIBLE);
        mFiltersList.setLayoutManager(new LinearLayoutManager(context(), LinearLayoutManager.HORIZONTAL, false));
        PLBuiltinFilter[] builtinFilters = mShortVideoRecorder.getBuiltinFilterList();
        // The adapter adds a None cell in front, so the strip shows one more cell than the builtin
        // list holds.
        FilterListAdapter adapter = new FilterListAdapter(builtinFilters,useChinese);
        mFiltersList.setAdapter(adapter);
    }

    public void jsmethod_openFilterSelectView1(UZModuleContext moduleContext){

    }
    /**
     *  获取滤镜视图的高度
     */
    public ModuleResult jsmethod_getFilterViewHeight_sync(UZModuleContext moduleContext){

        // Same 105 dp height that openFilterSelectView gives the strip.
        return new ModuleResult(105);

    }
    /**
     *  显示滤镜视图
     */
    public void jsmethod_showFilterSelectView(UZModuleContext moduleContext){
        if(null!=mFiltersList){
            mFiltersList.setVisibility(View.VISIBLE);
        }
    }
    /**
     *  隐藏滤镜视图
     */
    public void jsmethod_hideFilterSelectView(UZModuleContext moduleContext){
        if(null!=mFiltersList){
            mFiltersList.setVisibility(View.GONE);
        }
    }
    /**
     *  关闭滤镜视图
     */
    public void jsmethod_closeFilterSelectView(UZModuleContext moduleContext){
        if(null!=mFiltersList){
            mFiltersList.setVisibility(View.GONE);
            // The strip stays hidden inside mRootView; nulling the field stops show and hide from
            // reaching it until it is reopened.
            mFiltersList = null;
        }
    }
    /**
     *  获取滤镜信息
     */
    public void jsmethod_getFilterInfo(UZModuleContext moduleContext){
        try {
            // index is the position in the builtin list, the same numbering addFilter uses. It is
            // one less than the adapter's cell positions, because of the None cell. A null or
            // empty list sends no answer.
            PLBuiltinFilter[] builtinFilterList = mShortVideoRecorder.getBuiltinFilterList();
            if(null!=builtinFilterList&&builtinFilterList.length>0){
                JSONObject result = new JSONObject();
                JSONArray filterInfos = new JSONArray();
                for(int i=0,total = builtinFilterList.length;i<total;i++){
                    PLBuiltinFilter filter = builtinFilterList[i];
                    JSONObject filterInfo = new JSONObject();
                    filterInfo.put("name",filter.getName());
                    filterInfo.put("colorImagePath",filter.getAssetFilePath());
                    filterInfo.put("index",i);
                    filterInfos.put(filterInfo);
                }
                result.put("FilterInfos",filterInfos);
                moduleContext.success(result,false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     *  根据index确定是选中了第几个filter
     */
    public void jsmethod_addFilter(UZModuleContext moduleContext){
        // A missing index gives 0, the first builtin filter. An index outside the list throws
        // ArrayIndexOutOfBoundsException, which is not caught here.
        int index = moduleContext.optInt("index");
        PLBuiltinFilter[] builtinFilterList = mShortVideoRecorder.getBuiltinFilterList();
        mShortVideoRecorder.setBuiltinFilter(builtinFilterList[index].getName());
    }

    public void jsmethod_openStickerPanelView(UZModuleContext moduleContext){

    }

    public void jsmethod_closeStickerPanelView(UZModuleContext moduleContext){

    }

    /**
     * 跳转到视频编辑界面
     */
    public void jsmethod_startEdit(UZModuleContext moduleContext){ //启动
        // Opens EditActivity; no options are passed in the intent.
        startActivity(new Intent(context(), EditActivity.class));
    }
    /**
     *  配置视频编辑器
     *      path - 需要编辑的视频路径，默认为最近录制的视频
     *      fileName - 编辑结果保存的文件名
     *      timeRange - start：开始播放的位置
     *      rect - 配置视频区域的大小
     */
    public void jsmethod_configurationVideoEditor(UZModuleContext uzModuleContext){
        // The new surface must exist before the editor is created on it further down.
        configEditVideoSurfaceView(uzModuleContext);
        if(uzModuleContext.isNull("videoSize")){
            uzModuleContext.optJSONObject("videoSize");
        }

        // Without timeRange, mStart keeps the value from the previous configuration.
        if(!uzModuleContext.isNull("timeRange")){
            JSONObject timeRange = uzModuleContext.optJSONObject("timeRange");
            mStart = timeRange.optInt("start");
        }

        boolean loopEnabled = uzModuleContext.optBoolean("loopEnabled", false);

        String path = uzModuleContext.optString("path",mVideoFilePath); //需要进行编辑的视频资源路径
        String fileName= uzModuleContext.optString("fileName", Utils.dateToString(System.currentTimeMillis())); // 视频保存文件名
        //编辑后的视频存放路径
        File file=new File(makeRealPath(VIDEO_CACHE_DIR));
        if(!file.exists()) {
            file.mkdirs();
        }
        String destFilepath = VIDEO_CACHE_DIR+fileName+".mp4";  //设置编辑后的视频路径

        String realPath = makeRealPath(path); // 保存的视频的真实路径
        // If the source is missing, no editor is built, mShortVideoEditor keeps its earlier value
        // and the caller gets no answer.
        if(new File(realPath).exists()){
            mEditSetting = new PLVideoEditSetting();
            mEditSetting.setSourceFilepath(realPath); //设置原视频路径
            String realOut = makeRealPath(destFilepath);
            mEditSetting.setDestFilepath(realOut);

            mShortVideoEditor = new PLShortVideoEditor(mEditGlSurfaceView, mEditSetting); //创建短视频编辑器类的核心对象
            // rateType goes straight to setSpeed, default 1.
            double rateType = uzModuleContext.optDouble("rateType", 1);
            mShortVideoEditor.setSpeed(rateType);// 设置视频播放速率
            // A fillMode other than the two known values leaves the display mode as the editor had
            // it, unlike editorFillMode, which falls back to FIT.
            String fillMode = uzModuleContext.optString("fillMode", "preserveAspectRatio");
            if(TextUtils.equals(fillMode,"preserveAspectRatio")){
                mShortVideoEditor.setDisplayMode(PLDisplayMode.FIT);
            }else if(TextUtils.equals(fillMode,"stretch")){
                mShortVideoEditor.setDisplayMode(PLDisplayMode.FULL);
            }
            // This listener answers whatever context saveVideo stored, so results appear only
            // after saveVideo has run.
            mShortVideoEditor.setVideoSaveListener(new PLVideoSaveListener(){
                @Override
                public void onSaveVideoSuccess(String filePath) {
                    try{
                        if(null!=mSaveVideo_moduleContext) {
                            Log.e("TAG","保存的地址是："+filePath);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("status",true);
                            jsonObject.put("filePath",filePath);
                            mSaveVideo_moduleContext.success(jsonObject, false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSaveVideoFailed(int errorCode) {
                    try{
                        if(null!=mSaveVideo_moduleContext) {
                            Log.e("TAG",""+errorCode);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("status",false);
                            jsonObject.put("filePath","");
                            mSaveVideo_moduleContext.success(jsonObject, false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSaveVideoCanceled() {

                }

                @Override
                public void onProgressUpdate(float percentage) {
                    // Progress is only logged, not sent to the web layer.
                    Log.e("TAG","进度："+percentage);
                }
            });
            mShortVideoEditor.setPlaybackLoop(loopEnabled);
        }

    }

    /**
     *  视频编辑开始,从头播放
     */
    public void jsmethod_startEditing(UZModuleContext moduleContext){
        // The first call after configuration inserts the edit view, starts playback and seeks to
        // mStart. After stopEditing it resumes only, so start, stop, start inserts the view once.
        if(null==mShortVideoEditor)
            return ;
        if(mPlayState) {
            mShortVideoEditor.resumePlayback();
        }else{
            // Needs a rect from configurationVideoEditor, since captureViewLayout reads mEditRect.
            // It also overwrites mConfigX to mConfigH, the preview's fallback values.
            insertViewToCurWindow(mEditRootView,captureViewLayout(mEditRect),mEditFixedOn,mEditFixed);
            mShortVideoEditor.startPlayback();
            mShortVideoEditor.seekTo(mStart);
        }
    }
    /**
     *  视频编辑停止
     */
    public void jsmethod_stopEditing(UZModuleContext moduleContext){
        if(null==mShortVideoEditor)
            return ;
        // Set before pausing so the next startEditing resumes instead of inserting the view again.
        mPlayState = true;
        mShortVideoEditor.pausePlayback();
    }

    public void jsmethod_fillMode(UZModuleContext moduleContext){

    }
    /**
     *  显示视频编辑器的各种配置
     */
    public void jsmethod_showVideoEditor(UZModuleContext moduleContext){
        // Only the visibility changes; playback is not paused.
        if(null!=mEditRootView){
            mEditRootView.setVisibility(View.VISIBLE);

        }
    }
    /**
     *  隐藏视频编辑器的各种配置
     */
    public void jsmethod_hideVideoEditor(UZModuleContext moduleContext){
        if(null!=mEditRootView){
            mEditRootView.setVisibility(View.GONE);
        }
    }
    /**
     *  关闭视频编辑器
     */
    public void jsmethod_closeVideoEditor(UZModuleContext moduleContext){
        // Stops playback, drops the editor and its views, and resets mPlayState so the next
        // configuration and startEditing insert the view again.
        if(null==mShortVideoEditor)
            return ;
        mShortVideoEditor.stopPlayback();
        mShortVideoEditor = null;
        mEditSetting=null;
        mPlayState = false;
        removeViewFromCurWindow(mEditRootView);
        mEditRootView=null;
        mEditGlSurfaceView=null;
    }
    /**
     * fixedOn, fixed and rect of the edit view, stored by configEditVideoSurfaceView when a rect
     * is given.
     */
    private String mEditFixedOn;
    private boolean mEditFixed;
    private JSONObject mEditRect;
    private View mEditRootView;

    /**
     *  动态重新设置预览视频 rect
     */
    public void jsmethod_setVideoEditorRect(UZModuleContext moduleContext){
        // Missing keys fall back to mConfigX to mConfigH, the values shared with the preview, and
        // every value is converted with dipToPix.
        if (!moduleContext.isNull("rect")) {
            JSONObject rect = moduleContext.optJSONObject("rect");
            int configX = UZUtility.dipToPix(rect.optInt("x", mConfigX));
            int configY = UZUtility.dipToPix(rect.optInt("y", mConfigY));
            int configW = UZUtility.dipToPix(rect.optInt("w", mConfigW));
            int configH = UZUtility.dipToPix(rect.optInt("h", mConfigH));

            // The type check is on the surface's params, but new params are set on mEditRootView.
            // If the surface has neither type, nothing changes.
            if (mEditGlSurfaceView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams =new FrameLayout.LayoutParams(configW,configH );
                layoutParams.setMargins(configX,configY,0,0);

                mEditRootView.setLayoutParams(layoutParams);
            }

            if (mEditGlSurfaceView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(configW,configH);
                layoutParams.setMargins(configX,configY,0,0);
                mEditRootView.setLayoutParams(layoutParams);
            }

        }
    }
    /**
     *  重置编辑器中的画面显示模式
     */
    public void jsmethod_editorFillMode(UZModuleContext moduleContext){
        // Missing or unknown values give FIT here.
        String fillMode = moduleContext.optString("fillMode");
        if(null!=mShortVideoEditor) {
            if (TextUtils.equals(fillMode, "preserveAspectRatio")) {
                mShortVideoEditor.setDisplayMode(PLDisplayMode.FIT);
            } else if (TextUtils.equals(fillMode, "stretch")) {
                mShortVideoEditor.setDisplayMode(PLDisplayMode.FULL);
            }else{
                mShortVideoEditor.setDisplayMode(PLDisplayMode.FIT);
            }
        }
    }
    /**
     *  设置配乐与视频的相关音量
     */
    public void jsmethod_setVolume(UZModuleContext moduleContext){
        // Both values arrive as text and are parsed with Float.valueOf, so 0.5 gives 0.5f. Text
        // that is not a number throws NumberFormatException, which is not caught.
        String volume = moduleContext.optString("volume", "0");
        String bgVolume = moduleContext.optString("bgVolume", "0");
        if(null!=mShortVideoEditor) {
            mShortVideoEditor.setAudioMixVolume(Float.valueOf(volume), Float.valueOf(bgVolume));
        }
    }

    public void jsmethod_getMusicVolume(UZModuleContext moduleContext){

    }
    /**
     *  设置配乐
     */
    public void jsmethod_addMusic(UZModuleContext moduleContext){
        if(null!=mShortVideoEditor) {
            // An empty path or a file that does not exist clears the mixed audio instead of
            // keeping the old track.
            String musicPath = moduleContext.makeRealPath(moduleContext.optString("musicPath"));
            if(!TextUtils.isEmpty(musicPath)){
                if(new File(musicPath).exists()) {
                    // The old mix file is cleared before the new one is set.
                    mShortVideoEditor.setAudioMixFile(null);
                    mShortVideoEditor.setAudioMixFile(musicPath);
                    if (!moduleContext.isNull("timeRange")) {
                        JSONObject timeRange = moduleContext.optJSONObject("timeRange");
                        long start = timeRange.optLong("start");
                        long duration = timeRange.optLong("duration");
                        // Seconds times 1000, so start 2 and duration 5 give 2000 and 5000.
                        mShortVideoEditor.setAudioMixFileRange(start * 1000, duration * 1000);
                    }
                }else{
                    mShortVideoEditor.setAudioMixFile(null);
                }
            }else{
                mShortVideoEditor.setAudioMixFile(null);
            }
        }
    }

    public void jsmethod_updateMusic(UZModuleContext moduleContext){

    }

    public void jsmethod_assetExport(UZModuleContext moduleContext){

    }
    /**
     *  添加MV特效
     */
    public void jsmethod_addMVLayer(UZModuleContext moduleContext){
        // Both paths are needed for an MV layer; if either is empty, the effect is cleared.
        if(null!=mShortVideoEditor){
            String colorPath = moduleContext.optString("colorPath");
            String alphaPath = moduleContext.optString("alphaPath");
            if(TextUtils.isEmpty(colorPath)||TextUtils.isEmpty(alphaPath))
                mShortVideoEditor.setMVEffect(null,null);
            else
                mShortVideoEditor.setMVEffect(moduleContext.makeRealPath(colorPath),moduleContext.makeRealPath(alphaPath));
        }
    }

    public void jsmethod_editorSetWaterMark(UZModuleContext moduleContext){

    }

    public void jsmethod_editorClearWaterMark(UZModuleContext moduleContext){

    }

    public void jsmethod_setVideoSize(UZModuleContext moduleContext){

    }
    /**
     *  视频编辑器编辑视频时 添加滤镜效果
     */
    public void jsmethod_editorAddFilter(UZModuleContext moduleContext){
        if(null!=mShortVideoEditor){
            // The colour image path is resolved, then applied as an external filter.
            String colorPath = moduleContext.optString("colorImagePath");
            mShortVideoEditor.setExternalFilter(moduleContext.makeRealPath(colorPath));
        }
    }

    /**
     *  视频编辑器保存视频
     */
    public void jsmethod_saveVideo(UZModuleContext moduleContext){
        // The context is stored before save so the listener from configurationVideoEditor can
        // answer it. Without an editor there is no answer.
        if(null!=mShortVideoEditor){
            mSaveVideo_moduleContext = moduleContext;
            mShortVideoEditor.save();
        }
    }
    /**
     *  转码
     */
    public void jsmethod_transcoder(UZModuleContext moduleContext){
        // Writes fileName.mp4 into the cache folder and reports to transcoder_moduleContext, not
        // to the calling context. An empty path starts nothing.
        String path = moduleContext.optString("path");
        String fileName=moduleContext.optString("fileName", Utils.dateToString(System.currentTimeMillis()));
        if(!TextUtils.isEmpty(path)){
            String realPath = makeRealPath(path);
            File file=new File(makeRealPath(VIDEO_CACHE_DIR));
            if(!file.exists()) {
                file.mkdirs();
            }
            String realOutPath = makeRealPath(VIDEO_CACHE_DIR + fileName + ".mp4");

            // Width and height start as the source's size; destSize replaces both, so destSize
            // {w:360} alone gives height 0.
            PLMediaFile mediaFile = new PLMediaFile(realPath);
            int videoWidth = mediaFile.getVideoWidth();
            int videoHeight = mediaFile.getVideoHeight();

            mShortVideoTranscoder = new PLShortVideoTranscoder(context(),realPath, realOutPath); //创建转码 SDK 的核心类
            if(!moduleContext.isNull("destSize")){
                JSONObject destSize = moduleContext.optJSONObject("destSize");
                videoWidth = destSize.optInt("w");
                videoHeight = destSize.optInt("h");
            }
            // In kbps and multiplied by 1000, so 1000 becomes 1,000,000 bps; rotation is fixed at
            // 0.
            int destBitrate = moduleContext.optInt("destBitrate", 1000);
            boolean reverse = moduleContext.optBoolean("reverse", false); // 倒放
            mShortVideoTranscoder.transcode(videoWidth, videoHeight, destBitrate*1000, 0, reverse, new PLVideoSaveListener() {
                @Override
                public void onSaveVideoSuccess(String filePath) {
                    try {
                        if(null!=transcoder_moduleContext) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("filePath",filePath);
                            transcoder_moduleContext.success(jsonObject,false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSaveVideoFailed(int errorCode) {
                    try {
                        if(null!=transcoder_moduleContext) {
                            JSONObject jsonObject = new JSONObject();
                            // Failure answers on the success channel with errorMsg error; the code
                            // is discarded.
                            jsonObject.put("errorMsg", "error");
                            transcoder_moduleContext.success(jsonObject, false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSaveVideoCanceled() {

                }

                @Override
                public void onProgressUpdate(float percentage) {
                    // Progress is sent as a separate message on the same registered context.
                    try {
                        if(null!=transcoder_moduleContext) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("progress", percentage);
                            transcoder_moduleContext.success(jsonObject, false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                }
                }
            });
        }
    }

    /**
     *  短视频转码器停止转码
     */
    public void jsmethod_cancelTranscoding(UZModuleContext moduleContext){
        // Reaches only the transcoder kept by jsmethod_transcoder.
        if(null!=mShortVideoTranscoder) {
            mShortVideoTranscoder.cancelTranscode();
        }
    }

    private void configEditVideoSurfaceView(UZModuleContext moduleContext){
        LayoutInflater inflater = LayoutInflater.from(context());
        // Each call inflates a new editvideo_layout; the earlier mEditRootView is not removed
        // here.
        mEditRootView = inflater.inflate(R.layout.editvideo_layout, null);
        mEditGlSurfaceView = mEditRootView.findViewById(R.id.glSufaceView);

        // Without a rect, the earlier mEditRect, mEditFixedOn and mEditFixed remain.
        if (!moduleContext.isNull("rect")) {
            mEditRect = moduleContext.optJSONObject("rect");
            mEditFixedOn = moduleContext.optString("fixedOn");
            mEditFixed = moduleContext.optBoolean("fixed", true);
        }

    }


    /**
     *  视频合成
     *
     *      paths - 需要合成的视频数组
     *      fileName - 输出文件名
     *      sizeLevel - 视频分辨率  如 480*480
     *      bitrate - 视频的码率，单位 bps，默认 1000000
     *      videoFrameRate - 视频帧率   默认为 25
     */
    public void jsmethod_movieCompose(UZModuleContext moduleContext){
        try {
            // A missing or empty paths array starts nothing, and the caller gets no answer.
            JSONArray paths = moduleContext.optJSONArray("paths");
            if(null!=paths&&paths.length()>0){
                List<String> realPaths = new ArrayList<String>();
                for (int i = 0; i < paths.length(); i++) {
                    realPaths.add(moduleContext.makeRealPath(paths.getString(i)));
                }
                // Here bitrate is in bps, default 1000000, unlike configuration, which multiplies
                // kbps by 1000.
                int encodingBitrate = moduleContext.optInt("bitrate", 1000000);
                File file=new File(makeRealPath(VIDEO_CACHE_DIR));
                if(!file.exists()) {
                    file.mkdirs();
                }
                String ouputPath = VIDEO_CACHE_DIR+moduleContext.optString("fileName", Utils.dateToString(System.currentTimeMillis()))+".mp4";

                // The default 480x480 matches no case in setEncodingSizeLevel, so the default
                // branch applies and also selects 480P_1.
                String encodingSizeLevel = moduleContext.optString("sizeLevel", "480x480");
                int encodingFps = moduleContext.optInt("videoFrameRate", 25);
                PLVideoEncodeSetting settings = new PLVideoEncodeSetting(context());
                setEncodingSizeLevel(settings,encodingSizeLevel);
                settings.setEncodingBitrate(encodingBitrate);
                settings.setEncodingFps(encodingFps);
                mShortVideoComposer = new PLShortVideoComposer(context());
                // Results go to movieCompose_moduleContext; stopComposing can cancel this composer
                // through the field.
                mShortVideoComposer.composeVideos(realPaths, makeRealPath(ouputPath), settings, new PLVideoSaveListener() {
                    @Override
                    public void onSaveVideoSuccess(String filePath) {
                        try {
                            Log.e("TAG",filePath);
                            if(movieCompose_moduleContext!=null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("filePath",filePath);
                                movieCompose_moduleContext.success(jsonObject,false);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSaveVideoFailed(int errorCode) {

                       try {
                            if(movieCompose_moduleContext!=null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("errorMsg","error");
                                movieCompose_moduleContext.success(jsonObject,false);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onSaveVideoCanceled() {

                    }

                    @Override
                    public void onProgressUpdate(float percentage) {

                        try {
                            if(movieCompose_moduleContext!=null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("progress",percentage);
                                movieCompose_moduleContext.success(jsonObject,false);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Takes kbps as text and sets bps for the listed values only; any other value, such as 1500,
     * gives 1,000,000.
     */
    private void setEncodingBitrate(PLVideoEncodeSetting settings, String encodingBitrate){
        switch (encodingBitrate){
            case "500":
                settings.setEncodingBitrate(500000);
                break;
            case "800":
                settings.setEncodingBitrate(800000);
                break;
            case "1000":
                settings.setEncodingBitrate(1000000);
                break;
            case "1200":
                settings.setEncodingBitrate(1200000);
                break;
            case "1600":
                settings.setEncodingBitrate(1600000);
                break;
            case "2000":
                settings.setEncodingBitrate(2000000);
                break;
            case "2500":
                settings.setEncodingBitrate(2500000);
                break;
            case "4000":
                settings.setEncodingBitrate(4000000);
                break;
            case "8000":
                settings.setEncodingBitrate(8000000);
                break;
            default:
                settings.setEncodingBitrate(1000000);
                break;
        }
    }

    /**
     * Width*height text with an asterisk chooses the encoding level; any other text gives 480P_1.
     */
    private void setEncodingSizeLevel(PLVideoEncodeSetting settings, String encodingSizeLevel){
        switch (encodingSizeLevel){
            case "240*240":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_240P_1);
                break;
            case "320*240":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_240P_2);
                break;
            case "352*352":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_352P_1);
                break;
            case "640*352":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_352P_2);
                break;
            case "360*360":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_360P_1);
                break;
            case "480*360":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_360P_2);
                break;
            case "640*360":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_360P_3);
                break;
            case "480*480":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_1);
                break;
            case "640*480":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_2);
                break;
            case "848*480":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_3);
                break;
            case "544*544":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_544P_1);
                break;
            case "720*544":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_544P_2);
                break;
            case "720*720":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_720P_1);
                break;
            case "960*720":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_720P_2);
                break;
            case "1280*720":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_720P_3);
                break;
            case "1088*1088":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_1088P_1);
                break;
            case "1440*1088":
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_1088P_2);
                break;
            default:
                settings.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_1);
                break;
        }

    }

    /**
     *  视频合成的时候停止
     *  使用 short Video Composer 类自带的逻辑，直接 cancelComposeVideos 即可
     */
    public void jsmethod_stopComposing(UZModuleContext moduleContext){
        if(null!=mShortVideoComposer) {
            // Only the composer from jsmethod_movieCompose is kept in this field. The composers in
            // jsmethod_videoMerge and jsmethod_imageToVideo are local.
            mShortVideoComposer.cancelComposeVideos();
        }
    }
    /**
     *  把图片或视频帧合成GIF
     *  images - 图片路径数组（首项为 mp4 时截取该视频的帧） interval - 帧间隔 gifName - 文件名 isLoop - Gif是否循环
     */
    public void jsmethod_composeGif(UZModuleContext moduleContext){
        try{
            JSONArray images = moduleContext.optJSONArray("images");
            if(null!=images&&images.length()>0){
                // Kept in the field so cancelComposeGif can reach the latest GIF job.
                mShortVideoComposer_gif = new PLShortVideoComposer(context());
                // interval defaults to 1 here and goes unchanged to composeToGIF.
                int interval = moduleContext.optInt("interval",1);
                String gifName = moduleContext.optString("gifName", Utils.dateToString(System.currentTimeMillis()));
                File file=new File(makeRealPath(VIDEO_CACHE_DIR));
                if(!file.exists()) {
                    file.mkdirs();
                }
                String outputPath = VIDEO_CACHE_DIR+gifName+".gif";
                boolean isLoop=moduleContext.optBoolean("isLoop",true);
                // Only the first entry chooses the branch. If it ends in .mp4 or .MP4, its key
                // frames become the GIF and the other entries are ignored; ["a.mp4","b.png"] uses
                // a.mp4 alone.
                String imagePath = images.getString(0);

                // 判断类型
                if(imagePath.endsWith(".mp4")||imagePath.endsWith(".MP4")){
                    // 截取视频帧
                    PLMediaFile mediaFile = new PLMediaFile(moduleContext.makeRealPath(imagePath));
                    // Only key frames are counted and extracted (true), so the GIF holds one image
                    // per key frame that decodes.
                    final int count = mediaFile.getVideoFrameCount(true);
                    // Frame extraction and composing run on a new thread, so every listener call
                    // below happens off the calling thread.
                    Thread showThread = new Thread(){
                        @Override
                        public void run() {
                            List<Bitmap> gifBitmaps = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                PLVideoFrame frame = mediaFile.getVideoFrameByIndex(i, true);
                                // Key frames that cannot be read are skipped, so the GIF can hold
                                // fewer frames than count.
                                if (frame == null) {
                                    continue;
                                }
                                Bitmap bitmap = frame.toBitmap();
                                gifBitmaps.add(bitmap);
                            }
                            mShortVideoComposer_gif.composeToGIF(gifBitmaps, interval, isLoop, moduleContext.makeRealPath(outputPath), new PLVideoSaveListener() {
                                @Override
                                public void onSaveVideoSuccess(String filePath) {
                                    try {
                                        if(null!=composeGif_moduleContext){
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("filePath",filePath);
                                            composeGif_moduleContext.success(jsonObject,false);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onSaveVideoFailed(int errorCode) {
                                    try {
                                        if(null!=composeGif_moduleContext){

                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("errorMsg","error");
                                            composeGif_moduleContext.success(jsonObject,false);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onProgressUpdate(float percentage) {
                                    try {
                                        if(null!=composeGif_moduleContext){

                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("progress",percentage);
                                            composeGif_moduleContext.success(jsonObject,false);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onSaveVideoCanceled() {

                                }

                            });
                        };

                    };showThread.start();

                }else{
                    // Every entry is decoded in order. BitmapFactory.decodeFile returns null for a
                    // file it cannot read, and that null is still added to the list.
                    Thread showThread = new Thread(){
                        @Override
                        public void run() {
                            try {
                                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                                for(int i = 0; i <images.length(); i++){
                                    String url = moduleContext.makeRealPath(images.getString(i));
                                    bitmaps.add(BitmapFactory.decodeFile(url));

                                }
                                mShortVideoComposer_gif.composeToGIF(bitmaps, interval, isLoop, moduleContext.makeRealPath(outputPath), new PLVideoSaveListener() {
                                    @Override
                                    public void onSaveVideoSuccess(String filePath) {
                                        try {
                                            if(null!=composeGif_moduleContext){
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("filePath",filePath);
                                                composeGif_moduleContext.success(jsonObject,false);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onSaveVideoFailed(int errorCode) {
                                        try {
                                            if(null!=composeGif_moduleContext){
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("errorMsg","error");
                                                composeGif_moduleContext.success(jsonObject,false);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onSaveVideoCanceled() {

                                    }

                                    @Override
                                    public void onProgressUpdate(float percentage) {
                                        try {
                                            if(null!=composeGif_moduleContext){

                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("progress",percentage);
                                                composeGif_moduleContext.success(jsonObject,false);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                });
                            }catch (Exception e){
                                // Errors inside the thread are only printed;
                                // composeGif_moduleContext gets no message.
                                e.printStackTrace();
                            }
                        };

                    };showThread.start();

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *  图片合成GIF时停止（cancelComposeToGIF）
     */
    public void jsmethod_cancelComposeGif(UZModuleContext moduleContext){
        // Only the composer kept by the latest composeGif call is cancelled.
        if(null!=mShortVideoComposer_gif){
            mShortVideoComposer_gif.cancelComposeToGIF();
        }
    }


    /**
     *  GIF加载入口
     *
     */
    public void jsmethod_loadGif(UZModuleContext moduleContext){
        try{
            // Builds a GIF and then shows it: composing runs on a new thread and showGif runs on
            // the UI thread after success. Failure and progress are only logged, so the caller
            // gets no answer.
            JSONArray images = moduleContext.optJSONArray("images");
            if(null!=images&&images.length()>0) {
                final PLShortVideoComposer shortVideoComposer_gif = new PLShortVideoComposer(context());
                // interval defaults to 500 here. repeatCount is not used when composing; it
                // becomes the loop count of the displayed drawable.
                final int interval = moduleContext.optInt("interval",500);
                final int repeatCount = moduleContext.optInt("repeatCount",0);
                final String fixedOn = moduleContext.optString("fixedOn");
                final boolean fixed = moduleContext.optBoolean("fixed", true);

                final String outputPath = moduleContext.optString("outputPath","fs://"+Utils.dateToString(System.currentTimeMillis())+".gif");

                String imagePath = images.getString(0);

                // 判断类型
                if(imagePath.endsWith(".mp4")||imagePath.endsWith(".MP4")){
                    // 截取视频帧
                    final PLMediaFile mediaFile = new PLMediaFile(moduleContext.makeRealPath(imagePath));
                    // Stores the display rect in mGifX to mGifH. The video's width and height are
                    // read even when w and h are given. Without rect the previous values are kept.
                    if(!moduleContext.isNull("rect")){
                        JSONObject rect = moduleContext.optJSONObject("rect");
                        mGifX = rect.optInt("x",0);
                        mGifY = rect.optInt("y",0);
                        mGifW = rect.optInt("w",mediaFile.getVideoWidth());
                        mGifH = rect.optInt("h",mediaFile.getVideoHeight());
                    }
                    final int count = mediaFile.getVideoFrameCount(true);
                    Thread showThread = new Thread(){
                        @Override
                        public void run() {
                            List<Bitmap> gifBitmaps = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                PLVideoFrame frame = mediaFile.getVideoFrameByIndex(i, true);
                                if (frame == null) {
                                    continue;
                                }
                                Bitmap bitmap = frame.toBitmap();
                                gifBitmaps.add(bitmap);
                            }
                            // Looping is always on in the composed file here, whatever the caller
                            // asks.
                            shortVideoComposer_gif.composeToGIF(gifBitmaps, interval, true, makeRealPath(outputPath), new PLVideoSaveListener() {
                                @Override
                                public void onSaveVideoSuccess(String filePath) {
                                    try {
                                        // showGif inflates and inserts views, so it is posted to
                                        // the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showGif(filePath,repeatCount,fixedOn,fixed);
                                            }
                                        });
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onSaveVideoFailed(int errorCode) {
                                    Log.e("TAG",""+errorCode);
                                }

                                @Override
                                public void onSaveVideoCanceled() {

                                }

                                @Override
                                public void onProgressUpdate(float percentage) {
                                    Log.e("TAG",""+percentage);
                                }

                            });
                        };

                    };showThread.start();

                }else{
                    // Both default arguments decode the first image even when w and h are given.
                    // If it cannot be decoded, getWidth throws and the outer catch ends the call
                    // before any thread starts.
                    if(!moduleContext.isNull("rect")){
                        JSONObject rect = moduleContext.optJSONObject("rect");
                        mGifX = rect.optInt("x",0);
                        mGifY = rect.optInt("y",0);
                        mGifW = rect.optInt("w",(BitmapFactory.decodeFile(moduleContext.makeRealPath(images.getString(0)))).getWidth());
                        mGifH = rect.optInt("h",(BitmapFactory.decodeFile(moduleContext.makeRealPath(images.getString(0)))).getHeight());
                    }
                    Thread showThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                                for(int i = 0; i <images.length(); i++){
                                    // The module's own makeRealPath is used here, where composeGif
                                    // uses the context's.
                                    String url = makeRealPath(images.getString(i));
                                    bitmaps.add(BitmapFactory.decodeFile(url));
                                }

                                shortVideoComposer_gif.composeToGIF(bitmaps, interval, true, makeRealPath(outputPath), new PLVideoSaveListener() {
                                    @Override
                                    public void onSaveVideoSuccess(String filePath) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showGif(filePath,repeatCount,fixedOn,fixed);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSaveVideoFailed(int errorCode) {
                                        Log.e("TAG",""+errorCode);
                                    }

                                    @Override
                                    public void onSaveVideoCanceled() {

                                    }

                                    @Override
                                    public void onProgressUpdate(float percentage) {
                                        Log.e("TAG",""+percentage);
                                    }

                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    showThread.start();

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Display rect for GIF views. showGif converts the width and height with dipToPix but uses x
     * and y unchanged as pixel margins; jsmethod_showGif reuses x and y.
     */
    private int mGifX,mGifY,mGifW,mGifH;
    /**
     * Inflates a new gif_layout each time and replaces mGifView; any GIF view inserted earlier
     * stays in the window.
     */
    private void showGif(String filepath,int repeatCount,String fixedOn, boolean fixed){

        LayoutInflater inflater = LayoutInflater.from(context());
        mGifView = inflater.inflate(R.layout.gif_layout, null);
        GifImageView imageView = mGifView.findViewById(R.id.gif_image_view);

        try {
            // A file that cannot be opened as a GIF throws, the catch prints it, and nothing is
            // shown.
            GifDrawable gifDrawable = new GifDrawable(filepath);

            gifDrawable.start();
            // repeatCount from loadGif, default 0, becomes the drawable's loop count.
            gifDrawable.setLoopCount(repeatCount);
            imageView.setBackground(gifDrawable);
            RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(UZUtility.dipToPix(mGifW),UZUtility.dipToPix(mGifH));
            layoutParams.setMargins(mGifX,mGifY,0,0);
            insertViewToCurWindow(mGifView,layoutParams,fixedOn,fixed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  展示GIF
     *
     */
    public void jsmethod_showGif(UZModuleContext moduleContext){
        // fixedOn is read from the frame key. The view is 300 by 300 pixels with a loop count of
        // 10, placed at the margins from the last loadGif rect.
        LayoutInflater inflater = LayoutInflater.from(context());
        mGifView = inflater.inflate(R.layout.gif_layout, null);
        String fixedOn = moduleContext.optString("frame");
        try {

            GifImageView imageView = mGifView.findViewById(R.id.gif_image_view);
            GifDrawable gifDrawable = new GifDrawable(moduleContext.makeRealPath(moduleContext.optString("path")));
            gifDrawable.start();
            gifDrawable.setLoopCount(10);
            imageView.setBackground(gifDrawable);

            RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(300,300);
            layoutParams.setMargins(mGifX,mGifY,0,0);
            insertViewToCurWindow(mGifView,layoutParams,fixedOn,true);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     *  移除Gif
     */
    public void jsmethod_removeGif(UZModuleContext moduleContext){
        // Removes only the newest GIF view; mGifView still refers to it afterwards.
        if(null!=mGifView)
            removeViewFromCurWindow(mGifView);
    }
    /**
     *  上传接口
     *      path - 本地视频路径 token - 七牛上传的Token  videoKey - 远端上传的路径 https - 是否需要用https
     */
    public void jsmethod_uploadVideoFile(UZModuleContext moduleContext){
        // An empty path starts nothing. token and videoKey go to startUpload unchanged, and HTTPS
        // is on unless https is false.
        String path = moduleContext.optString("path");
        if(!TextUtils.isEmpty(path)) {
            String token =  moduleContext.optString("token");
            String key =  moduleContext.optString("videoKey");
            boolean https = moduleContext.optBoolean("https",true);

            PLUploadSetting setting = new PLUploadSetting();
            setting.setHttpsEnabled(https);
            mUploader = new PLShortVideoUploader(context(), setting);
            mUploader.startUpload(makeRealPath(path),key,token);
            mUploader.setUploadProgressListener(new PLUploadProgressListener(){
                @Override
                public void onUploadProgress(String key,double percent) {
                    Log.i("debug", "percent: " + percent);
                    try {
                        // Progress goes to upload_moduleContext as a fraction named progress, if a
                        // listener is registered.
                        if(null!=upload_moduleContext) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("progress",percent);
                            upload_moduleContext.success(jsonObject,false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            mUploader.setUploadResultListener(new PLUploadResultListener(){
                @Override
                public void onUploadVideoSuccess(JSONObject response) {
                    // Success reports only eventType uploadSuccess; the server response is not
                    // forwarded.
                    if(upload_moduleContext==null)
                        return;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("eventType","uploadSuccess");
                        upload_moduleContext.success(jsonObject, false);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUploadVideoFailed(final int httpCode, String errorMessage) {
                    if(upload_moduleContext==null)
                        return;
                    try {
                        // A 200 code arriving through the failure callback is still reported as
                        // uploadSuccess; any other code sends errorMessage as errorMsg.
                        if(httpCode==200) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("eventType","uploadSuccess");
                            upload_moduleContext.success(jsonObject,false);
                        }else{
                            if(null!=upload_moduleContext) {
                                JSONObject jsonObject = new JSONObject();

                                jsonObject.put("errorMsg",errorMessage);
                                upload_moduleContext.success(jsonObject,false);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            });
        }
    }
    /**
     *  停止上传
     */
    public void jsmethod_cancelUpload(UZModuleContext moduleContext){
        // Cancels only the latest uploader.
        if(null!=mUploader)
            mUploader.cancelUpload();
    }


    /**
     *  android 录制
     */
    public void jsmethod_viewRecorder(UZModuleContext moduleContext){
        // Starts screen capture in stages: bind RecordService, configure it in onServiceConnected,
        // ask for capture permission, then start it in onActivityResult. stopViewRecorder answers
        // this context. fileName defaults to the current millisecond count.
        mScreenRecord_moduleContext = moduleContext;
        String fileName = moduleContext.optString("fileName",System.currentTimeMillis()+"");
        int videoFrameRate = moduleContext.optInt("videoFrameRate",25);
        projectionManager = (MediaProjectionManager) context().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent service = new Intent(context(), RecordService.class);
        mScreenRecordPath = VIDEO_STORAGE_DIR+fileName+".mp4";
        service.putExtra("path",mScreenRecordPath);
        service.putExtra("videoFrameRate", videoFrameRate);
        // BIND_AUTO_CREATE creates the service if it is not running; the extras give it the output
        // path and frame rate.
        context().bindService(service, connection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Connection shared by bindService and unbindService, so the same object must be passed to
     * both.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Screen width, height and density come from the host activity's default display;
            // context() must be an Activity here.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context())
                    .getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            recordService = binder.getRecordService();
            recordService.setConfig(metrics.widthPixels, metrics.heightPixels,
                    metrics.densityDpi);
            // Runs only after the binder is available, since startRecordScreen calls through
            // recordService.
            startRecordScreen();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used by startRecordScreen. Other codes, a cancelled prompt or
        // null data start nothing.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // The projection comes from the result code and intent the user approved; the
                    // service records through it.
                    mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    recordService.setMediaProject(mediaProjection);
                    recordService.startRecord();
                }catch (Exception e){
                    Log.e("TAG",e.getMessage());
                }
            }
        }
    }

    /**
     * Works as a toggle: a running service is stopped instead of started again.
     */
    private void startRecordScreen() {
        if(recordService.isRunning()){
            recordService.stopRecord();
        }else{
            // MediaProjection and the capture intent need API 21; on older versions nothing
            // happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent captureIntent = projectionManager.createScreenCaptureIntent();
                startActivityForResult(captureIntent, 101);
            }
        }

    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the module.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_ID) {
                // onReady always sends the message, but a section begins only when startRecording
                // has asked; a plain configuration opens nothing.
                if (mStartRecordFlag) {
                    // 重新设置视频、分段文件存储路径
                    mRecordSetting.setVideoCacheDir(makeRealPath(VIDEO_CACHE_DIR));
                    mVideoFilePath = VIDEO_CACHE_DIR+Utils.dateToString(System.currentTimeMillis())+".mp4";
                    mRecordSetting.setVideoFilepath(makeRealPath(mVideoFilePath));
                    fileArr.put(makeRealPath(mVideoFilePath));
                    //设置录制最大时长
                    mRecordSetting.setMaxRecordDuration(maxDuration*1000);
                    //开始新的一段视频录制
                    mShortVideoRecorder.beginSection();
                }
            }
        }
    };
    /**
     *  停止手机录屏
     */
    public void jsmethod_stopViewRecorder(UZModuleContext moduleContext){
        // Acts only while the service is running: stop, read the file's duration, answer the
        // viewRecorder context, then unbind. Before any binding recordService is null, and the
        // resulting exception is caught and printed.
        try {
            if(recordService.isRunning()){
                JSONObject jsonObject = new JSONObject();
                recordService.stopRecord();
                // The duration is read after stopRecord, so it measures the finished file.
                PLMediaFile mediaFile = new PLMediaFile(mScreenRecordPath);
                jsonObject.put("filePath",mScreenRecordPath);
                jsonObject.put("totalDuration",mediaFile.getDurationMs());
                mScreenRecord_moduleContext.success(jsonObject,false);
                context().unbindService(connection);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *  注册事件监听
     */
    public void jsmethod_addEventListener(UZModuleContext moduleContext){
        // Unknown names are ignored. Registering a name again replaces the earlier context, so
        // only one listener per name gets events.
        String name = moduleContext.optString("name");
        switch (name){
            case "videoRecord":
                videoRecord_moduleContext = moduleContext;
                break;
            case "transcoder":
                transcoder_moduleContext = moduleContext;
                break;
            case "movieCompose":
                movieCompose_moduleContext = moduleContext;
                break;
            case "composeGif":
                composeGif_moduleContext = moduleContext;
                break;
            case "upload":
                upload_moduleContext = moduleContext;
                break;
            default:
                break;
        }
    }

    /**
     *  移除事件监听
     */
    public void jsmethod_removeEventListener(UZModuleContext moduleContext){
        // Nulling a context makes the matching callbacks drop their messages.
        String name = moduleContext.optString("name");
        switch (name){
            case "videoRecord":
                videoRecord_moduleContext = null;
                break;
            case "transcoder":
                transcoder_moduleContext = null;
                break;
            case "movieCompose":
                movieCompose_moduleContext = null;
                break;
            case "composeGif":
                composeGif_moduleContext = null;
                break;
            case "upload":
                upload_moduleContext = null;
                break;
            default:
                break;
        }
    }

    /**
     *  清除视频缓存目录
     */
    public void jsmethod_clearCache(UZModuleContext moduleContext){
        // Deletes the whole cache folder, recordings and GIFs included; the next writer creates it
        // again with mkdirs.
        UZCoreUtil.delete(new File(makeRealPath(VIDEO_CACHE_DIR)));
    }

    /**
     * Marks the recorder ready and defers the section start to mHandler, which runs it only if
     * startRecording asked.
     */
    @Override
    public void onReady() {
        Log.e("TAG","onReady");
        mReady = true;
        mHandler.sendEmptyMessage(MSG_ID);

    }


    @Override
    public void onError(int errorCode) {
        // Clears the recording flag; the error code is only logged and no event is sent.
        Log.e("TAG","error"+errorCode);
        mIsRecording = false;
    }

    @Override
    public void onDurationTooShort() {
        // Only logged; the web layer is not told.
        Log.e("TAG","该视频段太短了");
    }

    @Override
    public void onRecordStarted() {
        Log.e("TAG","start");
        mIsRecording = true;
        try {
            if (videoRecord_moduleContext != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("eventType","startVideoRecord");
                jsonObject.put("filePath",mVideoFilePath);
                videoRecord_moduleContext.success(jsonObject,false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordStopped() {
        Log.e("TAG","stop");
        // No event is sent when recording stops; finishRecording comes later from
        // onSaveVideoSuccess.
        mIsRecording = false;
    }

    @Override
    public void onSectionIncreased(final long incDuration, final long totalDuration, final int sectionCount) {

        // Reports videoRecording with the new section's length as fileDuration and the running
        // total.
        Log.i("TAG", "section increased incDuration: " + incDuration + " totalDuration: " + totalDuration + " sectionCount: " + sectionCount);
        try {
            if (videoRecord_moduleContext != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("eventType","videoRecording");
                jsonObject.put("filePath",mVideoFilePath);
                jsonObject.put("fileDuration",incDuration);
                jsonObject.put("totalDuration",totalDuration);
                videoRecord_moduleContext.success(jsonObject,false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSectionDecreased(final long decDuration, final long totalDuration, final int sectionCount) {

        // Sent as deleteFile with the removed length and the new total; filePath is still the
        // latest output path.
        Log.i("TAG", "section decreased decDuration: " + decDuration + " totalDuration: " + totalDuration + " sectionCount: " + sectionCount);
        try {
            if (videoRecord_moduleContext != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("eventType","deleteFile");
                jsonObject.put("filePath",mVideoFilePath);
                jsonObject.put("fileDuration",decDuration);
                jsonObject.put("totalDuration",totalDuration);

                videoRecord_moduleContext.success(jsonObject,false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSectionRecording(long sectionDuration, long totalDuration, int sectionCount) {

    }

    @Override
    public void onRecordCompleted() {
        // Posts stopRecording to the UI thread with a null context, which that method does not
        // read. mIsRecording is cleared at once, before the posted stop runs.
        Log.e("TAG","completed");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jsmethod_stopRecording(null);
            }
        });
        mIsRecording = false;
    }

    @Override
    public void onProgressUpdate(float percentage) {
        // This and the two callbacks below come from concatSections; progress and failure are only
        // logged.
        Log.e("TAG","percentage:"+percentage);
    }

    @Override
    public void onSaveVideoFailed(int errorCode) {
        Log.e("TAG","errorCode:"+errorCode);
    }

    @Override
    public void onSaveVideoCanceled() {

    }

    /**
     *  分段拼接完成后回调录制结束事件
     */
    @Override
    public void onSaveVideoSuccess(final String filePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("TAG","filePath:"+filePath);
                try {
                    if (videoRecord_moduleContext != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("eventType","finishRecording");
                        jsonObject.put("filePath",mVideoFilePath);
                        jsonObject.put("totalDuration",new PLMediaFile(filePath).getDurationMs());
                        videoRecord_moduleContext.success(jsonObject,false);
                        mShortVideoRecorder.destroy();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAutoFocusStart() {

    }

    @Override
    public void onAutoFocusStop() {

    }

    @Override
    public void onManualFocusCancel() {

    }

    @Override
    public void onManualFocusStart(boolean result) {

    }

    @Override
    public void onManualFocusStop(boolean result) {

    }

    /**
     * Prefers CAMERA_FACING_3RD, then back, then front, checking each with hasCameraFacing.
     */
    private PLCameraSetting.CAMERA_FACING_ID chooseCameraFacingId() {
        if (PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        } else if (PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK)) {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        } else {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        }
    }

    /**
     * 配置录制的参数  PLRecordSetting 类
     */
    private void configRecordSetting(UZModuleContext moduleContext) {
        // Uses fixed /sdcard paths and takes only maxDuration from the options, in seconds times
        // 1000.
        if (mRecordSetting == null) {
            mRecordSetting = new PLRecordSetting();
        }
        int maxRecordDuration = moduleContext.optInt("maxDuration", 10);
        TextUtils.isEmpty(moduleContext.optString("videoFilePath", "/sdcard/qiniu.mp4"));
        mRecordSetting.setVideoFilepath("/sdcard/qiniu.mp4");
        mRecordSetting.setVideoCacheDir("/sdcard/");
        mRecordSetting.setMaxRecordDuration(maxRecordDuration * 1000);
        moduleContext.optInt("minDuration", 2);
    }




    /**
     * 配置视频录制时候的预览画面
     * 安卓代码职责：生成预览所需要的代码，配置生成 glSurfaceView
     *
     */
    private void configSurfaceView(UZModuleContext moduleContext){
        // Each call inflates a new preview_layout, so mRootView, mFrameRoot and mGlSurfaceView all
        // point to the new views.
        LayoutInflater inflater = LayoutInflater.from(context());
        mRootView = inflater.inflate(R.layout.preview_layout, null);
        mFrameRoot= mRootView.findViewById(R.id.root);
        mGlSurfaceView = mRootView.findViewById(R.id.glSufaceView);
        // Without a rect the earlier mRect, mFixedOn and mFixed remain.
        if (!moduleContext.isNull("rect")) {
            mRect = moduleContext.optJSONObject("rect");
            mFixedOn = moduleContext.optString("fixedOn");
            mFixed = moduleContext.optBoolean("fixed", true);
        }

    }

    /**
     * Missing x and y give 0, and missing w and h give the screen size from Utils; values are used
     * as given. It also writes mConfigX to mConfigH, so {y:50} gives x 0 and full screen width.
     */
    private RelativeLayout.LayoutParams captureViewLayout(JSONObject rect) {
        mConfigX = rect.optInt("x", 0);
        mConfigY = rect.optInt("y", 0);
        mConfigW = rect.optInt("w", Utils.getScreenW((Activity) context()));
        mConfigH = rect.optInt("h", Utils.getScreenH((Activity) context()));
        RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(mConfigW, mConfigH) ;
        layoutParams.setMargins(mConfigX,mConfigY,0,0);
        return layoutParams;
    }

    /**
     *  获取视频时长、宽高与码率（kbps）
     */
    public ModuleResult jsmethod_getVideoDurations_sync(UZModuleContext moduleContext){
        // Bitrate is divided by 1000 with integer division, so 1,234,567 bps reports 1234. Any
        // exception returns null to the caller.
        try {
            String path = moduleContext.optString("path");
            PLMediaFile mediaFile = new PLMediaFile(makeRealPath(path));
            long durationMs = mediaFile.getDurationMs();
            int videoWidth = mediaFile.getVideoWidth();
            int videoHeight = mediaFile.getVideoHeight();
            int videoBitrate = mediaFile.getVideoBitrate() / 1000;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("duration", durationMs);
            jsonObject.put("videoWidth", videoWidth);
            jsonObject.put("videoHeight", videoHeight);
            jsonObject.put("videoBitrate", videoBitrate);
            return new ModuleResult(jsonObject);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     *  裁剪视频
     *      begin、end - 单位秒  mode - ACCURATE 或 FAST
     */
    public void jsmethod_cutVideo(final UZModuleContext moduleContext){
        // begin and end are seconds times 1000, so 2 and 7 trim 2000 to 7000 ms. A missing end
        // gives 0, and any mode other than the exact ACCURATE uses FAST.
        String path = moduleContext.optString("path");
        if(!TextUtils.isEmpty(path)){
            long begin = moduleContext.optLong("begin", 0) * 1000;
            long end = moduleContext.optLong("end") * 1000;
            String outPath = moduleContext.makeRealPath(moduleContext.optString("outPath", "fs://trimmed.mp4"));
            String mode = moduleContext.optString("mode", "ACCURATE");
            // Kept so cancelCutVideo can stop it; results go to the calling context.
            shortVideoTrimmer = new PLShortVideoTrimmer(context(), makeRealPath(path), outPath);
            shortVideoTrimmer.trim(begin, end,
                    TextUtils.equals(mode, "ACCURATE") ? PLShortVideoTrimmer.TRIM_MODE.ACCURATE : PLShortVideoTrimmer.TRIM_MODE.FAST,
                    new PLVideoSaveListener() {
                @Override
                public void onSaveVideoSuccess(String filePath) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status",true);
                        jsonObject.put("path",filePath);
                        moduleContext.success(jsonObject,false);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSaveVideoFailed(int errorCode) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status",false);
                        moduleContext.success(jsonObject,false);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSaveVideoCanceled() {
                    // A cancelled trim answers like a failure, with status false.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status",false);
                        moduleContext.success(jsonObject,false);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgressUpdate(float percentage) {
                    Log.e("Trim","进度："+percentage);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Progress is sent on the same callback, under the key percentage instead
                        // of status.
                        jsonObject.put("percentage",percentage);
                        moduleContext.success(jsonObject,false);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     *  取消裁剪
     */
    public void jsmethod_cancelCutVideo(UZModuleContext moduleContext){
        if(null!=shortVideoTrimmer){
            shortVideoTrimmer.cancelTrim();
        }
    }

    /**
     *  按索引截取视频帧并保存为图片
     */
    public void jsmethod_getVideoFrame(final UZModuleContext moduleContext){
        // Runs on a new thread and answers once with the whole array. Frames are taken by index at
        // width by height (default 100) and saved as JPEG quality 90 named millis_index.jpg in
        // outPath.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PLMediaFile mediaFile = null;
                try {
                    String path = moduleContext.optString("path");
                    String outPath = moduleContext.optString("outPath");
                    File outDir = new File(makeRealPath(outPath));
                    if(!outDir.exists()){
                        outDir.mkdirs();
                    }
                    boolean keyFrame = moduleContext.optBoolean("keyFrame", true);
                    int width = moduleContext.optInt("width", 100);
                    int height = moduleContext.optInt("height", 100);
                    mediaFile = new PLMediaFile(makeRealPath(path));
                    int videoFrameCount = mediaFile.getVideoFrameCount(keyFrame);
                    JSONObject result = new JSONObject();
                    JSONArray frames = new JSONArray();
                    for (int i = 0; i < videoFrameCount; i++) {
                        JSONObject frameInfo = new JSONObject();
                        PLVideoFrame frame = mediaFile.getVideoFrameByIndex(i, keyFrame, width, height);
                        // Unreadable frames are skipped; a frame whose bitmap is null still gets a
                        // time entry but no image.
                        if(null!=frame){
                            Bitmap bitmap = frame.toBitmap();
                            if(null!=bitmap){
                                File imageFile = new File(makeRealPath(outPath), System.currentTimeMillis() + "_" + i + ".jpg");
                                // try-with-resources closes the stream even when compress or flush
                                // fails.
                                try (FileOutputStream stream = new FileOutputStream(imageFile)) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                                    stream.flush();
                                }
                                frameInfo.put("image", imageFile.getAbsolutePath());
                            }
                            frameInfo.put("time", frame.getTimestampMs());
                            frames.put(frameInfo);
                        }
                    }
                    result.put("result", frames);
                    moduleContext.success(result, false);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Released in finally so the media file is closed on the IOException and
                    // JSONException paths too.
                    if(null!=mediaFile){
                        mediaFile.release();
                    }
                }
            }
        }).start();
    }

    /**
     *  按时间截取视频帧并保存为图片
     */
    public void jsmethod_getVideoFrameByTime(final UZModuleContext moduleContext){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Width and height default to 0 here, unlike getVideoFrame's 100. The single
                // answer is sent with true as the second argument, unlike the other calls.
                String path = moduleContext.optString("path");
                String outPath = moduleContext.optString("outPath");
                File outDir = new File(makeRealPath(outPath));
                if(!outDir.exists()){
                    outDir.mkdirs();
                }
                long time = moduleContext.optLong("time");
                boolean keyFrame = moduleContext.optBoolean("keyFrame", true);
                int width = moduleContext.optInt("width", 0);
                int height = moduleContext.optInt("height", 0);
                PLMediaFile mediaFile = new PLMediaFile(makeRealPath(path));
                JSONObject jsonObject = new JSONObject();
                try {
                    PLVideoFrame frame = mediaFile.getVideoFrameByTime(time, keyFrame, width, height);
                    if(null!=frame){
                        Bitmap bitmap = frame.toBitmap();
                        // If a frame arrives but its bitmap is null, the answer carries neither
                        // status nor path.
                        if(null!=bitmap){
                            File imageFile = new File(makeRealPath(outPath), System.currentTimeMillis() + ".jpg");
                            try (FileOutputStream stream = new FileOutputStream(imageFile)) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                                stream.flush();
                            }
                            jsonObject.put("path", imageFile.getAbsolutePath());
                            jsonObject.put("status", true);
                        }
                    }else{
                        jsonObject.put("status", false);
                    }
                    moduleContext.success(jsonObject, true);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mediaFile.release();
                }
            }
        }).start();
    }

    /**
     *  视频转码（可指定尺寸、码率、旋转角度与倒放）
     */
    public void jsmethod_transcode(final UZModuleContext moduleContext){
        // tWidth and tHeight default to 0, bitrateLevel goes through without scaling, and rotateBy
        // goes straight to transcode. This transcoder is not kept, so cancelTranscoding cannot
        // reach it.
        String path = moduleContext.optString("path");
        String outPath = moduleContext.optString("outPath", "fs://transcoded.mp4");
        int width = moduleContext.optInt("tWidth");
        int height = moduleContext.optInt("tHeight");
        int bitrateLevel = moduleContext.optInt("bitrateLevel");
        boolean isReverse = moduleContext.optBoolean("isReverse", false);
        int rotateBy = moduleContext.optInt("rotateBy", 0);
        new PLShortVideoTranscoder(context(), makeRealPath(path), makeRealPath(outPath))
                .transcode(width, height, bitrateLevel, rotateBy, isReverse, new PLVideoSaveListener() {
            @Override
            public void onSaveVideoSuccess(String filePath) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status",true);
                    jsonObject.put("path",filePath);
                    moduleContext.success(jsonObject,false);
                }catch (Exception e){
                }
            }

            @Override
            public void onSaveVideoFailed(int errorCode) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status",false);
                    moduleContext.success(jsonObject,false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgressUpdate(float percentage) {

            }

            @Override
            public void onSaveVideoCanceled() {

            }
        });
    }

    /**
     *  把视频转换成GIF
     */
    public void jsmethod_videoToGif(final UZModuleContext moduleContext){
        // Builds a GIF from key frames only, with a 500 ms default delay, on a new thread. An
        // empty path starts nothing, and the result goes to the calling context as file.
        String path = moduleContext.optString("path");
        final String realPath = moduleContext.makeRealPath(path);
        final int frameDelay = moduleContext.optInt("frameDelay", 500);
        final boolean isLoop = moduleContext.optBoolean("isLoop", true);
        final String outPath = moduleContext.makeRealPath(moduleContext.optString("outPath", "fs://generated.gif"));
        if(!TextUtils.isEmpty(path)){
            new Thread(){
                @Override
                public void run() {
                    PLShortVideoComposer composer = new PLShortVideoComposer(context());
                    PLMediaFile mediaFile = new PLMediaFile(realPath);
                    int videoFrameCount = mediaFile.getVideoFrameCount(true);
                    ArrayList<Bitmap> bitmaps = new ArrayList<>();
                    for (int i = 0; i < videoFrameCount; i++) {
                        PLVideoFrame frame = mediaFile.getVideoFrameByIndex(i, true);
                        if (frame != null) {
                            bitmaps.add(frame.toBitmap());
                        }
                    }
                    // Released once all bitmaps are extracted, before composing, which works from
                    // the bitmap list.
                    mediaFile.release();
                    composer.composeToGIF(bitmaps, frameDelay, isLoop, outPath, new PLVideoSaveListener() {
                        @Override
                        public void onSaveVideoSuccess(String filePath) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("status",true);
                                jsonObject.put("file",filePath);
                                moduleContext.success(jsonObject,false);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSaveVideoFailed(int errorCode) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("status",false);
                                moduleContext.success(jsonObject,false);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgressUpdate(float percentage) {

                        }

                        @Override
                        public void onSaveVideoCanceled() {

                        }
                    });
                }
            }.start();
        }
    }

    /**
     *  合并多个视频
     */
    public void jsmethod_videoMerge(final UZModuleContext moduleContext){
        // The bitrate is text looked up in setEncodingBitrate, so 1000 becomes 1,000,000 bps. A
        // missing videoPaths array makes length throw, which the catch prints without an answer.
        try {
            JSONArray videoPaths = moduleContext.optJSONArray("videoPaths");
            String encodingSizeLevel = moduleContext.optString("encodingSizeLevel", "480*480");
            String encodingBitrate = moduleContext.optString("encodingBitrate", "1000");
            String outPath = moduleContext.makeRealPath(moduleContext.optString("outPath", "fs://composed.mp4"));
            if(videoPaths.length()>0){
                PLShortVideoComposer composer = new PLShortVideoComposer(context());
                ArrayList<String> realPaths = new ArrayList<>();
                for (int i = 0; i < videoPaths.length(); i++) {
                    realPaths.add(moduleContext.makeRealPath(videoPaths.getString(i)));
                }
                PLVideoEncodeSetting settings = new PLVideoEncodeSetting(context());
                setEncodingSizeLevel(settings, encodingSizeLevel);
                setEncodingBitrate(settings, encodingBitrate);
                composer.composeVideos(realPaths, outPath, settings, new PLVideoSaveListener() {
                    @Override
                    public void onSaveVideoSuccess(String filePath) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("status",true);
                            jsonObject.put("file",filePath);
                            moduleContext.success(jsonObject,false);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSaveVideoFailed(int errorCode) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("status",false);
                            moduleContext.success(jsonObject,false);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgressUpdate(float percentage) {

                    }

                    @Override
                    public void onSaveVideoCanceled() {

                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *  多张图片合成视频
     */
    public void jsmethod_imageToVideo(final UZModuleContext moduleContext){
        try {
            // Same size and bitrate rules as videoMerge. imagePath is passed as given, without
            // makeRealPath, and missing durationTime or transTime give 0 ms.
            JSONArray imgInfos = moduleContext.optJSONArray("imgInfos");
            String encodingSizeLevel = moduleContext.optString("encodingSizeLevel", "480*480");
            String encodingBitrate = moduleContext.optString("encodingBitrate", "1000");
            String outPath = moduleContext.makeRealPath(moduleContext.optString("outPath", "fs://composed.mp4"));
            if(imgInfos.length()>0){
                PLShortVideoComposer composer = new PLShortVideoComposer(context());
                List<PLComposeItem> items = new ArrayList<>();
                for (int i = 0; i < imgInfos.length(); i++) {
                    JSONObject imgInfo = imgInfos.getJSONObject(i);
                    String imagePath = imgInfo.optString("imagePath");
                    long durationTime = imgInfo.optLong("durationTime");
                    long transTime = imgInfo.optLong("transTime");
                    PLComposeItem item = new PLComposeItem(imagePath);
                    item.setDurationMs(durationTime);
                    item.setTransitionTimeMs(transTime);
                    items.add(item);
                }
                PLVideoEncodeSetting settings = new PLVideoEncodeSetting(context());
                setEncodingSizeLevel(settings, encodingSizeLevel);
                setEncodingBitrate(settings, encodingBitrate);
                composer.composeImages(items, outPath, settings, new PLVideoSaveListener() {
                    @Override
                    public void onSaveVideoSuccess(String filePath) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("status",true);
                            jsonObject.put("file",filePath);
                            moduleContext.success(jsonObject,false);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSaveVideoFailed(int errorCode) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("status",false);
                            moduleContext.success(jsonObject,false);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgressUpdate(float percentage) {

                    }

                    @Override
                    public void onSaveVideoCanceled() {

                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cell 0 is None and cell p shows mFilters[p - 1], so cell 3 shows mFilters[2].
     */
    private class FilterListAdapter extends RecyclerView.Adapter<FilterItemViewHolder>{

        private PLBuiltinFilter[] mFilters;
        private boolean useChinese = false;
        public FilterListAdapter(PLBuiltinFilter[] builtinFilters,boolean useChinese) {
            mFilters = builtinFilters;
            this.useChinese = useChinese;
        }

        @Override
        public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
            return new FilterItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FilterItemViewHolder holder, int position) {
            try {
                if (position == 0) {
                    holder.mName.setText("None");
                    // The None icon comes from assets, and tapping it passes null to the recorder,
                    // which clears the filter.
                    Bitmap bitmap = BitmapFactory.decodeStream(context().getAssets().open("filters/none.png"));
                    holder.mIcon.setImageBitmap(bitmap);
                    holder.mIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSelectedFilter = null;
                            mShortVideoRecorder.setBuiltinFilter(mSelectedFilter);
                        }
                    });
                    return;
                }

                final PLBuiltinFilter filter = mFilters[position - 1];
                if(useChinese){
                    // With useChinese, the label comes from resMap keyed by the filter's name.
                    holder.mName.setText(resMap.get(filter.getName()));
                }else {
                    holder.mName.setText(filter.getName());
                }
                // The icon is decoded from the filter's asset path each time the cell is bound.
                Bitmap bitmap = BitmapFactory.decodeStream(context().getAssets().open(filter.getAssetFilePath()));
                holder.mIcon.setImageBitmap(bitmap);
                holder.mIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelectedFilter = filter.getName();
                        mShortVideoRecorder.setBuiltinFilter(mSelectedFilter);
                    }
                });
            } catch (IOException e) {
                // If an asset cannot be opened, the cell keeps whatever it showed before, with the
                // text already set.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // One extra cell for None; a null filter array gives an empty list.
            return mFilters != null ? mFilters.length + 1 : 0;
        }
    }

    /**
     * Holds the icon and label views of a filter_item cell so binding does not search again.
     */
    private class FilterItemViewHolder extends RecyclerView.ViewHolder{

        public ImageView mIcon;
        public TextView mName;

        public FilterItemViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.icon);
            mName = itemView.findViewById(R.id.name);
        }
    }

    private void makeGif(String path, List<Bitmap> bitmaps, int interval, int repeatCount){

    }
}
