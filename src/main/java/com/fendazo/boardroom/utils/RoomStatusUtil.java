/*
 * Derives booking views of a RoomStatus from its Sections, whose start and end are minutes from
 * midnight and whose reserve date is a Date. The lookup methods scan the list in order and return
 * the first section matching a time window, comparing against TimeUtil's minute of day or epoch
 * minutes. getRoom96Sections and getRoom32Sections build fixed 15-minute timeline slots and copy
 * the name and reserve of any overlapping booking into each slot.
 */
package com.fendazo.boardroom.utils;

import com.fendazo.boardroom.roomstatus.model.RoomStatus;
import com.fendazo.boardroom.roomstatus.model.Section;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RoomStatusUtil {
    /*
    获取当前房间状态，返回1占用，0空闲
     */
    public static int getRoomStatus(RoomStatus roomStatus){
        int status=0;
        ArrayList<Section> sections=roomStatus.getSections();
        long now=TimeUtil.getDayRelativeMinute();
        for(Section section:sections){
            Integer start=section.getStartMinutes();
            Integer end=section.getEndMinutes();
            // Both bounds are strict, so at the exact start or end minute the room reads free. For
            // a 540..600 section, now 540 gives 0 and now 541 gives 1. Reserve date and reserve
            // are not checked here.
            if(now>start&&now<end){
               status=1;
               break;
            }
        }
        return status;
    }
    /*
    获取当前时间的预定
     */
    public static Section getRoomCurrentSection(RoomStatus roomStatus){
        if(roomStatus==null)
            return null;
        if(roomStatus.getSections()==null)
            return null;
        ArrayList<Section> sections=roomStatus.getSections();
        Section result=null;
        long now=TimeUtil.getDayRelativeMinute();
        for(Section section:sections){
            // The reserve date must equal the instant from TimeUtil.getToday0Time() exactly, to
            // the millisecond.
            Boolean isToday=section.getReserveDate().compareTo(new Date(TimeUtil.getToday0Time()))==0;
            Integer start=section.getStartMinutes();
            Integer end=section.getEndMinutes();
            // Start is inclusive and end exclusive: for 540..600, now 540 matches and now 600 does
            // not. Sections with a null reserve are skipped.
            if(section.getReserve()!=null&&isToday&&now>=start&&now<end){
                result=section;
                break;
            }
        }
        return result;
    }
    /*
    获取开始后几分钟的预定
     */
    public static Section getRoomToBeginSection(RoomStatus roomStatus,Integer afterMinutes){
        if(roomStatus==null)
            return null;
        if(roomStatus.getSections()==null)
            return null;
        ArrayList<Section> sections=roomStatus.getSections();
        Section result=null;
        long now=TimeUtil.getDayRelativeMinute();
        for(Section section:sections){
            Boolean isToday=section.getReserveDate().compareTo(new Date(TimeUtil.getToday0Time()))==0;
            Integer start=section.getStartMinutes();
            Integer end=section.getEndMinutes();
            // The start bound is moved forward by afterMinutes, so a booking matches from
            // afterMinutes before it starts until it ends. For example, now 530 with afterMinutes
            // 10 matches a 540..600 booking.
            if(section.getReserve()!=null&&isToday&&now+afterMinutes>=start&&now<end){
                result=section;
                break;
            }
        }
        return result;
    }
    /*
    获取房间的下一段预定
     */
    public static Section getRoomNextSection(RoomStatus roomStatus){
        if(roomStatus==null)
            return null;
        if(roomStatus.getSections()==null)
            return null;
        ArrayList<Section> sections=roomStatus.getSections();
        Section result=null;
        // now is minutes since the epoch, not minute of day; each section's absolute start is its
        // reserve date in epoch minutes plus its start minutes.
        long now=System.currentTimeMillis()/1000/60;
        if(sections==null)
            return result;
        for(Section section:sections){
            long reserveDate=section.getReserveDate().getTime()/1000/60;
            Date nowDate=TimeUtil.getNowDate();
            // Sections dated after the current moment are skipped. The first remaining section
            // whose absolute start is still ahead is returned, whether or not it has a reserve.
            Boolean isToday0=nowDate.before(section.getReserveDate());
            Integer start=section.getStartMinutes();
            if(!isToday0&&reserveDate+start>now){
                result=section;
                break;
            }
        }
        return result;
    }
    public static ArrayList<Section> getRoomSectionList(RoomStatus roomStatus){
        if(roomStatus==null)
            return null;
        if(roomStatus.getSections()==null)
            return null;
        ArrayList<Section> sections=roomStatus.getSections();
        ArrayList<Section> sectionList = new ArrayList<>();
        long now=System.currentTimeMillis()/1000/60;
        int size=sections.size();
        for(int i=0;i<size;i++){
            long reserveDate=sections.get(i).getReserveDate().getTime()/1000/60;
            Integer start=sections.get(i).getStartMinutes();
            // Keeps sections in list order when their absolute start minute is after now and below
            // the TimeUtil.getTomorrow0Time() bound. If none qualify, the result is an empty list,
            // not null.
            if(start+reserveDate>now&&start+reserveDate<TimeUtil.getTomorrow0Time()){
                sectionList.add(sections.get(i));
            }
        }
        return sectionList;
    }
    /*
    获取96个预定段
     */
    public static ArrayList<Section> getRoom96Sections(RoomStatus roomInfo,String ReserveDate){
        // Builds 96 slots of 15 minutes (96 × 15 = 1440, one full day) for a date given as
        // yyyy-MM-dd. If parsing fails, date stays at the current moment, so slot timestamps count
        // from now instead of from the start of the day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date=new Date();
        try {
            date = sdf.parse(ReserveDate);
        }catch (ParseException e){
            e.printStackTrace();
        }
        // Slot timestamps are epoch seconds: slot i starts at the date's seconds plus i*900.
        long second=date.getTime()/1000;
        ArrayList<Section> sections=roomInfo.getSections();
        // 将当天划分为96段
        ArrayList<Section> sectionList = new ArrayList<>();
        // This holds the current time in epoch seconds, which is compared against each slot's end
        // timestamp.
        long nowMinuts=new Date().getTime()/1000;
        for (int i = 0; i < 96; i++) {
            Section section = new Section();
            section.setStartMinutes(i*15);
            section.setEndMinutes(section.getStartMinutes()+15);
            section.setStartTimestamp(section.getStartMinutes()*60+second);
            section.setEndTimestamp(section.getStartTimestamp()+15*60);
            // Every fourth slot starts a whole hour; for example, i = 36 is minute 540 and is
            // labelled from 540*60*1000 ms.
            if (i%4==0){
                section.setWholeHour(TimeUtil.getTimeString(section.getStartMinutes()*60*1000));
            }
            if (section.getEndTimestamp()<nowMinuts){
                section.setBeforeNow(true);
            }else {
                section.setBeforeNow(false);
            }
            if (sections!=null){
                for (Section s : sections) {
                    Integer start = s.getStartMinutes();
                    Integer end = s.getEndMinutes();
                    //判断为占用状态,如果差15分钟以内即表示占用
                    if (start-section.getStartMinutes()<15&&end-section.getEndMinutes()>-15) {
                        if(start>=section.getStartMinutes()){
                            section.setStart(true);
                        }
                        if(end.intValue()==section.getEndMinutes().intValue()){
                            section.setEnd(true);
                        }
                        section.setName(s.getName());
                        section.setReserve(s.getReserve());
                    }
                }
            }
            sectionList.add(section);
        }
        return sectionList;
    }

    /*
    获取32个预定段
     */
    public static ArrayList<Section> getRoom32Sections(RoomStatus roomInfo,long second){
        // Builds 32 slots of 15 minutes (eight hours) starting at epoch second 'second', and
        // labels every fourth slot with TimeUtil.getBarHourString.
        ArrayList<Section> sections=roomInfo.getSections();
        // 从起始时间起划分为32段
        ArrayList<Section> sectionList = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            Section section = new Section();
            section.setStartTimestamp(second+(i*15*60));
            section.setEndTimestamp(section.getStartTimestamp()+15*60);
            if (i%4==0){
                section.setWholeHour(TimeUtil.getBarHourString(section.getStartTimestamp()*1000));
                section.getWholeHour();
            }
            if (sections!=null){
                for (Section s : sections) {
                    Integer start = s.getStartMinutes();
                    Integer end = s.getEndMinutes();
                    long startDate=s.getReserveDate().getTime()/1000;
                    // Writes absolute epoch-second start and end onto each booking in roomInfo
                    // itself, recomputed for every slot. For example, a reserve date at epoch
                    // second D with start 540 gives D + 32400.
                    s.setStartTimestamp(startDate+start*60);
                    s.setEndTimestamp(startDate+end*60);
                    //判断为占用状态,如果差15分钟以内即表示占用
                    if (s.getStartTimestamp()-section.getStartTimestamp()<15*60&&s.getEndTimestamp()-section.getEndTimestamp()>-15*60) {
                        section.setName(s.getName());
                        section.setReserve(s.getReserve());
                        if(s.getStartTimestamp()>=section.getStartTimestamp()){
                            section.setStart(true);
                        }else {
                            section.setStart(false);
                        }
                        if(s.getEndTimestamp().longValue()==section.getEndTimestamp().longValue()){
                            section.setEnd(true);
                        }else {
                            section.setEnd(false);
                        }

                    }
                }
            }
            sectionList.add(section);
        }
        return sectionList;
    }
}
