/*
 * Plain data holder for one time slot in a room's schedule. It records the slot's start and end in
 * two forms, its display name, and the state of any reservation in it: whether it is signed in,
 * checked or selected, and the reservation's id, type and date. Each field has a getter and setter
 * that store or return it unchanged; nothing here validates values or derives one field from
 * another.
 */
package com.fendazo.boardroom.roomstatus.model;

import java.util.Date;

public class Section {
    /**
     * Start and end are kept twice, as Long timestamps here and as minute counts below; nothing in
     * this class keeps the two forms in agreement, so callers that set one pair must set the
     * other.
     */
    Long StartTimestamp;
    Long EndTimestamp;
    String Name;
    Integer StartMinutes;
    Integer EndMinutes;
    Reserve reserve;// 只有在预定时候才使用
    boolean localSelectStatus;//代表当前状态 是不是加粗的等
    String wholeHour;    // 代表 整点
    /**
     * Starts at 0 rather than null, so getReserveId returns null only after a caller passes null
     * to the setter; every other boxed field here starts null.
     */
    Integer ReserveId = 0;
    boolean isStart;    // 是不是开始
    boolean isEnd;      // 是不是结束
    Date ReserveDate;    // 会议开始时间
    /**
     * Primitive flags such as this one start false until set.
     */
    boolean beforeNow;
    boolean isChecked;// 是不是该项 已经签到了
    /**
     * Boxed Boolean, so the getter returns null until it is set, and unboxing that result straight
     * into a boolean would throw a NullPointerException.
     */
    Boolean IsSign;//是否签到，或取消预订签到
    Boolean IsMemberSign;//是否为成员签到，如果为true，则必须本人进行签到
    Integer ReserveType;
    String MemberCheck;//获取成员是否已签到预约的标识字符串
    int SignStatus;

    public Integer getReserveType() {
        return ReserveType;
    }

    public void setReserveType(Integer reserveType) {
        this.ReserveType = reserveType;
    }

    public Boolean getIsSign() {
        return IsSign;
    }

    public void setIsSign(Boolean isSign) {
        this.IsSign = isSign;
    }

    public Boolean getIsMemberSign() {
        return IsMemberSign;
    }

    public void setIsMemberSign(Boolean IsMemberSign) {
        this.IsMemberSign = IsMemberSign;
    }

    public boolean isBeforeNow() {
        return beforeNow;
    }

    public void setBeforeNow(boolean beforeNow) {
        this.beforeNow = beforeNow;
    }

    public String getMemberCheck() {
        return MemberCheck;
    }

    public void setMemberCheck(String memberCheck) {
        this.MemberCheck = memberCheck;
    }

    /**
     * Returns an int status even though the is prefix suggests a boolean; a caller must compare
     * the value, not test it.
     */
    public int isSignStatus() {
        return SignStatus;
    }

    public void setSignStatus(int signStatus) {
        this.SignStatus = signStatus;
    }

    /**
     * The boolean accessors for isChecked, isStart and isEnd drop the is prefix in their setters,
     * following the JavaBean boolean naming rule.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public Long getEndTimestamp() {
        return EndTimestamp;
    }

    public void setEndTimestamp(Long endTimestamp) {
        this.EndTimestamp = endTimestamp;
    }

    public Long getStartTimestamp() {
        return StartTimestamp;
    }

    public void setStartTimestamp(Long startTimestamp) {
        this.StartTimestamp = startTimestamp;
    }

    public Date getReserveDate() {
        return ReserveDate;
    }

    public void setReserveDate(Date reserveDate) {
        ReserveDate = reserveDate;
    }

    public String getWholeHour() {
        return wholeHour;
    }

    public void setWholeHour(String wholeHour) {
        this.wholeHour = wholeHour;
    }

    public boolean isLocalSelectStatus() {
        return localSelectStatus;
    }

    public void setLocalSelectStatus(boolean localSelectStatus) {
        this.localSelectStatus = localSelectStatus;
    }

    public Reserve getReserve() {
        return reserve;
    }

    public void setReserve(Reserve reserve) {
        this.reserve = reserve;
    }

    public Integer getStartMinutes() {
        return StartMinutes;
    }

    public void setStartMinutes(Integer startMinutes) {
        StartMinutes = startMinutes;
    }

    public Integer getEndMinutes() {
        return EndMinutes;
    }

    public void setEndMinutes(Integer endMinutes) {
        EndMinutes = endMinutes;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public Integer getReserveId() {
        return ReserveId;
    }

    public void setReserveId(Integer reserveId) {
        ReserveId = reserveId;
    }
}
