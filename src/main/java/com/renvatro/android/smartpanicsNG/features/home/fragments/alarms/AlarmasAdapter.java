/*
 * Binds the alarm list to RecyclerView rows, each a single Button styled from its AlarmaModel, and
 * turns touches into listener calls. A press calls onTouchAlarm and schedules
 * onDispararAlarmaClick on the shared Handler after HOLD_MILLIS. Lifting or cancelling the touch
 * removes that scheduled call, so it only runs if the press lasted that long, and then calls
 * onReleaseAlarm. replaceData swaps the list and setHeight sets the space the rows share; both
 * take effect at the next bind.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alarms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvatro.android.smartpanicsNG.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One button per alarm. Pressing a button plays the touch feedback, holding it for a second fires
 * the alarm and lifting the finger plays the release feedback.
 */
public class AlarmasAdapter extends RecyclerView.Adapter<AlarmasAdapter.ViewHolder> {

    /**
     * Hold time in milliseconds; a press released sooner never reaches onDispararAlarmaClick,
     * though onReleaseAlarm is still called.
     */
    private static final long HOLD_MILLIS = 1000;

    private Context context;
    private DispararAlarmarListener listener;
    private List<AlarmaModel> data = new ArrayList<>();
    private int height;
    /**
     * Created on the thread that builds the adapter and bound to that thread's Looper, so the
     * delayed fire runs there; one Handler serves every row.
     */
    private Handler handler = new Handler();

    public AlarmasAdapter(Context context, DispararAlarmarListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Height of the area the buttons share; the rows split it (at most three rows).
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void replaceData(List<AlarmaModel> list) {
        // A copy, so later changes to the caller's list don't reach the adapter without a notify.
        data = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final AlarmaModel item = data.get(position);
        holder.button.setText(item.getName());
        holder.button.setBackgroundResource(item.getIcon());
        if (!item.getColor().equals("")) {
            // mutate() gives this button its own drawable state, so the tint doesn't spread to
            // other buttons using the same background resource; SRC replaces the drawable's pixels
            // with the colour.
            holder.button.getBackground().mutate().setColorFilter(Color.parseColor(item.getColor()), PorterDuff.Mode.SRC);
        }
        if (height > 0) {
            // Up to three rows split the height evenly: 900 px with 5 items gives 300 per row,
            // with 2 items 450 per row.
            holder.itemView.getLayoutParams().height = height / Math.min(data.size(), 3);
        }

        // Built at each bind and captured by the touch listener below, so removeCallbacks there
        // removes exactly this row's pending fire.
        final Runnable fire = new Runnable() {
            @Override
            public void run() {
                listener.onDispararAlarmaClick(item);
            }
        };
        holder.button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        listener.onTouchAlarm(item);
                        handler.postDelayed(fire, HOLD_MILLIS);
                        // Consuming ACTION_DOWN keeps the later UP or CANCEL events of the gesture
                        // coming to this listener.
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        handler.removeCallbacks(fire);
                        listener.onReleaseAlarm(item);
                        return true;
                }
                // Other actions, such as moves, are not consumed and don't stop the pending fire.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        Button button;

        ViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView;
        }
    }

    public interface DispararAlarmarListener {
        void onDispararAlarmaClick(AlarmaModel item);

        void onTouchAlarm(AlarmaModel item);

        void onReleaseAlarm(AlarmaModel item);
    }
}
