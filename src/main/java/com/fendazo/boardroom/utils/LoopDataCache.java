/*
 * Holds the display state of one room in a single lazily created shared object: room identity and
 * status, free and busy colour codes and switch, feature toggles, ad and screensaver settings,
 * scrolling notifications, face login values and local image paths. getInstance() creates the
 * object on first use and returns the same one afterwards, while getCache() returns whatever is
 * stored, possibly null. Each field has a getter and setter and most fields are also public, so
 * every holder of the instance reads and writes the same state. Only setNotifications does more
 * than assign, and clearCache() drops the object so the next getInstance() starts over from the
 * field defaults.
 */
package com.fendazo.boardroom.utils;

import com.fendazo.boardroom.roomstatus.model.RoomStatus;

import java.util.ArrayList;
import java.util.Map;

/**
 * front app cache
 */
public class LoopDataCache {

    /**
     * Returns the wrapper as is: IsEmploying has no initializer, so this yields null until
     * setEmploying runs, and unboxing that into a boolean throws NullPointerException.
     */
    public Boolean getEmploying() {
        return IsEmploying;
    }

    public void setEmploying(Boolean employing) {
        IsEmploying = employing;
    }

    Boolean IsEmploying;

    //描述
    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * No initializer, so getDescription returns null until setDescription runs.
     */
    String Description;

    public Boolean getAuto() {
        return isAuto;
    }

    public void setAuto(Boolean auto) {
        isAuto = auto;
    }

    public Boolean isAuto = false;

    public long getStampShutdown() {
        return stampShutdown;
    }

    public void setStampShutdown(long stampShutdown) {
        this.stampShutdown = stampShutdown;
    }

    /**
     * Defaults to 0 until set; like stampBoot below, the value is stored without conversion, so
     * its unit is whatever the writer uses.
     */
    public long stampShutdown;

    public long getStampBoot() {
        return stampBoot;
    }

    public void setStampBoot(long stampBoot) {
        this.stampBoot = stampBoot;
    }

    public long stampBoot;


    public String getFreeColor() {
        return FreeColor;
    }

    public void setFreeColor(String freeColor) {
        FreeColor = freeColor;
    }

    /**
     * Colour codes are held as two-character strings; FreeColor starts at "05", BusyColor below at
     * "04", and neither setter checks the value it stores.
     */
    public String FreeColor = "05";

    public String getBusyColor() {
        return BusyColor;
    }

    public void setBusyColor(String busyColor) {
        BusyColor = busyColor;
    }

    public String BusyColor = "04";


    //LED灯的开关状态
    public String getSwitch() {
        return Switch;
    }

    public void setSwitch(String aSwitch) {
        Switch = aSwitch;
    }

    /**
     * Starts at "02"; strSwitch further down is a separate field with no default, so setting one
     * leaves the other unchanged.
     */
    public String Switch = "02";

    //是否允许立即预定  true:允许     false：禁用
    public Boolean getReserve() {
        return Reserve;
    }

    public void setReserve(Boolean reserve) {
        Reserve = reserve;
    }

    public Boolean Reserve = false;

    //是否允许查询所有可用会议室  true:允许     false：禁用
    public Boolean getOverview() {
        return Overview;
    }

    public void setOverview(Boolean overview) {
        Overview = overview;
    }

    public Boolean Overview = false;

    //启用遥控释放按钮  true:使用     false：禁用
    public Boolean getEnableRelease() {
        return EnableRelease;
    }

    public void setEnableRelease(Boolean enableRelease) {
        EnableRelease = enableRelease;
    }

    public Boolean EnableRelease = false;

    //启用遥控延长按钮  true:使用     false：禁用
    public Boolean getEnableExtend() {
        return EnableExtend;
    }

    public void setEnableExtend(Boolean enableExtend) {
        EnableExtend = enableExtend;
    }

    public Boolean EnableExtend = false;

    //会议签到方式
    public int getQrSign() {
        return QrSign;
    }

    public void setQrSign(int qrSign) {
        QrSign = qrSign;
    }

    public int QrSign = 0;

    //是否签到
    public Boolean getCheck() {
        return IsCheck;
    }

    public void setCheck(Boolean check) {
        IsCheck = check;
    }

