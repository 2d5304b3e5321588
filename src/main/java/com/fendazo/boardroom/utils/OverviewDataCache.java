/*
 * Holds the overview data in one lazily created shared instance: total duration, the room entry
 * list, the current room status, and counts of all rooms and free rooms. getInstance() creates it
 * on first use, getCache() returns it without creating it, and clearCache() drops it so the next
 * getInstance() starts from zeros and nulls.
 */
package com.fendazo.boardroom.utils;

import com.fendazo.boardroom.allrooms.ViewPagerBean;
import com.fendazo.boardroom.roomstatus.model.RoomStatus;

import java.util.ArrayList;

/**
 * 缓存
 */
public class OverviewDataCache {
    //总会议时间
    public int duration ;

    //ListView数据 (多个cell--所有有数据的会议室，用于横向 listview 显示)
    ArrayList<ViewPagerBean> datalist;

    //获取当前房间状态
    public RoomStatus cacheRoom;

    //房间状态
    public RoomStatus getCacheRoom() {
        return cacheRoom;
    }

    public void setCacheRoom(RoomStatus cacheRoom) {
        this.cacheRoom = cacheRoom;
    }


    //当前时区所有的会议室数量
    public int totalNum;

    //空闲的会议室数量
    public int totalFreeNum;

    //单例
    private static OverviewDataCache cache;

    public ArrayList<ViewPagerBean> getDatalist() {
        return datalist;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes by the caller show through
     * getDatalist.
     */
    public void setDatalist(ArrayList<ViewPagerBean> datalist) {
        this.datalist = datalist;
    }


    public static OverviewDataCache getCache() {
        return cache;
    }

    public static void setCache(OverviewDataCache cache) {
        OverviewDataCache.cache = cache;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getTotalFreeNum() {
        return totalFreeNum;
    }

    public void setTotalFreeNum(int totalFreeNum) {
        this.totalFreeNum = totalFreeNum;
    }

    //取出缓存单例
    public  static OverviewDataCache getInstance() {
        if (cache == null) {
            cache = new OverviewDataCache();
        }
        return cache;
    }

  /**
   * A LoopDataCache given this instance through setDataCache still holds the old object after this
   * call.
   */
  public static void clearCache (){
        cache = null;
    }


}
