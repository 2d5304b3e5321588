/*
 * Supplies the slideshow pages, one per map in the list, each a RelativeLayout wrapping a single
 * child chosen by the map's "Type": an ImageView filled from a locally saved file for "pic", a
 * configured WebView for "Web" and an empty VideoView for "video". The adapter only builds views;
 * the window class loads URLs and video paths later, finding the shown page through
 * getPrimaryItem. That method returns the view the ViewPager last marked as primary. A WebView is
 * destroyed when its page is removed.
 */
package com.fendazo.boardroom.Display;

import android.content.Context;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class DisplayWindowAdapter extends PagerAdapter {
    /**
     * Same Download folder the window class plays videos from; pictures are read from it by file
     * name.
     */
    private String mSavePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "Download";
    ArrayList<Map>arrayList;
    private View mCurrentView;
    Context context;
    public DisplayWindowAdapter(Context context,ArrayList<Map>arrayList) {
        this.context = context;

        this.arrayList = arrayList;
        // Initialises the shared ImageLoader singleton with default settings; this has to happen
        // before displayImage is called for any picture page.
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(context);
        ImageLoader.getInstance().init(config);
    }

    //返回页面的数量
    @Override
    public int getCount() {
        return arrayList.size();
    }

    //判断view和Object的对应关系
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    //从ViewPager中删除集合中对应索引的View对象
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A WebView is detached from its layout before destroy so its resources are released while
        // it is out of the view tree; other pages are simply removed.
        if (object instanceof RelativeLayout && ((RelativeLayout) object).getChildAt(0) instanceof WebView) {
            WebView webView = (WebView) ((RelativeLayout) object).getChildAt(0);
            ((RelativeLayout) object).removeView(webView);
            // 释放内容
            webView.destroy();
        }
        container.removeView((View) object);
    }
    //instantiateItem 返回一个代表新增页面的Object
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // Only "pic", "Web" and "video" are handled, and the switch on the string is
        // case-sensitive, so the capital W in "Web" matters.
        String type = arrayList.get(position).get("Type").toString();
        switch (type) {
            case "pic":
                view = initImageView(context, position);
                break;
            case "Web":

                view = initWebView(context, position);
                break;
            case "video":
                view = initVideoView(context, position);
                break;

            default:
                break;
        }
        container.addView(view);
        return view;
    }

    /**
     * The VideoView is left without a path; the window class sets the file and starts it when this
     * page becomes current.
     */
    View initVideoView(Context context, int index) {
        RelativeLayout mRelativeLayout = new RelativeLayout(context);
        mRelativeLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        mRelativeLayout.setGravity(Gravity.CENTER);
        VideoView video = new VideoView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        video.setLayoutParams(layoutParams);
        mRelativeLayout.addView(video);

        return mRelativeLayout;
    }
    View initImageView(Context context,int position) {
        RelativeLayout mRelativeLayout = new RelativeLayout(context);
        mRelativeLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        mRelativeLayout.setGravity(Gravity.CENTER);
        String filename = arrayList.get(position).get("Url").toString().split("/")[arrayList.get(position).get("Url").toString().split("/").length - 1];
        String path = "file://" + mSavePath + File.separator + filename;
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the picture to fill the page, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        mRelativeLayout.addView(imageView);
        // Loading is asynchronous, so the page is returned before the picture appears.
        ImageLoader.getInstance().displayImage(path, imageView);
        return mRelativeLayout;
    }
    /**
     * Only configures the WebView; the Url is loaded by the window class once the page is current.
     */
    View initWebView(Context context,int index) {
        RelativeLayout mRelativeLayout = new RelativeLayout(context);
        mRelativeLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        mRelativeLayout.setGravity(Gravity.CENTER);
        WebView webView = new WebView(context);
        webView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // Colour 0 is fully transparent, letting the pager's background colour show through.
        webView.setBackgroundColor(0);//设置背景色透明效果
        WebChromeClient wvcc = new WebChromeClient();
        webView.setWebChromeClient(wvcc);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        WebSettings settings = webView.getSettings();
        //加载js

        settings.setJavaScriptEnabled(true);

        // Lets page audio and video start without a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // DOM storage and the app cache are enabled, and LOAD_DEFAULT uses cached content unless
        // it has expired.
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mRelativeLayout.addView(webView);
        return mRelativeLayout;
    }
    /**
     * ViewPager calls this during its updates with the page it treats as current; the window class
     * relies on this to find the VideoView or WebView to start.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // 记录目前被选中的View

        mCurrentView = (View) object;
    }

    /**
     * 获取被选中的View
     */
    public View getPrimaryItem() {
        // Returns null until the pager has called setPrimaryItem at least once.
        return mCurrentView;
    }
}