    public Boolean IsCheck = false;

    //当前状态
    public int getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(int statusCode) {
        StatusCode = statusCode;
    }

    public int StatusCode = 0;

    //dataCache
    public OverviewDataCache getDataCache() {
        return dataCache;
    }

    public void setDataCache(OverviewDataCache dataCache) {
        this.dataCache = dataCache;
    }

    /**
     * Holds a reference to an OverviewDataCache, not a copy, and is null until set;
     * OverviewDataCache.clearCache() resets only that class's static instance, so this field keeps
     * pointing at the old object until setDataCache replaces it.
     */
    public OverviewDataCache dataCache;

    // 是否在线
    public Boolean getOnLine() {
        return isOnLine;
    }

    public void setOnLine(Boolean onLine) {
        isOnLine = onLine;
    }

    public Boolean isOnLine = false;

    //延长时间
    public String getExpandTime() {
        return expandTime;
    }

    public void setExpandTime(String expandTime) {
        this.expandTime = expandTime;
    }

    /**
     * Kept as the string "15", so callers needing a number must parse it; setExpandTime stores any
     * string unchecked.
     */
    public String expandTime = "15";

    //ad show
    public Boolean AdShow = false;

    //登录类型
    public int logintype;

    //广告信息列表
    public ArrayList<Map> adList;

    /**
     * Returns the stored list itself, so changes made through it show up in the cache; adList
     * starts null, and its raw Map elements carry no type checks.
     */
    public ArrayList<Map> getAdList() {
        return adList;
    }

    public void setAdList(ArrayList<Map> adList) {
        this.adList = adList;
    }

    public String RoomAddress;

    //======屏保相关======
    public int style = 0;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    //广告模式
    public int SaverStyle = 0;

    public int getSaverStyle() {
        return SaverStyle;
    }

    public void setSaverStyle(int saverStyle) {
        SaverStyle = saverStyle;
    }

    //房间状态
    public RoomStatus cacheRoom;

    //获取房间地址
    public String getRoomAddress() {
        return RoomAddress;
    }

    //设置房间地址
    public void setRoomAddress(String roomAddress) {
        RoomAddress = roomAddress;
    }

    //房间ID
    public String ID;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    // 名字
    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // 地址ip
    public String strAdress;

    public String getStrAdress() {
        return strAdress;
    }

    public void setStrAdress(String strAdress) {
        this.strAdress = strAdress;
    }

    //面部密码
    public String strPassword;

    public String getStrPassword() {
        return strPassword;
    }

    public void setStrPassword(String strPassword) {
        this.strPassword = strPassword;
    }

    //人脸识别是否成功
    public Boolean isFaceSuccess = false;

    public Boolean getFaceSuccess() {
        return isFaceSuccess;
    }

    public void setFaceSuccess(Boolean faceSuccess) {
        isFaceSuccess = faceSuccess;
    }

    /**
     * Returns the shared instance without creating one, so it is null before the first
     * getInstance() or setCache() and again after clearCache().
     */
    public static LoopDataCache getCache() {
        return cache;
    }

    /**
     * Replaces the shared instance outright; passing null has the same effect as clearCache().
     */
    public static void setCache(LoopDataCache cache) {
        LoopDataCache.cache = cache;
    }

    //设置广告是否显示
    public Boolean getAdShow() {
        return AdShow;
    }

    public void setAdShow(Boolean adShow) {
        AdShow = adShow;
    }

    //logintype
    public int getLogintype() {
        return logintype;
    }

    public void setLogintype(int logintype) {
        this.logintype = logintype;
    }

    //页面滚动所需要的notification 数据
    public ArrayList<String> getNotifications() {
        return notifications;
    }

    public void setNotifications(ArrayList<String> notifications) {
        // Empties the list held so far before the swap, so any caller still holding the old
        // reference from getNotifications sees it become empty.
        this.notifications.clear();
        // Stores a shallow clone rather than the argument, so later changes to the caller's list
        // do not reach the cache; a null argument throws NullPointerException here, after the old
        // list was already cleared.
        this.notifications = (ArrayList<String>) notifications.clone();
    }

    /**
     * Starts as an empty list so the first setNotifications call has something to clear, and
     * getNotifications hands out this live list, not a copy.
     */
    public ArrayList<String> notifications = new ArrayList<>();

