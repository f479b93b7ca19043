/*
 * Shares content to QQ or Qzone through the Tencent SDK as a ShareHandler that registers itself as
 * its own sender and callback. createPayload turns ShareArgs into a Bundle whose keys depend on
 * the inherited shareType. send passes that Bundle to doShare, which calls shareToQzone or
 * shareToQQ with the current activity and relays the SDK's completion, cancel or error to the
 * ShareListener. setAppId must run before the first getInstance, because the constructor reads
 * appId and the app context once to create the Tencent instance.
 */
package com.netease.share.qq;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.share.base.ShareArgs;
import com.netease.share.base.ShareHandler;
import com.netease.share.base.ShareListener;
import com.netease.share.base.ShareManager;
import com.netease.share.base.ShareSender;
import com.netease.share.base.ShareSink;
import com.netease.share.base.ShareType;
import com.netease.share.util.DeviceUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QqShare extends ShareHandler<Bundle> implements ShareSink, ShareSender {

    /**
     * Created lazily by getInstance and shared afterwards.
     */
    private static QqShare instance;
    private Tencent tencent = null;
    /**
     * Read only by the constructor, so changing it after the instance exists does not affect that
     * instance's Tencent object.
     */
    public static String appId;

    @Override
    public Object createPayload(ShareArgs args) {
        return buildBundle(args);
    }

    @Override
    public void send(Object payload, ShareListener listener) {
        Bundle bundle=(Bundle)payload;
        doShare(bundle, listener);

    }

    public QqShare(){
            tencent = Tencent.createInstance(appId, ShareManager.getAppContext());
            //设置自己的发送者
            setSender(this);
            //设置自己的回调人
            setCallback(this);
    }
    public static void setAppId(String appId){
        QqShare.appId=appId;
    }

    /**
     * The first call creates the shared instance under the class lock, and later calls return the
     * same one.
     */
    public static synchronized QqShare getInstance() {
        if (instance == null) {
            synchronized(QqShare.class) {
                if (instance == null)
                instance = new QqShare();
            }
        }
        return instance;
    }

    public Tencent getTencent() {
        if (tencent!=null) return tencent;
        return null;
    }
//将参数转化为bundle对象
    public Bundle buildBundle(ShareArgs args){

        String title=args.getTitle();//title
        String content=args.getContent();//summary
        String path=args.getLocalPath();
        String imageUrl=args.getNetImage();//imageUrl
        args.getDefaultThumb();
        String musicUrl=args.getMusicUrl();
        args.getVideoUrl();
        String shortUrl=args.getWebUrl();
        Bundle bundle=new Bundle();
            // Qzone branch: always the default type with title, summary and target URL. A network
            // image goes in as a one-item list and wins over a local path, which is used only when
            // no image URL is set.
            if(ShareType.QZONE.getKey()==shareType.getKey()){
                bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
                bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shortUrl);
                if(!TextUtils.isEmpty(imageUrl)) {
                    //网络图片 待图+待链
                    ArrayList<String> array=new ArrayList<>();
                    array.add(imageUrl);
                    bundle.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, array);
                    //图片+链接
                }else if(!TextUtils.isEmpty(path)) {
                    //本地文件
                bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
            }
            }else{
                // QQ branch: a music or web URL makes a link share, of type audio if musicUrl is
                // set and default otherwise, with the cover taken from imageUrl or else from path.
                // For example, an empty musicUrl, web URL "u" and path "/p.jpg" give the default
                // type, target "u" and image "/p.jpg". With neither URL but a local path it
                // becomes an image share; with none of them, only title and summary are set.
                bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                //目标摘要 待摘要
                bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY,content);
                if(!TextUtils.isEmpty(musicUrl)||!TextUtils.isEmpty(shortUrl)){//单图文
                    if(!TextUtils.isEmpty(musicUrl)){//音频流
                        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_AUDIO);
                        bundle.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, musicUrl);
                    }else{
                        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                    }
                    //目标链接 带链接
                    bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shortUrl);
                    //封面图  单图/单链
                    if(!TextUtils.isEmpty(imageUrl)){
                        //网络图片
                        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,imageUrl);
                    }else if(!TextUtils.isEmpty(path)){
                        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, path);
                    }
                }else if(!TextUtils.isEmpty(path)){
                    bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                    bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
                }
            }


         return bundle;
    }

    public void doShare(Bundle bundle,final ShareListener listener){
        // Without a Tencent instance or an activity nothing is shared, and the listener, if
        // present, gets an error message instead.
        if(getTencent()!=null&&getActivity()!=null){
            // Each SDK callback reaches the listener only when one was given; success reports the
            // current share type's key.
            IUiListener uiListener=new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if(listener!=null){
                      listener.onSuccess(shareType.getKey());
                    }
                }

                @Override
                public void onCancel() {
                    if(listener!=null){
                     listener.onCancel();
                    }
                }

                @Override
                public void onError(UiError error) {
                    if(listener!=null){
                        listener.onError(error.errorMessage);
                    }
                }
            };
            // Compares integer keys, so the SDK call chosen follows the inherited shareType at the
            // moment of sharing.
            if (ShareType.QZONE.getKey()==shareType.getKey()){
                getTencent().shareToQzone(getActivity(),bundle,uiListener);
            }
            else{
                getTencent().shareToQQ(getActivity(),bundle,uiListener);
            }
        }else{

            if(listener!=null)
                listener.onError("get activity or tencent is null");
        }
    }

    @Override
    public boolean isAvailable() {
        // Reports availability only when the QQ app's package is installed on the device.
        return DeviceUtils.isAppInstalled(getContext(),"com.tencent.mobileqq");

    }
}
