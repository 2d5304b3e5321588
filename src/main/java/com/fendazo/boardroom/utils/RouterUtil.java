/*
 * Turns a numeric screen index into the Activity that replaces the current screen, then starts it
 * and closes the caller with a fade transition. Indexes 1 to 8 and 10 to 15 open room status
 * screens, 9 opens the all-rooms screen, and every other value falls back to RoomStatusActivity2.
 * The context is cast to Activity to finish it and set the animation, so callers must pass an
 * Activity.
 */
package com.fendazo.boardroom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.allrooms.AllRoomStatusActivity;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity10;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity11;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity12;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity13;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity14;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity2;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity3;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity4;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity5;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity6;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity7;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity8;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity9;

public class RouterUtil {
    /**
     * Precondition: context must be an Activity instance; any other Context reaches startActivity
     * and then fails with ClassCastException at the cast below.
     */
    public static void router(Context context,int index) {
        Intent intent=null;
        switch (index){
            case 1:
                intent=new Intent(context, RoomStatusActivity.class);
                break;
            case 2:
                intent=new Intent(context, RoomStatusActivity2.class);
                break;
            case 3:
                intent=new Intent(context, RoomStatusActivity3.class);
                break;
            case 4:
                intent=new Intent(context, RoomStatusActivity4.class);
                break;
            case 5:
                intent=new Intent(context, RoomStatusActivity5.class);
                break;
            case 6:
                intent=new Intent(context, RoomStatusActivity6.class);
                break;
            case 7:
                intent=new Intent(context, RoomStatusActivity7.class);
                break;
            case 8:
                intent=new Intent(context, RoomStatusActivity8.class);
                break;
            case 9:
                // Index 9 is the only case that opens AllRoomStatusActivity and the only one that
                // adds an extra, the boolean "model" set to true.
                intent=new Intent(context, AllRoomStatusActivity.class);
                intent.putExtra("model",true);
                break;

            // From here on the class suffix is one less than the index, so index 10 opens
            // RoomStatusActivity9 and index 15 opens RoomStatusActivity14.
            case 10:
                intent=new Intent(context, RoomStatusActivity9.class);
                break;
            case 11:
                intent=new Intent(context, RoomStatusActivity10.class);
                break;
            case 12:
                intent=new Intent(context, RoomStatusActivity11.class);
                break;
            case 13:
                intent=new Intent(context, RoomStatusActivity12.class);
                break;
            case 14:
                intent=new Intent(context, RoomStatusActivity13.class);
                break;
            case 15:
                intent=new Intent(context, RoomStatusActivity14.class);
                break;
            // Zero, negative numbers and anything above 15 all land here and open the same screen
            // as index 2.
            default:
                intent=new Intent(context, RoomStatusActivity2.class);
                break;
        }
        // The new screen is started before the caller finishes, and overridePendingTransition runs
        // right after both so the fade animations replace the default transition for this switch.
        context.startActivity(intent);
        ((Activity)context).finish();
        ((Activity)context).overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }
}
