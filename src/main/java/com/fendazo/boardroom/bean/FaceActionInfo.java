package com.fendazo.boardroom.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Flat set of face tracking options. It implements Serializable so the whole set can be written or
 * passed on as one object.
 */
public class FaceActionInfo implements Serializable {
    //预览采集分辨率
    public HashMap<String,Integer> resolutionMap;
    //追踪帧间隔时间
    public int interval;
    //最小人脸
    public int faceSize;
    //识别模型路径
    public String trackModel;
    //后置摄像头
    public boolean isBackCamera;
    //是否使用106关键点
    public boolean is106Points;
    //人脸角度检测
    public boolean is3DPose;
    //开启debug模式
    public boolean isdebug;
    //是否检测人脸属性
    public boolean isFaceProperty;
    //是否返回 ROI 裁剪图像
    public boolean isROIDetect;
    //是否单人脸跟踪
    public  boolean isOneFaceTrackig;
    //是否开启录像
    public boolean isStartRecorder;
    //是否检测人脸比对
    public boolean isFaceCompare;

}