    //单例模式
    private static LoopDataCache cache;

    /**
     * Creates the instance on the first call and returns that same object afterwards until
     * clearCache() or setCache() replaces it; getCache() is the non-creating counterpart.
     */
    public static LoopDataCache getInstance() {
        if (cache == null) {
            cache = new LoopDataCache();
        }
        return cache;
    }

    public RoomStatus getCacheRoom() {
        return cacheRoom;
    }

    public void setCacheRoom(RoomStatus cacheRoom) {
        this.cacheRoom = cacheRoom;
    }

    //人脸api登陆数据
    public String FacesetToken;
    public String FaceApiKey;
    public String FaceApiSecret;

    public String getFacesetToken() {
        return FacesetToken;
    }

    public void setFacesetToken(String facesetToken) {
        FacesetToken = facesetToken;
    }

    public String getFaceApiKey() {
        return FaceApiKey;
    }

    public void setFaceApiKey(String faceApiKey) {
        FaceApiKey = faceApiKey;
    }

    public String getFaceApiSecret() {
        return FaceApiSecret;
    }

    public void setFaceApiSecret(String faceApiSecret) {
        FaceApiSecret = faceApiSecret;
    }

    // local resource paths
    public String background = "";
    public String logo = "";
    public String backgroundRevision = "";
    public String logoRevision = "";

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackgroundRevision() {
        return backgroundRevision;
    }

    public void setBackgroundRevision(String backgroundRevision) {
        this.backgroundRevision = backgroundRevision;
    }

    public String getLogoRevision() {
        return logoRevision;
    }

    public void setLogoRevision(String logoRevision) {
        this.logoRevision = logoRevision;
    }

    /**
     * Resets only the four local image fields to their initial values; every other field,
     * including room and status data, is left as it is.
     */
    public void clearResourceImages() {
        background = "";
        logo = "";
        backgroundRevision = "";
        logoRevision = "";
    }

    /**
     * Drops the shared instance without touching its fields; code still holding the old object
     * keeps using it, while the next getInstance() builds a new one with default values.
     */
    public static void clearCache() {
        cache = null;
    }


    /**
     * Package-private and separate from Switch above; it has no default, so getStrSwitch returns
     * null until set.
     */
    String strSwitch;

    public String getStrSwitch() {
        return strSwitch;
    }

    public void setStrSwitch(String strSwitch) {
        this.strSwitch = strSwitch;
    }

    //预定ID 和状态
    Integer tmpReserveId = 0;
    /**
     * tmpReserveId above starts at 0 and this at false; nothing here links the two, so setting one
     * leaves the other as it was.
     */
    Boolean tmpStatus = false;

    public Integer getTmpReserveId() {
        return tmpReserveId;
    }

    public void setTmpReserveId(Integer tmpReserveId) {
        this.tmpReserveId = tmpReserveId;
    }

    public Boolean getTmpStatus() {
        return tmpStatus;
    }

    public void setTmpStatus(Boolean tmpStatus) {
        this.tmpStatus = tmpStatus;
    }

    //开灯时间
    String LightOpenTime;

    /**
     * Both light times are stored as strings with no format check and are null until set.
     */
    public String getLightOpenTime() {
        return LightOpenTime;
    }

    public void setLightOpenTime(String lightOpenTime) {
        LightOpenTime = lightOpenTime;
    }

    //关灯时间
    String LightCloseTime;

    public String getLightCloseTime() {
        return LightCloseTime;
    }

    public void setLightCloseTime(String lightCloseTime) {
        LightCloseTime = lightCloseTime;
    }

    //会议人数
    Integer Peoples;

    /**
     * Peoples and RemindTime are Integer wrappers with no initializer, so their getters return
     * null until set, and unboxing before then throws NullPointerException.
     */
    public Integer getPeoples() {
        return Peoples;
    }

    public void setPeoples(Integer peoples) {
        Peoples = peoples;
    }

    //提醒时间
    Integer RemindTime;

    public Integer getRemindTime() {
        return RemindTime;
    }

    public void setRemindTime(Integer remindTime) {
        RemindTime = remindTime;
    }


}
