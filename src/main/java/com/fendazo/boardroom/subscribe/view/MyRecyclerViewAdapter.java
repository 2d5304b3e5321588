/*
 * Binds a list of Section time slots to RecyclerView rows, each with a start-end time label, a
 * check mark and a clickable area. onCreateViewHolder inflates the row and MyViewHolder keeps its
 * three views; onBindViewHolder then sets the label color, the enabled state and the mark's
 * visibility from the Section's reserve, local-selection and before-now values. A listener
 * registered through setOnItemClickListener before binding receives the clicked view and the
 * holder's current layout position.
 */
package com.fendazo.boardroom.subscribe.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.roomstatus.model.Section;
import com.fendazo.boardroom.utils.TimeUtil;

import java.util.List;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder>{
    private Context context;
    /**
     * The adapter reads this list as passed in, so any change made to it by the caller shows only
     * after the adapter is notified.
     */
    private List<Section> list;
    private OnRecyclerItemClickListener mOnItemClickListener;

    public MyRecyclerViewAdapter(Context context, List<Section> list) {
        this.context = context;
        this.list = list;
    }


    /**
     * 去加载布局，并返回相应的ViewHolder
     */
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 注意第三个参数：attachToRoot：将布局是否附加到该ViewGroup.
        // 我们这里选择的false,因为系统会把view带item回自动添加到RecyclerView中
        View view = LayoutInflater.from(context).inflate(R.layout.layout_subscribe_item, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * 获取数据源大小
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 将数据对象与ViewHolder进行绑定
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Section bean = list.get(position);

        // An unreserved slot is enabled with a white label, and a reserved one is disabled with a
        // #fff600 label; both show start and end minutes formatted by TimeUtil.getHourString.
        if (bean.getReserve() == null){
            holder.flAction.setEnabled(true);
            holder.tvTime.setTextColor(Color.parseColor("#ffffff"));

            String start = TimeUtil.getHourString(bean.getStartMinutes());
            String end = TimeUtil.getHourString(bean.getEndMinutes());
            holder.tvTime.setText(start + "-" + end);
        } else {
            holder.flAction.setEnabled(false);
            holder.tvTime.setTextColor(Color.parseColor("#fff600"));

            String start = TimeUtil.getHourString(bean.getStartMinutes());
            String end = TimeUtil.getHourString(bean.getEndMinutes());
            holder.tvTime.setText(start + "-" + end);
        }

        // The mark depends only on the local selection flag, so a reserved or past slot still
        // shows it when that flag is set.
        if (!bean.isLocalSelectStatus()){
            holder.ivChoose.setVisibility(View.GONE);
        } else {
            holder.ivChoose.setVisibility(View.VISIBLE);
        }

        // This check runs last so a past slot overrides both branches above: it is disabled and
        // drawn in #66ffffff, white with alpha 0x66, whether reserved or not.
        if (bean.isBeforeNow()){
            holder.flAction.setEnabled(false);
            holder.tvTime.setTextColor(Color.parseColor("#66ffffff"));

            String start = TimeUtil.getHourString(bean.getStartMinutes());
            String end = TimeUtil.getHourString(bean.getEndMinutes());
            holder.tvTime.setText(start + "-" + end);
        }

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            // The click listener is attached only if one was set when this row was bound; rows
            // bound before the listener was set get none.
            holder.flAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // reflects the row's place when it is clicked.
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            });
        }
    }

    /**
     * ViewHolder，将getView中返回控制
     * item中每一个元素抽取出来在此进行全局声明
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvTime;
        ImageView ivChoose;
        /**
         * The area whose enabled state the bind step changes and which receives the click
         * listener.
         */
        View flAction;

        public MyViewHolder(View view) {
            super(view);

            tvTime = view.findViewById(R.id.tv_time);
            ivChoose = view.findViewById(R.id.iv_choose);
            flAction = view.findViewById(R.id.fl_action);
        }
    }

    /**
     * 设置item的监听事件的接口
     */
    public interface OnRecyclerItemClickListener {
        /**
         * 接口中的点击每一项的实现方法，参数自己定义
         *
         * @param view     点击的item的视图
         * @param position 点击的位置
         */
        void onItemClick(View view, int position);
    }

    interface onRecyclerItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * 暴露点击事件的公共类
     */
    public void setOnItemClickListener(OnRecyclerItemClickListener mListener) {
        // Set this before the rows are bound, since onBindViewHolder reads the field only while
        // binding.
        this.mOnItemClickListener = mListener;
    }
}
